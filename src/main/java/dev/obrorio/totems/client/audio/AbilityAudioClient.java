/*
 * Plays client-side ability sounds as short one-shot voices and as sustained loops keyed by a
 * source number and cue, each built from the layers of a SoundCatalog profile. Loops must be
 * requested again every few ticks, or their voices fade out and the entry is dropped. A loop
 * gesture plays its intro layers first and then crossfades into its main layers. The client tick
 * handler advances a shared clock and prunes ended voices; while canPlay is false it silences
 * everything, remembering the loops so they resume without their intro. All state is static, and a
 * world change, logout, level unload, shutdown or mute change stops the affected sounds.
 */
package dev.obrorio.totems.client.audio;

import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.audio.AudioPlaybackState;
import dev.obrorio.totems.audio.SoundCatalog;
import dev.obrorio.totems.audio.SoundEnvelope;
import dev.obrorio.totems.audio.SustainedSoundPolicy;
import dev.obrorio.totems.client.NightmareClient;
import dev.obrorio.totems.config.TotemConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.GameShuttingDownEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class AbilityAudioClient {
    /**
     * Identifies one loop, so the same cue from two sources runs as two gestures while repeat
     * requests from one source reuse a gesture.
     */
    private record Key(int source, AbilityCue cue) {}
    private static final Map<Key, Gesture> LOOPS = new HashMap<>();
    // Loop keys that were silenced while playback was blocked and should skip their intro when resumed.
    private static final Set<Key> RESUME = new HashSet<>();
    /**
     * One-shot voices still tracked; sustained voices live in their gestures instead.
     */
    private static final List<Voice> SHOTS = new ArrayList<>();
    /**
     * The f_91073_ value last seen by ensureWorld, compared by reference to detect a world change.
     */
    private static Object world;
    /**
     * Advanced once per client tick end; every age, request time and timeout here is measured
     * against it.
     */
    private static int clock;

    static {
        // Registered once when the class loads, so each mute change reported by AbilityMutes runs
        // stopMuted.
        AbilityMutes.onChanged(AbilityAudioClient::stopMuted);
    }

    /**
     * Requires f_91073_, f_91074_ and m_91403_ to be present and the m_129536_ check to pass, then
     * defers to AudioPlaybackState; an ability volume of zero also blocks all playback.
     */
    public static boolean canPlay() {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91073_ == null || client.f_91074_ == null || client.m_91403_() == null
                || !client.m_91403_().m_104910_().m_129536_()) return false;
        return AudioPlaybackState.allows(true, client.m_91104_(), client.m_91302_(),
                TotemConfig.MUTE_UNFOCUSED.get()) && volume() > 0;
    }

    public static float volume() { return TotemConfig.ABILITY_VOLUME.get().floatValue(); }

    /**
     * With resume true, the current loop keys are added to RESUME before LOOPS is cleared, so
     * loops requested again start at their main layers. Calls made while LOOPS is already empty
     * add nothing but keep earlier keys.
     */
    private static void silence(boolean resume) {
        if (resume) RESUME.addAll(LOOPS.keySet());
        else RESUME.clear();
        SoundManager manager = Minecraft.m_91087_().m_91106_();
        LOOPS.values().forEach(Gesture::stop);
        SHOTS.forEach(voice -> {manager.m_120399_(voice); voice.finish();});
        LOOPS.clear();
        SHOTS.clear();
        NativeAllyAudio.clear();
        NightmareClient.stopSounds();
    }

    /**
     * Clears RESUME too, so nothing skips its intro afterwards.
     */
    public static void stopAll() {
        silence(false);
        AbilitySoundScenes.clear();
        CycloneSoundState.clear();
    }

    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { stopAll(); world = null; }
    @SubscribeEvent public static void unload(LevelEvent.Unload event) { if (event.getLevel().m_5776_()) { stopAll(); world = null; } }
    @SubscribeEvent public static void shutdown(GameShuttingDownEvent event) { stopAll(); world = null; }

    /**
     * Forgets resume entries of muted cues, so a later unmute starts those loops with their intro.
     */
    public static void stopMuted() {
        SoundManager manager = Minecraft.m_91087_().m_91106_();
        RESUME.removeIf(key -> AbilityMutes.muted(key.cue()));
        SHOTS.removeIf(voice -> {
            if (!AbilityMutes.muted(voice.cue)) return false;
            manager.m_120399_(voice);
            voice.finish();
            return true;
        });
        LOOPS.entrySet().removeIf(entry -> {
            if (!AbilityMutes.muted(entry.getKey().cue())) return false;
            entry.getValue().stop();
            return true;
        });
        NightmareClient.stopMutedSounds();
        NativeAllyAudio.stopMuted();
    }

    /**
     * Returns the started voices, or an empty list when playback is blocked, the cue is muted, the
     * position is not finite, m_82557_ from the f_91074_ position exceeds 4096, or 72 shots are
     * tracked.
     */
    public static List<SoundInstance> oneShot(AbilityCue cue, Vec3 at, float gain, float pitch) {
        Minecraft client = Minecraft.m_91087_();
        ensureWorld();
        if (!canPlay() || AbilityMutes.muted(cue)) return List.of();
        if (client.f_91073_ == null || client.f_91074_ == null || !Double.isFinite(at.m_82556_())
                || client.f_91074_.m_20182_().m_82557_(at) > 4096D) return List.of();
        ensureWorld();
        // Pruning first frees slots of ended shots, so the cap counts only live voices.
        prune();
        if (SHOTS.size() >= 72) return List.of();
        List<SoundInstance> result = new ArrayList<>();
        SoundCatalog.Profile profile = SoundCatalog.profile(cue);
        // Cues without main layers play their intro layers as the one-shot.
        boolean intro = profile.layers().isEmpty();
        List<SoundCatalog.Layer> layers = intro ? profile.introLayers() : profile.layers();
        for (int layer = 0; layer < layers.size(); layer++) {
            Voice voice = new Voice(cue, layer, at, false, intro);
            voice.request(at, gain, pitch);
            client.m_91106_().m_120367_(voice);
            SHOTS.add(voice);
            result.add(voice);
        }
        return result;
    }

    /**
     * The next loop request for this key then builds a new gesture that opens with its intro
     * layers.
     */
    public static void restart(int source, AbilityCue cue) {
        Key key = new Key(source, cue);
        RESUME.remove(key);
        Gesture old = LOOPS.remove(key);
        if (old != null) old.stop();
    }

    /**
     * Callers repeat this while the sound should go on; positions beyond the profile radius,
     * compared squared, are ignored.
     */
    public static void loop(int source, AbilityCue cue, Vec3 at, float gain, float pitch) {
        Minecraft client = Minecraft.m_91087_();
        ensureWorld();
        if (!canPlay() || AbilityMutes.muted(cue)) return;
        double radius = SoundCatalog.profile(cue).radius();
        if (client.f_91073_ == null || client.f_91074_ == null || !Double.isFinite(at.m_82556_())
                || client.f_91074_.m_20182_().m_82557_(at) > radius * radius) return;
        Key key = new Key(source, cue);
        // Example: last requested at clock 10 and asked again at 15, the gap of 5 exceeds 3, so
        // the intro plays anew.
        Gesture previous = LOOPS.get(key);
        // A loop not requested for a few ticks is treated as a new gesture.
        if (previous != null && clock - previous.requested > 3) restart(source, cue);
        // New keys are refused once 12 loops exist; an existing key is still refreshed.
        if (!LOOPS.containsKey(key) && LOOPS.size() >= 12) return;
        // RESUME.remove is true only if this key was silenced while blocked, making the new
        // gesture skip its intro.
        LOOPS.computeIfAbsent(key, ignored -> new Gesture(cue, RESUME.remove(key))).request(at, gain, pitch);
    }

    private static final class Gesture {
        final AbilityCue cue;
        final int created;
        final List<Voice> voices = new ArrayList<>();
        int requested = clock;
        /**
         * opening marks the intro layers as started; tail marks the main layers as started, and
         * prune clears it once all of them have ended.
         */
        boolean opening;
        boolean tail;
        Gesture(AbilityCue cue, boolean resume) {
            this.cue = cue;
            this.opening = resume;
            // A resumed gesture is dated back by the intro length, so the tail condition in
            // request holds at once.
            this.created = clock - (resume ? SoundCatalog.profile(cue).introTicks() : 0);
        }
        void request(Vec3 at, float gain, float pitch) {
            requested = clock;
            SoundCatalog.Profile profile = SoundCatalog.profile(cue);
            if (!opening) {
                opening = true;
                start(profile.introLayers().size(), true, at, gain, pitch);
            }
            // Example: introTicks 20, crossfadeTicks 5, created at clock 100: the main layers
            // start at the first request made at clock 115 or later.
            if (!tail && clock - created >= profile.introTicks() - profile.crossfadeTicks()) {
                tail = true;
                start(profile.layers().size(), false, at, gain, pitch);
            }
            voices.forEach(voice -> voice.request(at, gain, pitch));
        }
        void start(int count, boolean intro, Vec3 at, float gain, float pitch) {
            for (int i = 0; i < count; i++) {
                Voice voice = new Voice(cue, i, at, true, intro);
                voice.request(at, gain, pitch);
                voices.add(voice);
                Minecraft.m_91087_().m_91106_().m_120367_(voice);
            }
        }
        /**
         * Leaves the voices list as is; callers remove the gesture from LOOPS themselves.
         */
        void stop() {
            voices.forEach(voice -> {Minecraft.m_91087_().m_91106_().m_120399_(voice); voice.finish();});
        }
    }

    private static void ensureWorld() {
        if (world != Minecraft.m_91087_().f_91073_) { stopAll(); world = Minecraft.m_91087_().f_91073_; }
    }

    /**
     * Voices older than 12 ticks that m_120403_ does not report are finished, giving the sound
     * manager time to pick new voices up first.
     */
    private static void prune() {
        SoundManager manager = Minecraft.m_91087_().m_91106_();
        for (Gesture gesture : LOOPS.values()) {
            for (Voice voice : gesture.voices) {
                if (clock - voice.created > 12 && !manager.m_120403_(voice)) voice.finish();
            }
            gesture.voices.removeIf(AbstractTickableSoundInstance::m_7801_);
            // Resetting tail lets the next request restart the main layers.
            if (gesture.tail && !SoundCatalog.profile(gesture.cue).layers().isEmpty()
                    && gesture.voices.stream().noneMatch(voice -> !voice.intro)) gesture.tail = false;
        }
        for (Voice voice : SHOTS) {
            if (clock - voice.created > 12 && !manager.m_120403_(voice)) voice.finish();
        }
        // A gesture is dropped only after more than 3 ticks without a request and once all its
        // voices have ended, so release fades can finish.
        LOOPS.entrySet().removeIf(entry -> {
            Gesture gesture = entry.getValue();
            if (clock - gesture.requested > 3 && gesture.voices.isEmpty()) {gesture.stop(); return true;}
            return false;
        });
        SHOTS.removeIf(AbstractTickableSoundInstance::m_7801_);
    }

    /**
     * While blocked it silences every tick, keeping resume keys unless f_91073_ is null, and skips
     * pruning and scene updates.
     */
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        ensureWorld();
        clock++;
        if (!canPlay()) {
            silence(Minecraft.m_91087_().f_91073_ != null);
            return;
        }
        prune();
        NativeAllyAudio.prune();
        AbilitySoundScenes.update();
    }

    /**
     * Sustained voices follow request times and release when requests stop; one-shots follow a
     * fixed envelope over the cue duration.
     */
    private static final class Voice extends AbstractTickableSoundInstance {
        final AbilityCue cue;
        final SoundCatalog.Layer layer;
        /**
         * The voice stops itself once f_91073_ refers to anything else.
         */
        final Object level = Minecraft.m_91087_().f_91073_;
        final boolean sustained;
        final boolean intro;
        final int created = clock;
        int age;
        int requested;
        int releasing;
        float releaseStart;
        float gain;
        float requestedGain;
        float requestedPitch = 1F;

        Voice(AbilityCue cue, int index, Vec3 at, boolean sustained, boolean intro) {
            super(intro ? SoundCatalog.introEvent(cue, index) : SoundCatalog.event(cue, index),
                    SoundSource.PLAYERS, RandomSource.m_216327_());
            this.cue = cue;
            this.intro = intro;
            this.layer = intro ? SoundCatalog.profile(cue).introLayers().get(index)
                    : SoundCatalog.profile(cue).layers().get(index);
            this.sustained = sustained;
            this.f_119578_ = sustained && !intro;
            this.f_119579_ = 0;
            this.f_119582_ = false;
            this.f_119580_ = Attenuation.LINEAR;
            this.f_119573_ = 0.0001F;
            this.f_119574_ = layer.pitch();
            this.f_119575_ = at.f_82479_;
            this.f_119576_ = at.f_82480_;
            this.f_119577_ = at.f_82481_;
            this.requested = clock;
        }

        void request(Vec3 at, float gain, float pitch) {
            this.f_119575_ = at.f_82479_;
            this.f_119576_ = at.f_82480_;
            this.f_119577_ = at.f_82481_;
            // Example: gain 2 clamps to 1.4 and pitch 0.5 to 0.65.
            this.requestedGain = Math.max(0F, Math.min(1.4F, gain));
            this.requestedPitch = Math.max(0.65F, Math.min(1.6F, pitch));
            this.requested = clock;
            // Only before the first tick are volume and pitch set directly; afterwards m_7788_
            // moves them toward the requested values.
            if (age == 0) {
                this.gain = requestedGain * (sustained ? SustainedSoundPolicy.attack(0,
                        SoundCatalog.profile(cue).attackTicks()) : 1F);
                // Main layers of a crossfading profile start at zero volume so their fade-in
                // begins from silence.
                this.f_119573_ = sustained && !intro && SoundCatalog.profile(cue).crossfadeTicks() > 0 ? 0F
                        : layer.volume() * this.gain * AbilityAudioClient.volume();
                this.f_119574_ = layer.pitch() * requestedPitch;
            }
        }

        void finish() { m_119609_(); }

        @Override public boolean m_7784_() { return true; }

        @Override public void m_7788_() {
            if (Minecraft.m_91087_().f_91073_ != level) { m_119609_(); return; }
            age++;
            SoundCatalog.Profile profile = SoundCatalog.profile(cue);
            if (intro && age >= profile.introTicks()) { m_119609_(); return; }
            float target;
            // A sustained voice keeps its requested gain while the last request is at most 3 ticks
            // old, and targets zero after that.
            if (sustained) target = clock - requested <= 3 ? requestedGain : 0F;
            else {
                int duration = SoundCatalog.profile(cue).duration();
                if (age >= duration) { m_119609_(); return; }
                target = requestedGain * SoundEnvelope.gain(age, duration, 1, 4);
            }
            if (sustained && target == 0F) {
                // The first release tick records the gain the release curve starts from; any new
                // request resets the counter.
                if (releasing++ == 0) releaseStart = gain;
                gain = SustainedSoundPolicy.release(releaseStart, releasing, profile.releaseTicks());
            } else {
                releasing = 0;
                gain = sustained ? target * SustainedSoundPolicy.attack(age, profile.attackTicks()) : target;
            }
            // Intro layers fade out and loop layers fade in over the crossfade window.
            float blend = 1F;
            // Example: introTicks 20, crossfadeTicks 5: an intro voice at age 17 gets (20-17)/5 =
            // 0.6, a main voice at age 2 gets 0.4.
            if (sustained && profile.crossfadeTicks() > 0) {
                blend = intro ? Math.min(1F, Math.max(0F,
                        (profile.introTicks() - age) / (float) profile.crossfadeTicks()))
                        : Math.min(1F, age / (float) profile.crossfadeTicks());
            }
            f_119573_ = Math.min(1.2F, layer.volume() * gain * blend * AbilityAudioClient.volume());
            // Example: pitch 1.0 with target 1.5 becomes 1.1, a fifth of the gap per tick.
            f_119574_ += ((layer.pitch() * requestedPitch) - f_119574_) * 0.2F;
            // A released voice stops once its gain falls below 0.002.
            if (sustained && target == 0F && gain < 0.002D) m_119609_();
        }
    }

    private AbilityAudioClient() {}
}
