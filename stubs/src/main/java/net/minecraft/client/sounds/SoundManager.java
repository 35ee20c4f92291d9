// Stand-in for Minecraft's SoundManager: only what the mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.StandInHost;
import net.minecraftforge.registries.ForgeRegistries;

/** No audio device: records what starts playing (with volume and pitch) and ticks tickable sounds. */
public class SoundManager {
    /** One start of a sound, as it would be heard. */
    public record Played(ResourceLocation sound, String source, float volume, float pitch, double x, double y, double z) {
        @Override
        public String toString() {
            return String.format(Locale.ROOT, "%s [%s] vol=%.2f pitch=%.2f at %.1f %.1f %.1f", sound, source, volume, pitch, x, y, z);
        }
    }

    /** Sound files are not read here, so a one-shot counts as playing for this many ticks. */
    public static final int ONE_SHOT_TICKS = 20;

    private final List<SoundInstance> active = new ArrayList<>();
    private final Map<SoundInstance, Integer> ages = new IdentityHashMap<>();
    private final List<Played> played = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        if (sound == null || active.contains(sound)) return;
        if (sound instanceof TickableSoundInstance tickable && tickable.m_7801_()) return;
        // A silent sound only starts when it says it may.
        if (sound.volume() <= 0F && !sound.m_7784_()) return;
        active.add(sound);
        ages.put(sound, 0);
        ResourceLocation id = ForgeRegistries.SOUND_EVENTS.getKey(sound.sound());
        Played start = new Played(id != null ? id : sound.sound().location(), String.valueOf(sound.source()),
                sound.volume(), sound.pitch(), sound.x(), sound.y(), sound.z());
        played.add(start);
        // Heard once, as it starts.
        StandInHost.show(String.format(Locale.ROOT, "[sound] %s %.2f %.2f", start.sound(), start.volume(), start.pitch()));
    }

    public void m_120399_(SoundInstance sound) {
        active.remove(sound);
        ages.remove(sound);
    }

    public boolean m_120403_(SoundInstance sound) {
        return active.contains(sound);
    }

    /** Ticks the tickable sounds; stopped ones and finished one-shots leave the active list. */
    public void tick() {
        for (SoundInstance sound : new ArrayList<>(active)) {
            int age = ages.merge(sound, 1, Integer::sum);
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.m_7801_()) tickable.m_7788_();
                if (tickable.m_7801_()) m_120399_(sound);
            } else if (!sound.looping() && age >= ONE_SHOT_TICKS) {
                m_120399_(sound);
            }
        }
    }

    public List<SoundInstance> active() { return active; }

    /** Every start so far; the host prints and clears it. */
    public List<Played> played() { return played; }
}
