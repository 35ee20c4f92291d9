// Stand-in for Forge's saved registry ids: the world folder lists the block and item ids it was
// saved with; ids that no registry holds any more post a MissingMappingsEvent. Host-only.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.MissingMappingsEvent;

public final class RegistryIds {
    /** The file in the world folder: per registry id, its entry ids in numeric-id order. */
    public static final String FILE = "registries.json";

    private RegistryIds() {}

    private static List<IForgeRegistry<?>> saved() {
        return List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS);
    }

    /** Writes the current block and item ids into the world folder. */
    public static void save(Path worldDir) {
        JsonObject json = new JsonObject();
        for (IForgeRegistry<?> registry : saved()) {
            JsonArray ids = new JsonArray();
            for (ResourceLocation id : registry.getKeys()) ids.add(id.toString());
            json.add(registry.getRegistryKey().m_135782_().toString(), ids);
        }
        try {
            Files.createDirectories(worldDir);
            Files.writeString(worldDir.resolve(FILE), new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save " + FILE, e);
        }
    }

    /**
     * Reads the world's saved ids (none for a new world). For each registry with ids it does not
     * hold, posts a MissingMappingsEvent on the game bus; a remapped id answers with its target
     * from then on. Returns what happened, one line per missing id.
     */
    public static List<String> check(Path worldDir) {
        List<String> report = new ArrayList<>();
        Path file = worldDir.resolve(FILE);
        if (!Files.isRegularFile(file)) return report;
        JsonObject json;
        try {
            json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
        for (IForgeRegistry<?> registry : saved()) check(registry, json.getAsJsonArray(registry.getRegistryKey().m_135782_().toString()), report);
        return report;
    }

    private static <T> void check(IForgeRegistry<T> registry, JsonArray ids, List<String> report) {
        if (ids == null) return;
        List<MissingMappingsEvent.Mapping<T>> missing = new ArrayList<>();
        int index = 0;
        for (JsonElement element : ids) {
            ResourceLocation id = new ResourceLocation(element.getAsString());
            if (!registry.containsKey(id)) missing.add(new MissingMappingsEvent.Mapping<>(registry, id, index));
            index++;
        }
        if (missing.isEmpty()) return;
        MinecraftForge.EVENT_BUS.post(new MissingMappingsEvent(registry.getRegistryKey(), missing));
        String name = registry.getRegistryKey().m_135782_().toString();
        for (MissingMappingsEvent.Mapping<T> mapping : missing) {
            if (mapping.getAction() == MissingMappingsEvent.Mapping.Action.REMAP) {
                ResourceLocation target = registry.getKey(mapping.getTarget());
                ((ForgeRegistry<T>) registry).addAlias(mapping.getKey(), target);
                report.add(name + ": " + mapping.getKey() + " remapped to " + target);
            } else {
                report.add(name + ": " + mapping.getKey() + " is missing and was not remapped");
            }
        }
    }
}
