// Stand-in for Minecraft's PlayerAdvancements: only what the mod calls, plus the host's saving.
package net.minecraft.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.StandInHost;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** One player's progress on each advancement. */
public class PlayerAdvancements {
    private final ServerAdvancementManager manager;
    private final Map<Advancement, AdvancementProgress> progress = new LinkedHashMap<>();
    /** Granted criterion names per advancement, as saved. */
    private final Map<Advancement, Set<String>> granted = new LinkedHashMap<>();
    /** The name shown when an advancement is made. */
    public String playerName = "";

    public PlayerAdvancements(ServerAdvancementManager manager) {
        this.manager = manager;
    }

    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(manager.criteria.getOrDefault(a, Set.of())));
    }

    /** Grants one criterion; true when it was not held before. Making the advancement is announced. */
    public boolean m_135988_(Advancement advancement, String criterion) {
        AdvancementProgress of = m_135996_(advancement);
        boolean wasDone = of.m_8193_();
        boolean changed = of.grant(criterion);
        if (changed) granted.computeIfAbsent(advancement, a -> new java.util.LinkedHashSet<>()).add(criterion);
        if (changed && !wasDone && of.m_8193_())
            StandInHost.show("[chat] " + playerName + " has made the advancement [" + advancement.id() + "]");
        return changed;
    }

    /** Writes the granted criteria as JSON: advancement id to criterion names. */
    public void save(Path file) {
        JsonObject json = new JsonObject();
        granted.forEach((advancement, criteria) -> {
            JsonArray names = new JsonArray();
            criteria.forEach(names::add);
            json.add(advancement.id().toString(), names);
        });
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save " + file, e);
        }
    }

    /** Reads what save wrote (nothing when the file is missing); advancements no longer loaded are skipped. */
    public void load(Path file) {
        if (!Files.isRegularFile(file)) return;
        JsonObject json;
        try {
            json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            Advancement advancement = manager.m_136041_(new ResourceLocation(entry.getKey()));
            if (advancement == null) continue;
            for (JsonElement name : entry.getValue().getAsJsonArray()) {
                if (m_135996_(advancement).grant(name.getAsString()))
                    granted.computeIfAbsent(advancement, a -> new java.util.LinkedHashSet<>()).add(name.getAsString());
            }
        }
    }
}
