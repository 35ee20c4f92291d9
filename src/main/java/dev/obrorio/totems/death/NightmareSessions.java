/*
 * Server-side registry of Nightmare sessions, at most one per owner UUID, kept in a static map.
 * start picks a target, places 3 or 5 actors in a ring around it, spends the cost, registers the
 * session and runs one tick at once. tick advances the actors, ends the session on timeout,
 * distance, level or validity failures, steers a mob victim, and every 4 ticks sends frames to the
 * owner and to a player victim. strike lets the owner or victim hit actors in mastered sessions.
 * clear removes the session, sends a zero-duration frame and restores a mob's earlier target.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class NightmareSessions {
    public static final class Session {
        public final UUID id = UUID.randomUUID();
        public final ServerPlayer owner;
        public final LivingEntity victim;
        public final LivingEntity previousTarget;
        public final ElementDamage.Cast cast;
        public final long start;
        public final boolean mastered;
        /**
         * actors shrinks as actors finish sinking. allActors is a fixed copy that clear uses to
         * recognise whether the mob was targeting an actor.
         */
        public final List<NightmareActor> actors, allActors;
        /**
         * Increases on each send, and both recipients of one send share the same value.
         */
        long revision;
        /**
         * Set once the victim dies or is removed, and it blocks strikes and victim retargeting.
         */
        boolean ending;
        /**
         * Maps each attacker UUID to the earliest game time of their next allowed strike.
         */
        final Map<UUID, Long> strikes = new HashMap<>();

        Session(ServerPlayer owner, LivingEntity victim, List<NightmareActor> actors) {
            this.owner = owner;
            this.victim = victim;
            // Captured at creation so clear can hand the mob back its old target.
            previousTarget = victim instanceof Mob m && m.m_5448_() != null ? m.m_5448_() : null;
            cast = ElementDamage.begin(owner, TotemType.DEATH);
            start = owner.m_9236_()
                    .m_46467_();
            mastered = TotemService.mastered(owner, TotemType.DEATH);
            this.actors = actors;
            allActors = List.copyOf(actors);
            for (NightmareActor actor : actors) {
                actor.cast = ElementDamage.begin(owner,
                        TotemType.DEATH);
                actor.shell.m_20331_(!mastered);
            }
        }
    }

    private static final Map<UUID, Session> ACTIVE = new HashMap<>();
    /**
     * lastRecipient changes only when the victim is a player, while lastRecipients is replaced on
     * every send.
     */
    public static UUID lastRecipient;
    public static Set<UUID> lastRecipients = Set.of();

    public static int actorCount(ServerPlayer owner) {
        Session session = ACTIVE
                .get(owner.m_20148_());
        return session == null ? 0 : session.actors.size();
    }

    public static void start(ServerPlayer owner) {
        // One session per owner: a second start does nothing.
        if (ACTIVE.containsKey(owner.m_20148_())) return;
        LivingEntity target = ElementDamage.target(owner, 24)
                .orElse(null);
        // A target already held by any owner's session is refused with the message.
        if (target == null || ACTIVE.values()
                .stream()
                .anyMatch(s -> s.victim == target)) {
            owner.m_5661_(Component.m_237113_("No available Nightmare target"), true);
            return;
        }
        boolean mastered = TotemService.mastered(owner, TotemType.DEATH);
        List<NightmareActor> actors = new ArrayList<>();
        // Actors are spaced evenly 4 blocks from the target. With 3 actors they sit at 0°, 120°
        // and 240°.
        for (int i = 0; i < (mastered ? 5 : 3); i++) {
            double angle = i * Math.PI * 2 / (mastered ? 5 : 3);
            Vec3 position = target.m_20182_()
                    .m_82520_(Math.cos(angle) * 4, 0, Math.sin(angle) * 4);
            // Positions in unloaded chunks are skipped, so fewer actors than the maximum may
            // appear.
            if (!owner.m_9236_()
                    .m_46805_(BlockPos.m_274446_(position)))
                continue;
            // snap onto the top face of the ground below
            BlockHitResult below = owner.m_9236_()
                    .m_45547_(new ClipContext(position.m_82520_(0, 2, 0),
                            position.m_82520_(0, -4, 0),
                            ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE,
                            target));
            // The snap applies only to a block hit whose face points up. Otherwise the unsnapped
            // ring position is kept.
            if (below.m_6662_() == HitResult.Type.BLOCK &&
                    !below.m_82436_() &&
                    below.m_82434_()
                            .m_122430_() == 1)
                position = below.m_82450_();
            // With 5 actors, ids 3 and 4 reuse archetypes 0 and 1.
            NightmareActor actor = new NightmareActor(i,
                    i % 3,
                    owner.m_284548_(),
                    position);
            // The shell's box is lifted by its height plus 0.12, the same depth the sink uses, and
            // kept only if that space is free.
            if (owner.m_9236_()
                    .m_45756_(actor.shell,
                            actor.shell.m_20191_()
                                    .m_82386_(0,
                                            actor.shell
                                                    .m_20206_() + .12,
                                            0)))
                actors.add(actor);
        }
        // The cost is spent only when at least one actor fits. A failed spend leaves no session
        // registered.
        if (actors.isEmpty() ||
                !TotemService.spend(owner,
                        TotemType.DEATH,
                        Action.SECONDARY,
                        26,
                        360))
            return;
        ACTIVE.put(owner.m_20148_(),
                new Session(owner, target, actors));
        // A mastered session is recorded as never expiring.
        TotemService.runtime(owner).times
                .put("deathNightmare",
                        mastered
                                ? Long.MAX_VALUE
                                : owner.m_9236_()
                                        .m_46467_() + DeathBalance.NIGHTMARE_TICKS);
        DeathNetwork.send(owner,
                7,
                owner.m_20182_(),
                target.m_20182_(),
                target.m_19879_(),
                0,
                14,
                false);
        // An immediate tick at age 0 sends the first frame right away, since 0 % 4 == 0.
        tick(owner);
    }

    public static void tick(ServerPlayer owner) {
        Session session = ACTIVE
                .get(owner.m_20148_());
        if (session == null) return;
        long age = owner.m_9236_()
                .m_46467_() - session.start;
        LivingEntity victim = session.victim;
        // While a wisp is active, actors are frozen and only 40-tick frames go out.
        if (DeathWisp.active(owner)) {
            if (age % 4 == 0) send(session, 40);
            return;
        }
        // Mastered sessions ignore both the time limit and the distance limit. 4096 is a squared
        // distance, which is 64 blocks.
        if (!session.mastered && age >= DeathBalance.NIGHTMARE_TICKS || victim.m_9236_() != owner.m_9236_() ||
                !session.mastered &&
                        victim.m_20280_(owner) > 4096 ||
                !ElementDamage.valid(owner, session.cast)) {
            clear(owner);
            return;
        }
        // A dead victim does not end the session at once. The actors sink and the session clears
        // when all have finished, and eligibility is not checked in that case.
        if (!victim.m_6084_() || victim.m_213877_()) {
            session.ending = true;
            for (NightmareActor actor : session.actors)
                actor.beginSink(age);
        } else if (!Targeting.eligible(owner, victim)) {
            clear(owner);
            return;
        }
        // Only mastered sessions apply damage here. In other sessions a reported strike still sets
        // the actor's attack age for animation.
        for (NightmareActor actor : session.actors)
            if (actor.tick(victim, age, session.mastered, session.actors.size()) && session.mastered)
                actor.confirmAttack(NightmareHitPolicy
                        .hit(owner, actor.cast, victim));
        session.actors.removeIf(a -> a.finished(age));
        if (session.actors.isEmpty()) {
            clear(owner);
            return;
        }
        // make a mob victim fight the nearest living actor
        if (!session.ending && victim instanceof Mob mob &&
                DeathGroundMotion.ready(age, session.mastered ? Long.MAX_VALUE : DeathBalance.NIGHTMARE_TICKS - age))
            mob.m_6710_(session.actors.stream()
                    .filter(a -> a.shell.m_6084_())
                    .min(Comparator.comparingDouble(a -> a.shell
                            .m_20280_(victim)))
                    .<LivingEntity>map(a -> a.shell)
                    .orElse(null));
        // Unmastered frames carry the remaining ticks. For example, at age 100 the frame carries
        // NIGHTMARE_TICKS minus 100.
        if (age % 4 == 0) send(session, session.mastered ? 40 : (int) (DeathBalance.NIGHTMARE_TICKS - age));
    }

    private static void send(Session s, int duration) {
        // A zero duration sends an empty actor list, which clear uses to signal the end.
        java.util.List<DeathNetwork.ActorFrame> frames = duration == 0 ? List.of() : s.actors.stream()
                .map(a -> new DeathNetwork.ActorFrame(a.id,
                        a.archetype,
                        a.shell.m_20182_(),
                        a.shell.m_146908_(),
                        a.attackAge(s.victim.m_9236_()
                                .m_46467_() - s.start),
                        Math.max(1.0F,
                                a.shell.m_21223_()),
                        0,
                        a.terminal()))
                .toList();
        long value = ++s.revision;
        HashSet<UUID> recipients = new HashSet<>();
        // A player victim receives role 0 and the owner receives role 1, both with the same frame
        // list and revision.
        if (s.victim instanceof ServerPlayer target) {
            frame(target, s, value, duration, 0, frames);
            lastRecipient = target.m_20148_();
            recipients.add(target.m_20148_());
        }
        frame(s.owner, s, value, duration, 1, frames);
        recipients.add(s.owner.m_20148_());
        lastRecipients = Set.copyOf(recipients);
    }

    private static void frame(ServerPlayer player, Session s, long revision, int duration, int role,
            java.util.List<DeathNetwork.ActorFrame> frames) {
        // The frame carries the session id, revision, duration, the victim's dimension id, the
        // start time, and the end time, which is Long.MAX_VALUE when mastered.
        TotemNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new DeathNetwork.NightmareFrame(s.id,
                        revision,
                        duration,
                        s.victim.m_9236_()
                                .m_46472_()
                                .m_135782_()
                                .toString(),
                        s.start,
                        s.mastered
                                ? Long.MAX_VALUE
                                : s.start + DeathBalance.NIGHTMARE_TICKS,
                        role,
                        frames));
    }

    public static Session session(ServerPlayer owner) {
        return ACTIVE.get(owner.m_20148_());
    }

    public static void strike(ServerPlayer attacker, UUID sessionId, int actorId) {
        // Sessions are looked up by session id across all owners, not by the attacker's UUID.
        Session s = ACTIVE.values()
                .stream()
                .filter(c -> c.id.equals(sessionId))
                .findFirst()
                .orElse(null);
        // Strikes count only in mastered sessions that are not ending and are at least 20 ticks
        // old, and only from a living owner or victim on the victim's level while the cast is
        // still valid.
        if (s == null || s.ending || !s.mastered ||
                attacker != s.owner &&
                        attacker != s.victim ||
                attacker.m_9236_() != s.victim.m_9236_() || !attacker.m_6084_() || attacker.m_5833_() ||
                !ElementDamage.valid(s.owner, s.cast) ||
                attacker.m_9236_()
                        .m_46467_() - s.start < 20)
            return;
        NightmareActor actor = s.actors.stream()
                .filter(a -> a.id == actorId && a.shell.m_6084_())
                .findFirst()
                .orElse(null);
        long time = attacker.m_9236_()
                .m_46467_();
        // per-attacker cooldown, reach and aim checks
        if (actor == null ||
                time < s.strikes.getOrDefault(attacker.m_20148_(), 0L) ||
                actor.shell
                        .m_20280_(attacker) > 25 ||
                actor.shell.m_20191_()
                        .m_82400_(.15)
                        .m_82371_(attacker.m_146892_(),
                                attacker.m_146892_()
                                        .m_82549_(attacker
                                                .m_20154_()
                                                .m_82490_(4)))
                        .isEmpty() ||
                !attacker.m_142582_(actor.shell))
            return;
        // Each attacker then waits 10 ticks before their next strike.
        s.strikes.put(attacker.m_20148_(), time + 10);
        // Damage comes from the attacker's attribute, clamped between 1 and 18.
        float amount = (float) Math.max(1, Math.min(18, attacker.m_21133_(Attributes.f_22281_)));
        actor.shell.m_6469_(attacker.m_269291_()
                .m_269075_(attacker),
                amount);
        attacker.m_6674_(InteractionHand.MAIN_HAND);
        // A frame is sent at once so the hit shows without waiting for the 4-tick cadence.
        send(s, 40);
    }

    public static void clear(ServerPlayer owner) {
        Session s = ACTIVE.remove(owner.m_20148_());
        if (s != null) {
            send(s, 0);
            // restore the mob's earlier target if it was aimed at one of the actors
            if (s.victim instanceof Mob mob && s.allActors.stream()
                    .anyMatch(a -> a.shell == mob.m_5448_()))
                mob.m_6710_(s.previousTarget != null && s.previousTarget.m_6084_() &&
                        s.previousTarget.m_9236_() ==
                                mob.m_9236_() ? s.previousTarget : null);
        }
        // Runs even when there was no session, so a stale timer entry is removed too.
        TotemService.runtime(owner).times.remove("deathNightmare");
    }
}
