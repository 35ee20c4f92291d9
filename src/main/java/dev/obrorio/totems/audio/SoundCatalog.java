/*
 * Reads per-cue sound profiles from a bundled JSON catalog when the class initializes. It
 * registers one sound event per layer and per intro layer on the SOUNDS deferred register. Every
 * AbilityCue needs a row with a label and layers. profile returns the stored Profile, while event
 * and introEvent resolve RegistryObjects, so those two need the register to have run first.
 */
package dev.obrorio.totems.audio;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class SoundCatalog {
    public record Layer(String event, float volume, float pitch) {}
    public record Profile(String label, int duration, List<Layer>layers, int radius,
                          List<Layer> introLayers, int introTicks, int attackTicks,
                          int releaseTicks, int crossfadeTicks) {}
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(
            ForgeRegistries.SOUND_EVENTS, "zambesitotems");
    private static final EnumMap<AbilityCue, Profile> PROFILES = new EnumMap<>(AbilityCue.class);
    private static final EnumMap<AbilityCue, List<RegistryObject<SoundEvent>>> INTROS =
            new EnumMap<>(AbilityCue.class);
    private static final EnumMap<AbilityCue, List<RegistryObject<SoundEvent>>> EVENTS =
            new EnumMap<>(AbilityCue.class);

    static {
        try (InputStream input = SoundCatalog.class.getResourceAsStream(
                "/assets/zambesitotems/audio/catalog.json")) {
            if (input == null) throw new IOException("Missing ability sound catalog");
            JsonObject data = JsonParser.parseReader(
                    new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            for (AbilityCue cue : AbilityCue.values()) {
                JsonObject row = data.getAsJsonObject(cue.name());
                List<Layer> layers = readLayers(row.getAsJsonArray("layers"));
                List<Layer> intros = row.has("introLayers") ? readLayers(
                        row.getAsJsonArray("introLayers")) : List.of();
                // Names follow ability/<lower-case cue>/<index>, with intro layers under intro/.
                // Layer 2 of a cue named FOO becomes ability/foo/2, and its first intro becomes
                // ability/foo/intro/0.
                EVENTS.put(cue, register(cue, "", layers.size()));
                INTROS.put(cue, register(cue, "intro/", intros.size()));
                // Missing numbers fall back to duration 20, radius 40, introTicks 0, attackTicks
                // 3, releaseTicks 6 and crossfadeTicks 0. label has no default, so a row without
                // one throws.
                PROFILES.put(cue, new Profile(row.get("label").getAsString(),
                        integer(row, "duration", 20), layers, integer(row, "radius", 40),
                        intros, integer(row, "introTicks", 0), integer(row, "attackTicks", 3),
                        integer(row, "releaseTicks", 6), integer(row, "crossfadeTicks", 0)));
            }
        } catch (IOException | RuntimeException ex) { throw new ExceptionInInitializerError(ex); }
    }

    private static int integer(JsonObject row, String key, int fallback) {
        // Present values are clamped at zero, so -5 becomes 0.
        return row.has(key) ? Math.max(0, row.get(key).getAsInt()) : fallback;
    }

    private static List<Layer> readLayers(JsonArray array) {
        ArrayList<Layer> result = new ArrayList<>();
        for (JsonElement element : array) {
            JsonObject layer = element.getAsJsonObject();
            result.add(new Layer(layer.get("event").getAsString(),
                    layer.get("volume").getAsFloat(), layer.get("pitch").getAsFloat()));
        }
        // Every layer needs event, volume and pitch; the returned list cannot be modified.
        return List.copyOf(result);
    }

    private static List<RegistryObject<SoundEvent>> register(AbilityCue cue, String suffix,
                                                             int count) {
        ArrayList<RegistryObject<SoundEvent>> events = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String name = "ability/" + cue.name().toLowerCase(Locale.ROOT) + "/" +
                    suffix + i;
            // The supplier delays creating the SoundEvent until the register fires, but the name
            // is fixed here.
            events.add(SOUNDS.register(name, () -> SoundEvent.m_262824_(
                    new ResourceLocation("zambesitotems", name))));
        }
        return List.copyOf(events);
    }

    public static SoundEvent introEvent(AbilityCue cue, int layer) {
        // Throws when layer is outside the intro list. A cue without introLayers has an empty
        // list, so every index fails.
        return INTROS.get(cue).get(layer).get();
    }
    public static Profile profile(AbilityCue cue) { return PROFILES.get(cue); }
    public static SoundEvent event(AbilityCue cue, int layer){
        return EVENTS.get(cue).get(layer).get();
    }
    private SoundCatalog(){}
}
