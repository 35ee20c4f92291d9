/*
 * Plays positional sounds sent over the network for allied death-totem abilities and tracks each
 * one it starts. That way finished voices can be pruned, voices can be stopped once their ability
 * is muted, or all can be stopped together. The list is static state shared by every method here.
 */
package dev.obrorio.totems.client.audio;

import dev.obrorio.totems.audio.AudioNetwork;
import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.ForgeRegistries;

public final class NativeAllyAudio {

    private NativeAllyAudio() {}
    /**
     * Ties a sound to the ability name used for mute checks and the client tick it started.
     */
    private record Voice(SoundInstance sound, String ability, int created) {}
    private static final List<Voice> VOICES = new ArrayList<>();

    public static void play(AudioNetwork.AllySound message) {
        if (!AbilityAudioClient.canPlay()) return;
        // The chosen name is stored with the voice so stopMuted can match it later.
        String ability = message.veil() ? "open_the_veil" : "haunt";
        if (AbilityMutes.mutedAbility(TotemType.DEATH, ability)) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Pruning before the size check keeps finished voices from counting toward the cap of 64.
        // At the cap, the new sound is dropped.
        prune();
        if (VOICES.size() >= 64) return;
        SoundEvent event = ForgeRegistries.SOUND_EVENTS.getValue(message.sound());
        if (event == null) return;
        // The category is an ordinal into SoundSource. Volume scales by the client setting: 0.8 ×
        // 0.5 gives 0.4.
        SimpleSoundInstance sound = new SimpleSoundInstance(event, SoundSource.values()[message.category()], message.volume() * AbilityAudioClient.volume(),
                message.pitch(), RandomSource.m_216327_(), message.at().f_82479_, message.at().f_82480_, message.at().f_82481_);
        mc.m_91106_().m_120367_(sound);
        VOICES.add(new Voice(sound, ability, ClientState.ticks));
    }

    // Drops finished voices; new ones get a short grace period before the sound manager reports them active.
    public static void prune() {
        SoundManager sounds = Minecraft.m_91087_().m_91106_();
        // A voice created at tick 100 is kept through tick 112 even if inactive.
        VOICES.removeIf(v -> ClientState.ticks - v.created() > 12 && !sounds.m_120403_(v.sound()));
    }

    public static void stopMuted() {
        SoundManager sounds = Minecraft.m_91087_().m_91106_();
        VOICES.removeIf(v -> {
            // Unmuted voices stay tracked.
            if (!AbilityMutes.mutedAbility(TotemType.DEATH, v.ability())) return false;
            sounds.m_120399_(v.sound());
            return true;
        });
    }

    public static void clear() {
        SoundManager sounds = Minecraft.m_91087_().m_91106_();
        VOICES.forEach(v -> sounds.m_120399_(v.sound()));
        VOICES.clear();
    }
}
