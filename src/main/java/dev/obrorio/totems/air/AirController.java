/*
 * Runs the air totem's abilities on the server, keeping one Session per player UUID with flight
 * state, held captures, a delayed blast and its gust, suffocation casts and a vacuum field. handle
 * reacts only to PRESS input and starts abilities after paying through TotemService, while tick
 * advances every running ability once per server tick. steer supplies the movement input that
 * flight reads, and throwHeld launches whatever is held. Captures and flight also write restore
 * data into entity persistent data, so recover can undo them from that data, while release,
 * departing and stop undo them from the session.
 */
package dev.obrorio.totems.air;

import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.earth.RootRestraints;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.progression.BurstCharges;
import dev.obrorio.totems.progression.MasteryCharges;
import dev.obrorio.totems.spirit.RealmAttribution;
import dev.obrorio.totems.spirit.RealmClock;
import dev.obrorio.totems.spirit.RealmDelayedDamage;
import dev.obrorio.totems.spirit.SpiritController;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.InputPhase;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemController;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;
import dev.obrorio.totems.water.WaterEnvelop;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownEgg;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class AirController implements TotemController {
    private static boolean mastered(ServerPlayer p) {
        return TotemService.mastered(p, TotemType.AIR);
    }

    /**
     * Fixed modifier id, so tick can detect the modifier it already added and add it only once,
     * and stop can remove it by the same id.
     */
    private static final UUID RESISTANCE = UUID.fromString(
            "9e10edce-12f1-46a6-9d18-1e9424ab570c");
    /**
     * Snapshot of an entity lifted by the secondary ability. The constructor records the entity's
     * gravity baseline and mob AI flag in two places: in fields, which restore uses, and under
     * AirCaptureRestore in persistent data, which recover uses.
     */
    public static final class Capture {
        public final LivingEntity target;
        final boolean gravity,
                ai;
        final double distance;
        /** Side derived from the UUID, so it stays stable per entity. */
        final int side;
        /**
         * Weight from 0 to 1 between the normal anchor and the boost anchor. Each tick moves it a
         * quarter of the way toward 1 while boosting, otherwise toward 0: from 0 it goes 0.25,
         * 0.4375, 0.578.
         */
        double boostBlend;

        Capture(LivingEntity e, double distance) {
            target = e;
            this.side = (e.m_20148_().getLeastSignificantBits() & 1L) == 0L ? 1 : -1;
            gravity = AirGravity.baseline(e);
            // Non-mobs always store false here, and restore only applies the value to mobs.
            ai = e instanceof Mob m && m.m_21525_();
            this.distance = distance;
            CompoundTag saved = new CompoundTag();
            saved.m_128379_("Gravity", gravity);
            saved.m_128379_("AI", ai);
            e.getPersistentData().m_128365_("AirCaptureRestore", saved);
        }

    }

    /**
     * start is the runtime tick used for age and damage timing. birth and revision are RealmClock
     * stamps that tick checks for taint, and tainted is fixed when the cast is made.
     */
    private record Suffocation(LivingEntity target, long start, boolean tainted,
                               long birth, long revision) {
    }

    private record BlastTarget(LivingEntity target, Vec3 impulse) {
    }

    /**
     * One fired blast: its targets are chosen once in blast, then pulsed by tick until its age
     * reaches AirBlastTiming.DURATION.
     */
    private static final class Gust {
        final long start;
        final boolean mastered;
        final List<BlastTarget> targets = new ArrayList<>();

        Gust(long start, boolean mastered) {
            this.start = start;
            this.mastered = mastered;
        }

    }

    /**
     * Per-player ability state. It is created lazily by session() and dropped only by stop.
     */
    private static final class Session {
        boolean flying,
                gravity,
                blastTainted;
        /**
         * blastDue of -1 means no blast is pending; otherwise it is the tick on which the wind-up
         * ends.
         */
        long blastDue = -1L, blastBirth,
                blastRevision;
        Gust gust;
        /**
         * Starts at -100 so that, before any steer call, the stale-input check in tick (more than
         * 10 ticks old) zeroes the input.
         */
        long steering = -100L;
        float forward,
                strafe;
        boolean up, down, boost;
        final List<Capture> held = new ArrayList<>();
        /**
         * A null field means no vacuum is active. fieldEnd is the tick it expires, 160 ticks after
         * the cast.
         */
        Vec3 field;
        long fieldEnd, fieldBirth,
                fieldRevision;
        /**
         * Ticks since the field was cast, capped at 40. It feeds AirMotion.radius.
         */
        int concentration;
        boolean fieldTainted;
        /**
         * UUIDs pulled by the current field. Once pulled, an entity keeps being pulled anywhere
         * within the outer box radius, not only inside the growing core.
         */
        final Set<UUID> caught = new HashSet<>();
        final List<Suffocation> suffocations = new ArrayList<>();

    }

    private final Map<UUID, Session> sessions = new HashMap<>();

    /**
     * Creates the session on first use. The read-only queries below use get instead, so they never
     * create one.
     */
    private Session session(ServerPlayer p) {
        return sessions.computeIfAbsent(p.m_20148_(), id -> new Session());
    }

    public boolean flying(ServerPlayer p) {
        Session s = sessions.get(p.m_20148_());
        return s != null && s.flying;
    }

    public int captured(ServerPlayer p) {
        Session s = sessions.get(p.m_20148_());
        return s == null ? 0 : s.held.size();
    }

    /**
     * Gives 0 when there is no session; otherwise the concentration-based radius, doubled when
     * mastered.
     */
    public double fieldRadius(ServerPlayer p) {
        Session s = sessions.get(p.m_20148_());
        return s == null ? 0 : AirMotion.radius(s.concentration)
                * (mastered(p) ? 2 : 1);
    }

    public Vec3 field(ServerPlayer p) {
        Session s = sessions.get(p.m_20148_());
        return s == null ? null : s.field;
    }

    /**
     * The resolved equipment stack must be an AIR TotemItem that TotemItem.active accepts, and the
     * player must pass the m_6084_ check and fail the m_5833_ check.
     */
    private static boolean active(ServerPlayer p) {
        ItemStack stack = EquipmentResolver.resolve(p);
        return p.m_6084_()
                && !p.m_5833_()
                && stack.m_41720_() instanceof TotemItem item
                && (item.type == TotemType.AIR
                && TotemItem.active(stack));
    }

    /**
     * Shared target filter for capture, blast, gust pulses, held upkeep and the field. It combines
     * Targeting eligibility, the player's m_142582_ check on the entity, and a realm denial check.
     */
    private static boolean visible(ServerPlayer p, LivingEntity e) {
        return Targeting.eligible(p, e)
                && p.m_142582_(e)
                && !RealmDelayedDamage.denied(e, p);
    }

    /**
     * Heavy targets get the weaker blast impulse (2.8 instead of 4.4) and the weaker vacuum pull
     * (0.2 instead of 0.35).
     */
    private static boolean heavy(LivingEntity e) {
        return e.m_20205_() > 1.8
                || e.m_21233_() > 100.0F
                || e instanceof EnderDragon
                || e instanceof WitherBoss;
    }

    private static void effect(ServerPlayer p, int mode,
                               Vec3 at, Vec3 data, int duration) {
        TotemNetwork.effect(p, mode, at, data, duration);
    }

    /**
     * Rejects non-finite axes or axes beyond ±1, so flight only ever sees axes in [-1, 1]. The
     * stored tick lets tick discard input older than 10 ticks.
     */
    public void steer(ServerPlayer p, float forward, float strafe,
                      boolean up, boolean down, boolean boost) {
        if (!active(p)
                || !Float.isFinite(forward)
                || !Float.isFinite(strafe)
                || Math.abs(forward) > 1.0F
                || Math.abs(strafe) > 1.0F) {
            return;
        }
        Session s = session(p);
        s.steering = TotemService.runtime(p).tick;
        s.forward = forward;
        s.strafe = strafe;
        s.up = up;
        s.down = down;
        s.boost = boost;
    }

    @Override
    public void handle(ServerPlayer p, ItemStack stack,
                       Action action, InputPhase phase) {
        // The session is created before the phase check, so any input event creates one.
        Session s = session(p);
        TotemService.Runtime runtime = TotemService.runtime(p);
        if (phase != InputPhase.PRESS) {
            return;
        }
        switch (action) {
        case SECONDARY -> {
            // Secondary toggles: while anything is held, pressing again drops it without launching
            // and without any spend.
            if (!s.held.isEmpty()) {
                release(p, s, false);
                return;
            }
            if (!TotemService.spend(p, TotemType.AIR,
                    action, 18, 40)) {
                return;
            }
            // Looks in a box inflated by 12 blocks (24 when mastered) for visible entities whose
            // box, grown by 0.35, is crossed by the eye ray of the same length. Results are sorted
            // nearest first by m_20280_.
            List<LivingEntity> candidates =
                    p.m_9236_().m_6443_(LivingEntity.class,
                                    p.m_20191_().m_82400_(
                                            mastered(p) ? 24 : 12),
                                    e -> visible(p, e)
                                            && e.m_20191_()
                                            .m_82400_(0.35)
                                            .m_82371_(
                                                    p.m_146892_(),
                                                    p.m_146892_()
                                                            .m_82549_(p.m_20154_()
                                                                    .m_82490_(mastered(p) ? 24 : 12)))
                                            .isPresent())
                            .stream()
                            .sorted(Comparator.comparingDouble(e -> e.m_20280_(p)))
                            .toList();
            if (candidates.isEmpty()) {
                return;
            }
            // Only the nearest candidate is selected, so the loop below runs once.
            List<LivingEntity> selected = new ArrayList<>();
            selected.add(candidates.get(0));
            for (LivingEntity e : selected) {
                // The entity is skipped if WaterEnvelop owns it, if any player's session already
                // holds it (this player's included), or if the spirit controller reports it
                // captured. In that case the spend is not refunded.
                boolean owned = WaterEnvelop.owns(e)
                        || sessions.values().stream()
                        .anyMatch(other -> other.held.stream()
                                .anyMatch(c -> c.target == e));
                if (!owned
                        && !(TotemService.CONTROLLERS
                        .get(TotemType.SPIRIT)
                        instanceof SpiritController
                        spirit
                        && spirit.captured(e))) {
                    // Hold distance is the eye-to-eye distance clamped to [3, 7], or [3, 14] when
                    // mastered. A target 10 away while unmastered is held at 7; one 2 away is held
                    // at 3.
                    Capture c = new Capture(e, Math.max(3,
                            Math.min(mastered(p) ? 14
                                            : 7,
                                    e.m_146892_()
                                            .m_82554_(p.m_146892_()))));
                    s.held.add(c);
                    // The Capture was built first, so the gravity and AI values it saved are the
                    // ones from before these flags are changed.
                    e.m_20242_(true);
                    if (e instanceof Mob m) {
                        m.m_21557_(true);
                    }
                }
            }
        }
        case PRIMARY -> {
            // The AirSuffocation flag on the stack switches the primary ability from a blast to
            // suffocation.
            boolean suffocate = stack.m_41784_()
                    .m_128471_("AirSuffocation");
            Vec3 eye = p.m_146892_();
            Vec3 look = p.m_20154_();
            // Suffocation reach is computed from level and server values. The blast branch uses
            // 12, or 24 when mastered.
            double reach =
                    suffocate ? Math.hypot(p.m_9236_().m_141928_(),
                                    Math.sqrt(2)
                                            * (p.f_8924_
                                            .m_6846_()
                                            .m_11312_()
                                            + 2)
                                            * 16)
                            : mastered(p) ? 24 : 12;
            // CycloneController.loadedEnd trims the ray end. Then a collider-shape clip that
            // ignores fluids stops it at the first block, and end becomes that block hit or the
            // trimmed end.
            Vec3 candidateEnd =
                    CycloneController.loadedEnd(
                            p.m_284548_(),
                            eye,
                            eye.m_82549_(
                                    look.m_82490_(reach)));
            BlockHitResult block =
                    p.m_9236_().m_45547_(new ClipContext(
                            eye, candidateEnd,
                            ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, p));
            Vec3 end = block.m_6662_()
                    == HitResult.Type.BLOCK
                    ? block.m_82450_() :
                    candidateEnd;
            if (suffocate) {
                // Picks the nearest entity that passes SuffocationSight.visible and whose box,
                // grown by 0.25, crosses the eye-to-end segment. It is null when none does, and
                // the cast then continues as a miss.
                LivingEntity target =
                        p.m_9236_().m_6443_(
                                        LivingEntity.class,
                                        new AABB(eye, end)
                                                .m_82400_(2),
                                        e -> SuffocationSight.visible(
                                                p, e)
                                                && e.m_20191_()
                                                .m_82400_(0.25)
                                                .m_82371_(
                                                        eye, end)
                                                .isPresent())
                                .stream()
                                .min(Comparator.comparingDouble(e -> e.m_20280_(p)))
                                .orElse(null);
                // The same target cannot have two suffocations at once. This returns before
                // anything is spent.
                if (target != null
                        && s.suffocations.stream().anyMatch(
                        c -> c.target == target)) {
                    return;
                }
                BurstCharges cards = MasteryCharges.get(
                        p, "suffocation");
                long now = MasteryCharges.clock(p);
                if (mastered(p) && target != null
                        && !cards.canUse(
                        target.m_20148_(), now)) {
                    return;
                }
                // The cooldown is 0 only when mastered with a target and the remaining charges are
                // not exactly 1; otherwise it is 120. With 3 charges left it is 0, with 1 left it
                // is 120, and an unmastered cast or a mastered miss always gets 120.
                int cooldown =
                        mastered(p) && target != null
                                && cards.remaining(now) != 1
                                ? 0 : 120;
                if (!TotemService.spend(p, TotemType.AIR,
                        action, 24, cooldown)) {
                    return;
                }
                // Charges are recorded only after the spend succeeds. A miss still uses a charge
                // through miss(), and the group cooldown of 84 becomes 0 when
                // TotemCooldownsDisabled is set on the player.
                if (mastered(p)) {
                    int groupCooldown =
                            p.getPersistentData()
                                    .m_128471_(
                                            "TotemCooldownsDisabled")
                                    ? 0 : 84;
                    if (target == null) {
                        cards.miss(now, groupCooldown);
                    } else {
                        cards.use(target.m_20148_(), now,
                                groupCooldown);
                    }
                    MasteryCharges.save(
                            p, "suffocation", cards);
                }
                // tick damages this target every 20 ticks of age and removes the cast once its age
                // passes 80.
                if (target != null) {
                    s.suffocations.add(new Suffocation(
                            target, runtime.tick,
                            RealmAttribution.spectral(
                                    p),
                            RealmClock.now(p.f_8924_),
                            RealmClock.revision(p.f_8924_)));
                    effect(p, 67, target.m_20182_(),
                            new Vec3(target.m_19879_(), 0, 0), 80);
                }
            } else {
                // A new blast is refused while one is winding up, or while the previous gust's
                // airBlastVisible time, set in blast, has not passed.
                if (s.blastDue >= 0
                        || runtime.tick < runtime.times.getOrDefault(
                        "airBlastVisible", 0L)) {
                    return;
                }
                if (!TotemService.spend(p, TotemType.AIR,
                        action, 18, 40)) {
                    return;
                }
                // Seven-tick wind-up. The realm stamps taken now let tick cancel the blast if the
                // realm clock marks this window tainted.
                s.blastDue = runtime.tick + 7;
                s.blastBirth = RealmClock.now(p.f_8924_);
                s.blastRevision =
                        RealmClock.revision(p.f_8924_);
                s.blastTainted =
                        RealmAttribution.spectral(p);
                effect(p, 66, p.m_20182_(), Vec3.f_82478_, 9);
            }
        }
        case MOBILITY -> {
            // The cyclone's flight takes priority, so mobility is a no-op then. Otherwise it
            // toggles flight.
            if (CycloneController.ownsFlight(p)) {
                return;
            }
            if (s.flying) {
                endFlight(p, s);
                return;
            }
            if (!TotemService.travelSpend(p, TotemType.AIR, action, 8, 0)) {
                return;
            }
            // The gravity baseline is saved in the session and in persistent data, so endFlight
            // and recover can both put it back.
            s.flying = true;
            s.gravity = AirGravity.baseline(p);
            p.getPersistentData()
                    .m_128379_("AirFlightOwned", true);
            p.getPersistentData()
                    .m_128379_("AirFlightGravity", s.gravity);
            // Marks steering fresh so the first flight ticks do not treat the input as stale.
            s.steering = runtime.tick;
            p.m_20242_(true);
            // Gives a 0.25 upward push when m_20096_ is true.
            if (p.m_20096_()) {
                Targeting.push(p, new Vec3(0, 0.25, 0));
            }
        }
        case SPECIAL -> {
            // Only one field at a time. A second press is ignored and nothing is spent.
            if (s.field != null) {
                return;
            }
            Vec3 center = VacuumPlacement.center(p, p.m_19907_(
                    mastered(p) ? 40 : 20, 1, false));
            // The short-circuit means nothing is spent when placement finds no center.
            if (center != null && TotemService.spend(p, TotemType.AIR, action, 30, 360)) {
                s.field = center;
                // The field lasts 160 ticks, and concentration restarts from 0 so the radius grows
                // again.
                s.fieldEnd = runtime.tick + 160;
                s.concentration = 0;
                s.caught.clear();
                s.fieldTainted = RealmAttribution.spectral(p);
                s.fieldBirth = RealmClock.now(p.f_8924_);
                s.fieldRevision = RealmClock.revision(p.f_8924_);
            }
        }
        case ULTIMATE -> CycloneController.activate(p);
        }
    }

    /**
     * Fires the blast after its wind-up. The new Gust replaces any previous one, range stops at
     * the first block within 12 × scale, and airBlastVisible blocks new primaries for
     * AirBlastTiming.DURATION ticks.
     */
    private void blast(ServerPlayer p) {
        AbilityAudio.play(p, AbilityCue.AIR_BLAST, p.m_146892_());
        Gust g = new Gust(TotemService.runtime(p).tick, mastered(p));
        session(p).gust = g;
        double scale = mastered(p) ? 2 : 1;
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        HitResult block =
                p.m_19907_(12 * scale, 1, false);
        double range =
                block.m_6662_() == HitResult.Type.BLOCK
                        ? eye.m_82554_(block.m_82450_()) : 12 * scale;
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        TotemService.runtime(p).times.put("airBlastVisible",
                TotemService.runtime(p).tick + AirBlastTiming.DURATION);
        effect(p, 61, eye, look.m_82490_(range), 40);
        // Coarse pass: visible entities in the eye-to-end box, grown by 1.6 × scale, that
        // AirVolume.axial accepts.
        for (LivingEntity target :
                p.m_9236_().m_6443_(LivingEntity.class,
                        new AABB(eye, end).m_82400_(1.6 * scale),
                        e -> visible(p, e)
                                && AirVolume.axial(
                                e.m_20191_(), eye, look, range))) {
            boolean hit = false;
            // Fine pass: 65 samples along the ray, each a sphere whose radius widens from 0.25 to
            // 1.45 times scale. Unmastered, the radius at the midpoint (t = 0.5) is 0.85;
            // mastered, it is 1.7.
            for (int i = 0; i <= 64 && !hit;
                 i++) {
                double t = i / 64.0;
                hit = AirVolume.touches(target.m_20191_(),
                        eye.m_165921_(end, t),
                        (0.25 + t * 1.2) * scale);
            }
            if (hit) {
                // The impulse is along the look vector, 4.4 (2.8 if heavy) times scale, plus 0.3
                // upward. Each gust pulse applies AirBlastTiming.fraction() of it.
                g.targets.add(new BlastTarget(target,
                        look.m_82490_(
                                        (heavy(target) ? 2.8 : 4.4)
                                                * scale)
                                .m_82520_(0, 0.3, 0)));
            }
        }
    }

    /**
     * Passes v to m_20256_ as given, so callers that want to add to current motion pass the sum,
     * as the gust pulse and the field do.
     */
    private static void push(ServerPlayer p, LivingEntity e, Vec3 v) {
        if (RealmDelayedDamage.denied(e, p)) {
            return;
        }
        e.m_20256_(v);
        e.f_19864_ = true;
    }

    /**
     * Launching is refused while the player is frozen by roots or the totem is not active, and the
     * held entities then stay held.
     */
    public void throwHeld(ServerPlayer p) {
        if (!active(p) || RootRestraints.frozen(p)) {
            return;
        }
        Session s = session(p);
        if (s.held.isEmpty()) {
            return;
        }
        release(p, s, true);
        TotemService.sync(p);
    }

    /**
     * Gravity stays on if AirGravity.flightOwns says the target's own flight owns it; otherwise
     * the captured baseline is restored. Removing the tag stops recover from applying it again.
     */
    private static void restore(Capture c) {
        c.target.m_20242_(AirGravity.flightOwns(c.target)
                || c.gravity);
        c.target.getPersistentData()
                .m_128473_("AirCaptureRestore");
        if (c.target instanceof Mob m) {
            m.m_21557_(c.ai);
        }
    }

    /**
     * Every capture is restored. Only those alive, in the player's level and not realm-denied get
     * launched, at AirMotion.throwVelocity of the look vector, tripled when mastered. held is
     * cleared only after the loop, so the loop never modifies the list it walks.
     */
    private void release(ServerPlayer p, Session s,
                         boolean launch) {
        for (Capture c : s.held) {
            restore(c);
            if (launch
                    && c.target.m_6084_()
                    && c.target.m_9236_() == p.m_9236_()
                    && !RealmDelayedDamage.denied(c.target, p)) {
                push(p, c.target, AirMotion.throwVelocity(
                        p.m_20154_()).m_82490_(
                        mastered(p) ? 3 : 1));
            }
        }
        s.held.clear();
        effect(p, 68, p.m_20182_(), new Vec3(60, 0, 0), 1);
    }

    /**
     * The gravity baseline is taken only when the player is not already flying, so a flight
     * baseline already saved is not overwritten with the flying state.
     */
    public void beginUltimateFlight(ServerPlayer p) {
        Session s = session(p);
        if (!s.flying) {
            s.gravity = AirGravity.baseline(p);
            s.flying = true;
            p.getPersistentData()
                    .m_128379_("AirFlightOwned", true);
            p.getPersistentData()
                    .m_128379_("AirFlightGravity", s.gravity);
        }
        p.m_20242_(true);
        s.steering = TotemService.runtime(p).tick;
    }

    /**
     * With previous true, flying is kept. Otherwise flight ends with the same cleanup as
     * endFlight, except that no mobility cooldown is applied.
     */
    public void restoreUltimateFlight(
            ServerPlayer p, boolean previous) {
        Session s = session(p);
        if (previous) {
            s.flying = true;
            p.m_20242_(true);
            return;
        }
        s.flying = false;
        p.m_20242_(AirGravity.captureOwns(p) || s.gravity);
        p.getPersistentData()
                .m_128473_("AirFlightOwned");
        p.getPersistentData()
                .m_128473_("AirFlightGravity");
        p.f_19789_ = 0;
        TotemService.runtime(p).safeFallUntil = TotemService.runtime(p).tick + 60;
        effect(p, 68, p.m_20182_(), new Vec3(62, 0, 0), 1);
    }

    /**
     * Does nothing unless flying. It restores gravity unless a capture owns it, clears the
     * persistent flight tags, gives 60 ticks of safeFallUntil and puts mobility on a 120 cooldown.
     */
    private void endFlight(ServerPlayer p, Session s) {
        if (!s.flying) {
            return;
        }
        s.flying = false;
        p.m_20242_(AirGravity.captureOwns(p) || s.gravity);
        p.getPersistentData().m_128473_("AirFlightOwned");
        p.getPersistentData().m_128473_("AirFlightGravity");
        p.f_19789_ = 0;
        TotemService.Runtime runtime = TotemService.runtime(p);
        runtime.safeFallUntil = runtime.tick + 60;
        TotemService.cooldown(p, TotemType.AIR, Action.MOBILITY, 120);
        effect(p, 68, p.m_20182_(), new Vec3(62, 0, 0), 1);
    }

    /**
     * Mobility upkeep is free while the cyclone owns flight. Mobility otherwise goes through
     * travelUpkeep, and every other action through drain.
     */
    private boolean drain(ServerPlayer p, Action action,
                          double amount) {
        TotemService.runtime(p);
        if (action == Action.MOBILITY
                && CycloneController.ownsFlight(p)) {
            return true;
        }
        return action == Action.MOBILITY
                ? TotemService.travelUpkeep(
                p, TotemType.AIR, action, amount, 1)
                : TotemService.drain(
                p, TotemType.AIR, action, amount);
    }

    private int redirect(ServerPlayer p, double radius,
                         boolean surrounding) {
        if (RealmAttribution.spectral(p)) {
            return 0;
        }
        int count = 0;
        for (Projectile q :
                p.m_9236_().m_6443_(Projectile.class,
                        p.m_20191_().m_82400_(radius),
                        q -> (q instanceof AbstractArrow
                                || q instanceof Snowball
                                || q instanceof ThrownEgg)
                                && !q.m_20096_()
                                && q.m_20184_().m_82556_() > 0.01
                                && q.m_19749_() != p
                                && p.m_142582_(q))) {
            if (q.m_19749_() instanceof LivingEntity owner
                    && owner.m_7307_(p)
                    || q.m_19749_() instanceof Player other
                    && !p.m_7099_(other)) {
                continue;
            }
            if (!surrounding && q.m_20182_().m_82546_(p.m_146892_())
                    .m_82541_().m_82526_(p.m_20154_()) < -0.2) {
                continue;
            }
            Vec3 old = q.m_20184_();
            HitResult raw = p.m_19907_(32, 1, false);
            Vec3 target =
                    raw.m_6662_() == HitResult.Type.BLOCK
                            ? raw.m_82450_()
                            : p.m_146892_().m_82549_(
                            p.m_20154_()
                                    .m_82490_(32));
            q.m_5602_(p);
            q.m_20256_(target.m_82546_(q.m_20182_())
                    .m_82541_().m_82490_(
                            Math.max(1.3, Math.min(3, old.m_82553_()))));
            q.f_19864_ = true;
            q.f_19812_ = true;
            RealmAttribution.inherit(q, p);
            effect(p, 69, q.m_20182_(), old.m_82541_(), 12);
            count++;
        }
        return count;
    }

    /**
     * Order per tick: deflection scan, resistance modifier, pending blast, gust pulses, held
     * captures, suffocations, flight, then the field.
     */
    @Override
    public void tick(ServerPlayer p, ItemStack stack) {
        Session s = session(p);
        TotemService.Runtime runtime = TotemService.runtime(p);
        AirDeflection.scan(p);
        AttributeInstance resistance = p.m_21051_(
                Attributes.f_22278_);
        // Adds the 0.4 ADDITION modifier once. stop removes it by the same UUID.
        if (resistance != null
                && resistance.m_22111_(RESISTANCE)
                == null) {
            resistance.m_22118_(new AttributeModifier(
                    RESISTANCE, "Airborne control", 0.4,
                    AttributeModifier.Operation.ADDITION));
        }
        // blastDue is reset even when the blast does not fire. A blast more than 2 ticks late, or
        // one that became tainted, is dropped rather than retried.
        if (s.blastDue >= 0
                && runtime.tick >= s.blastDue) {
            boolean stillDue =
                    runtime.tick <= s.blastDue + 2;
            s.blastDue = -1;
            // Taint accumulates with |=, so once tainted the pending blast stays tainted.
            s.blastTainted |= RealmClock.get(p.f_8924_).tainted(
                    p.m_20148_(), s.blastBirth,
                    s.blastRevision);
            if (stillDue && active(p)
                    && !s.blastTainted
                    && !RealmAttribution.spectral(p)
                    && !RootRestraints.frozen(p)) {
                blast(p);
            }
        }
        if (s.gust != null) {
            int age = (int) (runtime.tick
                    - s.gust.start);
            // The gust reuses the stamps of the latest blast, and taint, a spectral owner or
            // reaching DURATION ends it.
            boolean tainted =
                    RealmClock.get(p.f_8924_).tainted(
                            p.m_20148_(), s.blastBirth,
                            s.blastRevision);
            if (age >= AirBlastTiming.DURATION || tainted
                    || RealmAttribution.spectral(p)) {
                s.gust = null;
            } else if (AirBlastTiming.pulse(age)) {
                for (BlastTarget blastTarget : s.gust.targets) {
                    LivingEntity target = blastTarget.target();
                    if (!target.m_6084_()
                            || target.m_9236_() != p.m_9236_()
                            || !visible(p, target)) {
                        continue;
                    }
                    // Adds the impulse fraction to the target's current motion, so repeated pulses
                    // build on each other.
                    Vec3 velocity = target.m_20184_();
                    target.m_6469_(p.m_269291_().m_269075_(p),
                            AirBlastTiming.damage(s.gust.mastered));
                    push(p, target, velocity.m_82549_(blastTarget.impulse()
                            .m_82490_(AirBlastTiming.fraction())));
                }
            }
        }
        if (!s.held.isEmpty()) {
            // Holding costs 0.15 per tick. On failure, release empties held, so the loop below
            // runs over an empty copy.
            if (!drain(p, Action.SECONDARY, 0.15)) {
                release(p, s, false);
            }
            for (Capture c :
                    List.copyOf(s.held)) {
                LivingEntity e = c.target;
                // A capture is dropped without launching if the entity is gone, fails the m_6084_
                // check, is in another level, fails visibility, or has an m_20280_ value above 256
                // (1024 when mastered).
                if (!e.m_6084_() || e.m_213877_()
                        || e.m_9236_() != p.m_9236_()
                        || e.m_20280_(p) > (mastered(p) ? 1024
                        : 256)
                        || !visible(p, e)) {
                    restore(c);
                    s.held.remove(c);
                    continue;
                }
                // The index is taken from the current list, so anchors close up after removals.
                int index = s.held.indexOf(c);
                Vec3 anchor = AirMotion.anchor(p.m_146892_(), p.m_20154_(),
                        c.distance, index,
                        s.held.size(), e.m_20206_());
                c.boostBlend +=
                        (s.flying && s.boost ? 1 - c.boostBlend
                                : -c.boostBlend)
                                * 0.25;
                // Uses the player's motion as heading when m_165924_ exceeds 0.05; otherwise the
                // yaw direction (-sin, 0, cos). Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
                Vec3 heading =
                        p.m_20184_().m_165924_() > 0.05
                                ? p.m_20184_()
                                : new Vec3(
                                -Math.sin(
                                        Math.toRadians(
                                                p.m_146908_())),
                                0,
                                Math.cos(
                                        Math.toRadians(
                                                p.m_146908_())));
                Vec3 desired = anchor.m_165921_(
                        AirMotion.boostAnchor(p.m_146892_(), heading, c.side,
                                e.m_20205_(), e.m_20206_()),
                        c.boostBlend);
                Vec3 delta =
                        desired.m_82546_(e.m_20182_());
                // The step is capped at max(2, player speed + 0.5). At player speed 1 a 5-block
                // gap closes 2 per tick; at speed 3 it closes 3.5.
                double radialSpeed = Math.max(2,
                        p.m_20184_().m_82553_() + 0.5);
                if (delta.m_82553_() > radialSpeed) {
                    delta = delta.m_82541_()
                            .m_82490_(radialSpeed);
                }
                // The desired step is collided against the level's block and entity shapes, so
                // held entities do not pass through walls.
                Vec3 allowed = Entity.m_198894_(e,
                        delta, e.m_20191_(), e.m_9236_(),
                        e.m_9236_().m_183134_(e,
                                e.m_20191_().m_82369_(delta)));
                // Players are moved through their connection instead of move().
                if (e instanceof ServerPlayer other) {
                    // Keeps the held player's own rotation while moving it to the collided
                    // position.
                    other.f_8906_.m_9774_(
                            e.m_20185_()
                                    + allowed.f_82479_,
                            e.m_20186_()
                                    + allowed.f_82480_,
                            e.m_20189_()
                                    + allowed.f_82481_,
                            other.m_146908_(),
                            other.m_146909_());
                } else {
                    e.m_6478_(MoverType.SELF, allowed);
                }
                // Motion and fall state are reset each held tick, so a dropped entity starts from
                // rest unless release launches it.
                e.m_20256_(Vec3.f_82478_);
                e.f_19789_ = 0;
                if (runtime.tick % 3 == 0) {
                    effect(p, 60, e.m_20182_(),
                            new Vec3(e.m_19879_(),
                                    e.m_20205_(), e.m_20206_()), 10);
                }
            }
        }
        for (Suffocation cast :
                List.copyOf(s.suffocations)) {
            LivingEntity target = cast.target;
            // Damage lands at ages 20, 40, 60 and 80, then the cast ends after 80. That is four
            // hits of 2.5, or 4 when mastered.
            long age = runtime.tick - cast.start;
            if (!target.m_6084_() || target.m_213877_()
                    || target.m_9236_() != p.m_9236_()
                    || age > 80
                    || cast.tainted
                    || RealmClock.get(p.f_8924_).tainted(
                    p.m_20148_(),
                    cast.birth, cast.revision)
                    || RealmAttribution.spectral(p)
                    || !Targeting.eligible(p, target)
                    || RealmDelayedDamage.denied(target, p)) {
                // Removing the cast here also sends effect 68 for the target, whatever the reason
                // for removal.
                s.suffocations.remove(cast);
                effect(p, 68, p.m_20182_(),
                        new Vec3(67, target.m_19879_(),
                                0), 1);
                continue;
            }
            if (age > 0 && age % 20 == 0) {
                target.m_6469_(
                        p.m_269291_()
                                .m_269075_(p),
                        mastered(p) ? 4 : 2.5F);
            }
        }
        // Always false in this method.
        boolean tempest = false;
        // Flight runs when there is no cyclone view, or when the view's stage is not 0.
        if (s.flying && CycloneController.view(p)
                .map(view -> view.stage()
                        != 0)
                .orElse(true)) {
            // Input older than 10 ticks is zeroed, so flight stops following controls when steer
            // calls stop arriving.
            if (runtime.tick - s.steering > 10) {
                s.forward = s.strafe = 0;
                s.up = s.down = s.boost = false;
            }
            // Upkeep is 0.4 while boosting; otherwise 0 when mastered and 0.15 when not.
            double upkeep = s.boost ? 0.4
                    : mastered(p) ? 0 :
                    0.15;
            if (!drain(p, Action.MOBILITY, upkeep)) {
                endFlight(p, s);
            } else {
                p.m_20242_(true);
                p.f_8906_.f_9736_ = false;
                p.f_8906_.f_9737_ = 0;
                Vec3 flight = AirMotion.flight(
                        p.m_20154_(),
                        s.forward,
                        s.strafe, s.up,
                        s.down, s.boost, tempest);
                if (mastered(p) && s.boost) {
                    flight = flight.m_82490_(2.4);
                }
                // Moves motion 40% of the way toward the target flight vector each tick. From rest
                // toward (1, 0, 0) the first tick gives (0.4, 0, 0).
                Vec3 desired =
                        p.m_20184_().m_165921_(
                                flight,
                                0.4);
                Targeting.push(p, desired);
                if (mastered(p) && s.boost) {
                    // Uses the motion just pushed, so the pass sweeps along this tick's path.
                    flightPass(p, p.m_20184_());
                }
                if (runtime.tick % 3 == 0) {
                    effect(p, 62, p.m_20182_(), flight, 10);
                }
            }
        }
        if (s.field != null) {
            if (runtime.tick >= s.fieldEnd) {
                s.field = null;
                effect(p, 68, p.m_20182_(),
                        new Vec3(63, 0, 0), 1);
            } else {
                // This equals ticks since the cast, capped at 40: 25 ticks after casting it is 25,
                // and from 40 ticks on it stays 40.
                s.concentration = (int) Math.min(
                        40,
                        Math.max(0, 160 - (s.fieldEnd
                                - runtime.tick)));
                // Field taint is sticky. Once tainted, the filter below matches nothing until the
                // field expires.
                s.fieldTainted |= RealmAttribution.spectral(p)
                        || RealmClock.get(p.f_8924_)
                        .tainted(p.m_20148_(),
                                s.fieldBirth, s.fieldRevision);
                double radius = AirMotion
                        .radius(s.concentration)
                        * (mastered(p) ? 2 : 1);
                Vec3 c = s.field;
                // Catches entities within the radius plus a 0.75 margin (1.5 mastered).
                // Already-caught entities keep being pulled out to 6.75 (13.5 mastered).
                for (LivingEntity e :
                        p.m_9236_().m_6443_(LivingEntity.class,
                                new AABB(c, c).m_82400_(mastered(p) ? 13.5 : 6.75),
                                q -> !s.fieldTainted
                                        && visible(p, q)
                                        && (AirVolume.touches(q.m_20191_(), c,
                                        radius + (mastered(p) ? 1.5 : 0.75))
                                        || s.caught.contains(q.m_20148_())
                                        && AirVolume.touches(q.m_20191_(), c,
                                        mastered(p) ? 13.5 : 6.75)))) {
                    // An entity is skipped when a block lies between the point 0.5 above the
                    // center and its eyes.
                    if (p.m_9236_().m_45547_(
                                    new ClipContext(
                                            c.m_82520_(0,
                                                    0.5, 0),
                                            e.m_146892_(),
                                            ClipContext.Block.COLLIDER,
                                            ClipContext.Fluid.NONE, p))
                            .m_6662_() != HitResult.Type.MISS) {
                        continue;
                    }
                    s.caught.add(e.m_20148_());
                    // The next motion keeps 45% of current motion and adds a unit pull of 0.35
                    // (0.2 if heavy) toward 0.4 above the center. An entity at rest gets 0.35
                    // toward the center.
                    Vec3 pull = c.m_82520_(0, 0.4, 0)
                            .m_82546_(e.m_20182_());
                    double strength = heavy(e) ? 0.2
                            : 0.35;
                    Vec3 next =
                            e.m_20184_().m_82490_(0.45).m_82549_(pull.m_82541_().m_82490_(strength));
                    // A 10-tick effect at amplifier 1 with both flags false. It goes to
                    // RealmDelayedDamage.markEffect before it is applied.
                    MobEffectInstance slow =
                            new MobEffectInstance(
                                    MobEffects.f_19597_,
                                    10, 1, false, false);
                    RealmDelayedDamage.markEffect(
                            e, p, slow);
                    e.m_7292_(slow);
                    // Damage comes every 10 ticks, while the pull and the effect apply every tick.
                    if (runtime.tick % 10 == 0) {
                        e.m_6469_(
                                p.m_269291_()
                                        .m_269075_(p),
                                mastered(p) ? 1.5F : 1);
                    }
                    push(p, e, next);
                }
                if (runtime.tick % 3 == 0) {
                    effect(p, 63, c,
                            new Vec3(radius,
                                    s.concentration, 0), 10);
                }
            }
        }
    }

    /**
     * Shoves entities swept by the boosted flyer. A per-entity key in runtime.times gives each
     * entity a 20-tick lockout.
     */
    private static void flightPass(ServerPlayer p, Vec3 motion) {
        TotemService.Runtime runtime = TotemService.runtime(p);
        for (LivingEntity e :
                p.m_9236_().m_6443_(LivingEntity.class,
                        p.m_20191_().m_82369_(motion)
                                .m_82400_(1.5),
                        q -> visible(p, q)
                                && AirVolume.swept(
                                p.m_20191_(),
                                motion,
                                q.m_20191_(), 1.5))) {
            String key = "airPass:" + e.m_20148_();
            if (runtime.tick < runtime.times.getOrDefault(
                    key, Long.MIN_VALUE)) {
                continue;
            }
            runtime.times.put(key, runtime.tick + 20);
            Vec3 outward =
                    e.m_20182_()
                            .m_82546_(p.m_20182_())
                            .m_82542_(1, 0, 1);
            // If the entity is almost directly above or below, the horizontal offset is near zero,
            // so the perpendicular of motion (z, 0, -x) is used instead.
            if (outward.m_82556_() < 0.01) {
                outward = new Vec3(motion.f_82481_, 0,
                        -motion.f_82479_);
            }
            // The shove is 1.2 outward plus 0.2 upward.
            outward = outward.m_82541_().m_82490_(1.2);
            push(p, e, outward.m_82520_(0, 0.2, 0));
        }
    }

    /**
     * Undoes capture and flight from persistent data alone, without needing a session. Flight is
     * applied second, so when both tags exist its saved gravity wins.
     */
    public static void recover(Entity entity) {
        CompoundTag tag =
                entity.getPersistentData();
        if (tag.m_128441_("AirCaptureRestore")) {
            CompoundTag saved = tag.m_128469_(
                    "AirCaptureRestore");
            entity.m_20242_(saved.m_128471_("Gravity"));
            if (entity instanceof Mob m) {
                m.m_21557_(saved.m_128471_("AI"));
            }
            tag.m_128473_("AirCaptureRestore");
        }
        if (tag.m_128471_("AirFlightOwned")) {
            entity.m_20242_(tag.m_128471_(
                    "AirFlightGravity"));
            tag.m_128473_("AirFlightOwned");
            tag.m_128473_("AirFlightGravity");
        }
    }

    /**
     * Drops every capture of this entity across all sessions without launching it. Copies allow
     * removal while iterating.
     */
    public void departing(Entity entity) {
        for (Session s : sessions.values()) {
            for (Capture c : List.copyOf(s.held)) {
                if (c.target.m_20148_()
                        .equals(entity.m_20148_())) {
                    restore(c);
                    s.held.remove(c);
                }
            }
        }
    }

    @Override
    public void stop(ServerPlayer p) {
        CycloneController.stop(p);
        // The session is removed first, then its captures are dropped and flight ends. Ending
        // flight here still applies the 120 mobility cooldown.
        Session session = sessions.remove(p.m_20148_());
        if (session != null) {
            release(p, session, false);
            endFlight(p, session);
        }
        AttributeInstance resistance = p.m_21051_(
                Attributes.f_22278_);
        if (resistance != null) {
            resistance.m_22120_(RESISTANCE);
        }
        TotemService.runtime(p).ledger
                .cancelSuspension(TotemType.AIR);
    }
}
