/*
 * Mirrors server-run nightmare sessions on the client, keyed by session UUID, as locally built mob
 * actors. accept() takes each frame, checks it with a NightmareGate, then creates or updates
 * actors and plays cues. tick() moves each actor halfway toward its frame position per tick and
 * drops sessions once they expire. render() draws the actors after entities. attack() turns an
 * attack aimed at an actor into a strike packet. context() runs before frames and ticks. It resets
 * the gate and all views whenever the connection, level or player object changes, so actors never
 * outlive the level they were built for.
 */
package dev.obrorio.totems.client;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.client.audio.AbilityAudioClient;
import dev.obrorio.totems.client.audio.AbilityMutes;
import dev.obrorio.totems.client.render.DeathOutline;
import dev.obrorio.totems.client.render.DeathSpiritTextures;
import dev.obrorio.totems.death.DeathNetwork;
import dev.obrorio.totems.death.NightmareGate;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class NightmareClient {
    private static final NightmareGate GATE = new NightmareGate();
    /**
     * Identity of the last seen connection, level and player. They are only compared by reference
     * in context() and render().
     */
    private static Object connection;
    private static Object world;
    private static Object player;

    private static final class View {
        /**
         * role 1 marks the local player as caster. expires is measured in client ticks, while end
         * is compared against the level's clock.
         */
        int role;
        int expires;
        long end;
        final Map<Integer, Mob> actors = new HashMap<>();
        final Map<Integer, DeathNetwork.ActorFrame> frames = new HashMap<>();
        final Map<Integer, Integer> nextVocal = new HashMap<>();
        final List<SoundInstance> sounds = new ArrayList<>();

        /**
         * Stops every sound the view started and empties all its maps. Callers remove the view
         * itself.
         */
        void stop() {
            SoundManager manager = Minecraft.m_91087_().m_91106_();
            sounds.forEach(manager::m_120399_);
            actors.clear();
            frames.clear();
            nextVocal.clear();
            sounds.clear();
        }
    }

    private static final Map<UUID, View> VIEWS = new HashMap<>();
    /** Counters of rendered actors, played sounds and native voices. */
    public static int draws;
    public static int sounds;
    public static int nativeVoices;
    private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource
            .m_109898_(new BufferBuilder(4096));

    /**
     * Sums actors over every live session.
     */
    public static int count() { return VIEWS.values().stream().mapToInt(v -> v.actors.size()).sum(); }
    // Actors in views where the local player is the caster.
    public static int casterCount() { return VIEWS.values().stream().filter(v -> v.role == 1).mapToInt(v -> v.actors.size()).sum(); }

    private static void context() {
        Minecraft mc = Minecraft.m_91087_();
        // clear() runs before newConnection(), so the gate is reset with the old level's time
        // before it learns about the new connection.
        if (connection != mc.m_91403_()) {
            clear();
            GATE.newConnection();
            connection = mc.m_91403_();
        }
        // The gate is told the current level, player and time on every call, with time 0 when no
        // level is loaded.
        GATE.world(mc.f_91073_, mc.f_91074_, mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_());
        // Client-side actors belong to one level and player; drop them when either changes.
        if (world != mc.f_91073_ || player != mc.f_91074_) {
            VIEWS.values().forEach(View::stop);
            VIEWS.clear();
            world = mc.f_91073_;
            player = mc.f_91074_;
        }
    }

    public static void accept(DeathNetwork.NightmareFrame frame) {
        Minecraft mc = Minecraft.m_91087_();
        // context() runs first, so a frame arriving just after a level change never lands in views
        // from the previous level.
        context();
        if (mc.f_91073_ == null || !frame.dimension().equals(
                mc.f_91073_.m_46472_().m_135782_().toString())) return;
        // A frame with nothing remaining ends the session.
        if (frame.remaining() == 0) {
            // The session is retired in the gate as well as dropped here, which presumably keeps
            // late frames for it from rebuilding the view.
            GATE.retire(frame.session());
            View old = VIEWS.remove(frame.session());
            if (old != null) old.stop();
            return;
        }
        // The gate decides from session, revision, birth, end and current time whether this frame
        // applies. Rejected frames change nothing.
        if (!GATE.accept(frame.session(), frame.revision(), frame.birth(), frame.end(), mc.f_91073_.m_46467_())) return;
        View view = VIEWS.computeIfAbsent(frame.session(), ignored -> new View());
        view.role = frame.viewerRole();
        view.end = frame.end();
        // Expiry is the smaller of the frame's remaining count and the time left to end. For
        // example, remaining 200 with end 60 ahead gives ticks + 60. If end has already passed, it
        // gives ticks + 0.
        view.expires = ClientState.ticks + (int) Math.min(frame.remaining(),
                Math.max(0L, frame.end() - mc.f_91073_.m_46467_()));
        Set<Integer> ids = new HashSet<>();
        for (DeathNetwork.ActorFrame actor : frame.actors()) {
            ids.add(actor.id());
            Mob actorMob = view.actors.computeIfAbsent(actor.id(), id -> {
                // Archetype 0 and 1 pick specific types. Any other value falls back to the third
                // type.
                Mob mob = (Mob) (actor.archetype() == 0 ? EntityType.f_20501_
                        : actor.archetype() == 1 ? EntityType.f_20479_
                        : EntityType.f_20493_).m_20615_(mc.f_91073_);
                // Negative ids derived from the session, kept apart from real entity ids.
                mob.m_20234_(-100_000 - Math.floorMod(frame.session().hashCode(), 100_000) * 5 - id);
                mob.m_21557_(true);
                mob.m_20225_(true);
                mob.m_146884_(actor.position());
                // tick() refreshes these fields from the current position before each move, so
                // they hold prior-tick coordinates. Seeding them with the spawn position keeps the
                // first interpolated frame in place.
                mob.f_19854_ = actor.position().f_82479_;
                mob.f_19855_ = actor.position().f_82480_;
                mob.f_19856_ = actor.position().f_82481_;
                mob.f_19790_ = mob.f_19854_;
                mob.f_19791_ = mob.f_19855_;
                mob.f_19792_ = mob.f_19856_;
                return mob;
            });
            actorMob.m_21153_(actor.health());
            actorMob.f_20919_ = actor.deathTicks();
            DeathNetwork.ActorFrame old = view.frames.put(actor.id(), actor);
            // A first sighting schedules the first idle vocal 20 to 59 ticks ahead (id 3 gives 20
            // + 27 = 47) and plays a rise or sink cue. The sink cue repeats only when sinking
            // turns on.
            if (old == null) {
                view.nextVocal.put(actor.id(), ClientState.ticks + 20 + Math.floorMod(actor.id() * 9, 40));
                phaseSound(view, actor.sinking() ? AbilityCue.NIGHTMARE_SINK : AbilityCue.NIGHTMARE_RISE, actorMob);
            } else if (actor.sinking() && !old.sinking()) {
                phaseSound(view, AbilityCue.NIGHTMARE_SINK, actorMob);
            }
            // A health drop plays voice phase 1, or phase 2 when health reaches zero or below.
            if (old != null && actor.health() < old.health())
                nativeVoice(view, actorMob, actor.health() <= 0 ? 2 : 1);
            // An attack starts when attackAge first becomes non-negative. The swing, the starting
            // value 0.1 and the sound fire once, not on every frame of the attack.
            if (actor.attackAge() >= 0 && (old == null || old.attackAge() < 0)) {
                actorMob.m_6674_(InteractionHand.MAIN_HAND);
                actorMob.f_20921_ = 0.1F;
                sound(view, actorMob, SoundEvents.f_12317_, 0.85F);
            }
        }
        // Actors missing from this frame are dropped from all three maps. Sounds they started stay
        // in view.sounds until they finish.
        view.actors.keySet().retainAll(ids);
        view.frames.keySet().retainAll(ids);
        view.nextVocal.keySet().retainAll(ids);
    }

    /** Plays a rise or sink cue, quieter the more actors the view holds. */
    private static void phaseSound(View view, AbilityCue cue, Mob mob) {
        List<SoundInstance> played = AbilityAudioClient.oneShot(
                cue, mob.m_20182_(), (float) (0.60D / Math.sqrt(Math.max(1, view.actors.size()))), 1F);
        view.sounds.addAll(played);
        sounds += played.size();
    }

    private static void nativeVoice(View view, Mob mob, int phase) {
        SoundEvent event;
        // Phase 2 and phase 1 pick two distinct events per archetype, and any other phase picks
        // the third. Mobs of other types play nothing and are not counted.
        if (mob.m_6095_() == EntityType.f_20501_) event = switch (phase) {
            case 2 -> SoundEvents.f_12603_;
            case 1 -> SoundEvents.f_12608_;
            default -> SoundEvents.f_12598_;
        };
        else if (mob.m_6095_() == EntityType.f_20479_) event = switch (phase) {
            case 2 -> SoundEvents.f_12433_;
            case 1 -> SoundEvents.f_12434_;
            default -> SoundEvents.f_12432_;
        };
        else if (mob.m_6095_() == EntityType.f_20493_) event = switch (phase) {
            case 2 -> SoundEvents.f_12578_;
            case 1 -> SoundEvents.f_12579_;
            default -> SoundEvents.f_12576_;
        };
        else return;
        // Pitch is 0.95 plus a random share of 0.1.
        sound(view, mob, event, 0.95F + mob.m_217043_().m_188501_() * 0.1F);
        nativeVoices++;
    }

    /** Stops all sounds owned by nightmare views. */
    public static void stopSounds() {
        SoundManager manager = Minecraft.m_91087_().m_91106_();
        VIEWS.values().forEach(v -> { v.sounds.forEach(manager::m_120399_); v.sounds.clear(); });
    }

    /** Runtime kill switch; stops ambience without clearing actor simulation. */
    public static void stopMutedSounds() {
        if (!AbilityMutes.mutedAbility(TotemType.DEATH, "nightmare")) return;
        SoundManager manager = Minecraft.m_91087_().m_91106_();
        VIEWS.values().forEach(v -> { v.sounds.forEach(manager::m_120399_); v.sounds.clear(); });
    }

    private static void sound(View view, Mob mob, SoundEvent event, float pitch) {
        if (!AbilityAudioClient.canPlay()) return;
        if (AbilityMutes.mutedAbility(TotemType.DEATH, "nightmare")) return;
        SimpleSoundInstance instance = new SimpleSoundInstance(event, SoundSource.HOSTILE,
                (float) (0.42D * AbilityAudioClient.volume() / Math.sqrt(Math.max(1, view.actors.size()))),
                pitch, RandomSource.m_216327_(), BlockPos.m_274446_(mob.m_20182_()));
        Minecraft.m_91087_().m_91106_().m_120367_(instance);
        view.sounds.add(instance);
        sounds++;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        context();
        // With no player, or a player that is not alive, every session is torn down.
        if (mc.f_91074_ == null || !mc.f_91074_.m_6084_()) { clear(); return; }
        Iterator<Map.Entry<UUID, View>> it = VIEWS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, View> entry = it.next();
            View v = entry.getValue();
            // A view ends on whichever limit comes first, client ticks or level time. Expiry is
            // checked before the pause test, so sessions can still end while paused.
            if (ClientState.ticks >= v.expires || mc.f_91073_.m_46467_() >= v.end) {
                GATE.retire(entry.getKey());
                v.stop();
                it.remove();
                continue;
            }
            // Freeze simulation and animation while paused.
            if (mc.m_91104_()) continue;
            // Drops instances the sound manager no longer reports, so view.sounds only holds
            // current sounds.
            v.sounds.removeIf(instance -> !mc.m_91106_().m_120403_(instance));
            for (Map.Entry<Integer, Mob> actor : v.actors.entrySet()) {
                Mob m = actor.getValue();
                DeathNetwork.ActorFrame f = v.frames.get(actor.getKey());
                if (f == null) continue;
                m.f_19854_ = m.m_20185_();
                m.f_19855_ = m.m_20186_();
                m.f_19856_ = m.m_20189_();
                m.f_19859_ = m.m_146908_();
                m.f_20884_ = m.f_20883_;
                m.f_20886_ = m.f_20885_;
                // Each tick covers half the remaining distance. An actor at x = 0 aiming for x = 4
                // goes to 2, then 3, then 3.5.
                Vec3 next = m.m_20182_().m_165921_(f.position(), 0.5D);
                double moved = m.m_20182_().m_82554_(next);
                m.m_146884_(next);
                m.m_146922_(f.yaw());
                m.f_20883_ = f.yaw();
                m.f_20885_ = f.yaw();
                // The amount fed here is four times the step length, capped at 1. A step of 0.1
                // gives 0.4.
                m.f_267362_.m_267566_((float) Math.min(1D, moved * 4D), 0.4F);
                m.f_19797_++;
                if (!m.m_6084_()) m.f_20919_++;
                m.f_20920_ = m.f_20921_;
                // Falls off linearly over eight ticks of attack age: age 2 gives 0.75, and age 8
                // or more gives 0.
                m.f_20921_ = f.attackAge() >= 0 ? Math.max(0F, 1F - f.attackAge() / 8F) : 0F;
                // Idle vocals at randomized intervals while alive and not sinking.
                if (m.m_6084_() && !f.sinking()
                        && ClientState.ticks >= v.nextVocal.getOrDefault(actor.getKey(), Integer.MAX_VALUE)) {
                    nativeVoice(v, m, 0);
                    v.nextVocal.put(actor.getKey(), ClientState.ticks + 40 + m.m_217043_().m_188503_(21));
                }
            }
        }
    }

    /** Renders all actors; the caster also sees an outline. */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        // Skipped until context() has recorded the current level, so actors from an old level are
        // never drawn.
        if (mc.f_91073_ != world) return;
        Vec3 camera = event.getCamera().m_90583_();
        for (View view : VIEWS.values()) for (Mob m : view.actors.values()) {
            Vec3 at = m.m_20318_(event.getPartialTick());
            if (view.role == 1) DeathOutline.render(m, at.m_82546_(camera), event.getPartialTick(), event.getPoseStack());
            // Positions are passed relative to the camera.
            mc.m_91290_().m_114384_(m, at.f_82479_ - camera.f_82479_,
                    at.f_82480_ - camera.f_82480_, at.f_82481_ - camera.f_82481_,
                    m.m_146908_(), event.getPartialTick(), event.getPoseStack(),
                    DeathSpiritTextures.wrap(BUFFERS), mc.m_91290_().m_114394_(m, event.getPartialTick()));
            // The shared buffer is flushed after each actor.
            BUFFERS.m_109911_();
            draws++;
        }
    }

    /** Turns an attack on the nearest targetable actor along the view ray into a strike packet. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void attack(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.m_91087_();
        if (!event.isAttack() || mc.f_91080_ != null || mc.f_91074_ == null) return;
        Vec3 eye = mc.f_91074_.m_146892_();
        // The test segment runs 4 units from the eye along the look direction.
        Vec3 end = eye.m_82549_(mc.f_91074_.m_20154_().m_82490_(4D));
        // best starts at 16 or, if smaller, the eye's distance to the current hit point. A
        // candidate must therefore lie nearer than whatever the crosshair already hits.
        double best = mc.f_91077_ == null ? 16D
                : Math.min(16D, eye.m_82557_(mc.f_91077_.m_82450_()));
        UUID session = null;
        int actor = -1;
        for (var entry : VIEWS.entrySet()) {
            // Only views without a set end accept strikes.
            if (entry.getValue().end != Long.MAX_VALUE) continue;
            for (var target : entry.getValue().actors.entrySet()) {
                Mob mob = target.getValue();
                DeathNetwork.ActorFrame frame = entry.getValue().frames.get(target.getKey());
                if (!mob.m_6084_() || frame == null || !frame.targetable()) continue;
                // Each actor's box is grown by 0.15 and clipped against the segment. Only the
                // nearest touching actor across all sessions wins.
                Optional<Vec3> touch = mob.m_20191_().m_82400_(0.15D).m_82371_(eye, end);
                if (touch.isPresent() && eye.m_82557_(touch.get()) < best) {
                    best = eye.m_82557_(touch.get());
                    session = entry.getKey();
                    actor = target.getKey();
                }
            }
        }
        if (session != null) {
            // The vanilla attack is cancelled but the hand still swings. The server receives only
            // the session and actor id.
            event.setCanceled(true);
            event.setSwingHand(true);
            TotemNetwork.CHANNEL.sendToServer(new DeathNetwork.NightmareStrike(session, actor));
        }
    }

    public static void clear() {
        VIEWS.values().forEach(View::stop);
        VIEWS.clear();
        // The gate is reset with the recorded level's time, or -1 when no client level is
        // recorded.
        GATE.reset(world instanceof ClientLevel level ? level.m_46467_() : -1L);
    }
}
