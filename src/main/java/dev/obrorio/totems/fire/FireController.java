/*
 * Runs the fire totem's abilities for each player. handle turns input presses into abilities: a
 * torrent, heat wave or ignition patch, blast flight, flame consumption or the inferno. A primary
 * release ends the torrent. tick advances every active effect each server tick and drops the ones
 * that finish. controls handles attack and sprint input for fireball firing and in-flight boosts.
 * Per-player state lives in the UUID-keyed maps below and in the TotemService runtime's times and
 * values. endFlight, endTorrent and clearCharges are the shared teardown paths, and stop calls all
 * three.
 */
package dev.obrorio.totems.fire;

import dev.obrorio.totems.air.AirGravity;
import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.spirit.RealmIgnition;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.InputPhase;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemController;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Fire Totem: torrent, ignition patches, blast flight with boosts, flame consumption and inferno. */
public final class FireController implements TotemController {
    /**
     * One BlastBoost per player, created at launch and removed in endFlight; controls and tick
     * only act on it while the flight timer exists.
     */
    private final Map<UUID, BlastBoost> boosts = new HashMap<>();
    /**
     * Fireball charges, created when a master presses primary with the stack in alternate mode and
     * discarded through clearCharges.
     */
    private final Map<UUID, FireballCharge> fireballs = new HashMap<>();
    /**
     * A boost plume's start point, direction and the world time it spawned; tickFlares expires it
     * after BlastPlume.LIFETIME ticks.
     */
    private record Flare(Vec3 origin, Vec3 direction, long start) {}
    /**
     * Appended on each paid boost, pruned in tickFlares and dropped entirely by endFlight.
     */
    private final Map<UUID, List<Flare>> flares = new HashMap<>();
    /**
     * The start time is world time, so the beam's age in tick is measured against that clock
     * rather than the runtime tick.
     */
    private record Torrent(ElementDamage.Cast cast, long start) {}
    private final Map<UUID, HeatWave> waves = new HashMap<>();
    /**
     * An entry exists while primary is held; its presence stops a second torrent from starting.
     */
    private final Map<UUID, Torrent> torrents = new HashMap<>();
    /**
     * Holds at most four patches per player, oldest first.
     */
    private final Map<UUID, List<FireIgnition>> patches = new HashMap<>();
    /**
     * At most one inferno per player; ULTIMATE refuses to start another while an entry exists.
     */
    private final Map<UUID, InfernoRelease> infernos = new HashMap<>();

    private static boolean master(ServerPlayer p) { return TotemService.mastered(p, TotemType.FIRE); }
    /**
     * Returns true at once if the entity's own check passes and reports airborne while moving
     * upward faster than 0.001. Otherwise it probes a slab 0.02 deep under the bounding box, inset
     * 0.001 on each horizontal side, and reports grounded when the level's test on that slab
     * fails.
     */
    private static boolean grounded(ServerPlayer p) {
        if (p.m_20096_()) return true;
        if (p.m_20184_().f_82480_ > 0.001) return false;
        AABB feet = p.m_20191_();
        AABB sole = new AABB(feet.f_82288_ + 0.001, feet.f_82289_ - 0.02, feet.f_82290_ + 0.001,
                feet.f_82291_ - 0.001, feet.f_82289_, feet.f_82293_ - 0.001);
        return !p.m_9236_().m_45756_(p, sole);
    }

    /**
     * Only PRESS starts abilities; a RELEASE of PRIMARY ends the torrent, and every other release
     * or phase is ignored.
     */
    @Override public void handle(ServerPlayer p, ItemStack stack, Action action, InputPhase phase) {
        TotemService.Runtime r = TotemService.runtime(p);
        if (phase == InputPhase.RELEASE) { if (action == Action.PRIMARY) endTorrent(p); return; }
        if (phase != InputPhase.PRESS) return;
        switch (action) {
            case PRIMARY -> {
                // In alternate mode a master's primary loads fireballs instead of a torrent, so
                // any running torrent is ended first and the two never run together.
                if (master(p) && stack.m_41784_().m_128471_("ElementAlternate")) {
                    endTorrent(p);
                    fireballs.computeIfAbsent(p.m_20148_(), id -> new FireballCharge()).load(p);
                    return;
                }
                clearCharges(p);
                // The torrent start still goes through spend even with zero costs, so a refusal
                // there blocks it.
                if (torrents.containsKey(p.m_20148_()) || !TotemService.spend(p, TotemType.FIRE, action, 0, 0)) return;
                torrents.put(p.m_20148_(), new Torrent(ElementDamage.begin(p, TotemType.FIRE), p.m_9236_().m_46467_()));
            }
            case SECONDARY -> {
                // A new secondary waits until the last wave or patch for this player has expired.
                if (waves.containsKey(p.m_20148_()) || patches.containsKey(p.m_20148_())) return;
                if (master(p)) {
                    if (TotemService.spend(p, TotemType.FIRE, action, 25, 200)) waves.put(p.m_20148_(), new HeatWave(p, 0));
                } else if (TotemService.spend(p, TotemType.FIRE, action, 25, 200)) {
                    Optional<LivingEntity> target = ElementDamage.target(p, 20);
                    Vec3 end = ElementDamage.end(p, 20);
                    // The block ray goes 0.05 past the range end along the look vector, so a
                    // surface lying exactly at range still counts as a hit.
                    boolean ground = target.isEmpty() && p.m_9236_().m_45547_(new ClipContext(p.m_146892_(),
                            end.m_82549_(p.m_20154_().m_82490_(0.05)), ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, p)).m_6662_() == HitResult.Type.BLOCK;
                    // A patch is placed only on an entity hit or a block hit; it centres on the
                    // entity's position, else on the range end point.
                    if (!target.isEmpty() || ground) {
                        Vec3 center = target.map(LivingEntity::m_20182_).orElse(end);
                        List<FireIgnition> list = patches.computeIfAbsent(p.m_20148_(), id -> new ArrayList<>());
                        // A fifth patch evicts the oldest at index 0, keeping the list at four.
                        if (list.size() >= 4) list.remove(0);
                        list.add(new FireIgnition(p, center, master(p), 0));
                        AbilityAudio.play(p, AbilityCue.IGNITE, center);
                    }
                }
            }
            case MOBILITY -> {
                // Pressing mobility during flight ends it instead of relaunching.
                if (r.times.containsKey("fireFlightUntil")) { endFlight(p); return; }
                if (!TotemService.travelSpend(p, TotemType.FIRE, action, 20, 0)) return;
                ElementDamage.Cast cast = ElementDamage.begin(p, TotemType.FIRE);
                // Launch impulse is the look vector scaled by 1.5 for a master or 1.0 otherwise,
                // plus 0.25 upward.
                Targeting.push(p, p.m_20154_().m_82490_(master(p) ? 1.5 : 1.0).m_82520_(0, 0.25, 0));
                p.f_19864_ = true;
                // Fall protection covers 160 ticks from launch; endFlight later replaces it with
                // 80 ticks from the moment flight stops.
                r.safeFallUntil = r.tick + 160;
                boosts.put(p.m_20148_(), new BlastBoost());
                r.times.put("fireLaunchStart", r.tick);
                r.times.put("fireFlightUntil", BlastFlight.until(r.tick, master(p)));
                AbilityAudio.play(p, AbilityCue.BLAST_BURST);
                r.times.put("fireLaunchUntil", BlastFlight.until(r.tick, master(p)));
                // The gravity setting is saved here as 1.0 or 0.0 so endFlight can restore it.
                r.values.put("fireFlightGravity", AirGravity.baseline(p) ? 1.0 : 0.0);
                r.values.put("fireLean", 0.0);
                // Heading and pitch are seeded from the current view so tick's easing starts from
                // where the player was looking.
                r.values.put("fireHeading", (double) p.m_146908_());
                r.values.put("firePitch", (double) p.m_146909_());
                // Records whether the launch began off the ground; tick latches it to 1.0 once
                // airborne, and BlastFlight.ended receives it.
                r.values.put("fireAirborne", grounded(p) ? 0.0 : 1.0);
                p.getPersistentData().m_128379_("FireFlightGravity", r.values.get("fireFlightGravity") > 0.0);
                p.getPersistentData().m_128379_("FireFlightOwned", true); p.m_20242_(true);
                // The launch burst hits each candidate within 4 blocks of the player's box that
                // passes the filter. It deals 14 damage for a master or 9 otherwise, and every
                // entity hit also gets knockback and 2 of ignition.
                for (LivingEntity e : p.m_9236_().m_6443_(LivingEntity.class,
                        p.m_20191_().m_82400_(4), candidate -> p.m_142582_(candidate))) {
                    if (ElementDamage.hit(p, cast, e, master(p) ? 14f : 9f, 20)) {
                        e.m_147240_(1.3, p.m_20185_() - e.m_20185_(), p.m_20189_() - e.m_20189_());
                        RealmIgnition.ignite(e, 2, p);
                    }
                }
            } case SPECIAL -> { if (TotemService.spend(p, TotemType.FIRE, action, 10, 160)) consume(p); }
            case ULTIMATE -> {
                if (!master(p) || infernos.containsKey(p.m_20148_())
                        || !TotemService.spend(p, TotemType.FIRE, action, 100, 2400)) return;
                infernos.put(p.m_20148_(), new InfernoRelease(p, 0, true));
                // Held for 120 ticks, and tick resets it to 0 early when the inferno finishes.
                r.ultimateUntil = r.tick + 120;
            }
        }
    }
    /** Returns how many charged fireballs the player currently has loaded. */
    public int loaded(ServerPlayer p) { FireballCharge c = fireballs.get(p.m_20148_()); return c == null ? 0 : c.count(); }
    /** Discards any loaded fireballs and the stored fireball input state. */
    public void clearCharges(ServerPlayer p) {
        // Removing the attack flag and heartbeat as well stops tick from auto-firing after the
        // charges are gone.
        FireballCharge charges = fireballs.remove(p.m_20148_());
        if (charges != null) charges.clear(p);
        TotemService.Runtime r = TotemService.runtime(p);
        r.values.remove("fireballAttack");
        r.times.remove("fireballHeartbeat");
    }
    public void controls(ServerPlayer p, boolean sprint) { controls(p, false, sprint); }
    /**
     * In alternate mode the attack state is stored with a heartbeat tick, and tick keeps firing
     * while that heartbeat is under 10 ticks old. Leaving alternate mode discards the charges.
     */
    public void controls(ServerPlayer p, boolean attack, boolean sprint) {
        TotemService.Runtime r = TotemService.runtime(p);
        if (master(p) && EquipmentResolver.resolve(p).m_41784_().m_128471_("ElementAlternate")) {
            r.values.put("fireballAttack", attack ? 1.0 : 0.0); r.times.put("fireballHeartbeat", r.tick);
            FireballCharge c = fireballs.get(p.m_20148_());
            if (attack && c != null) c.fire(p);
        } else clearCharges(p);
        BlastBoost b = boosts.get(p.m_20148_());
        // Boost handling runs only during flight with a BlastBoost present.
        if (b == null || !r.times.containsKey("fireFlightUntil")) return;
        b.advance(r.tick);
        // Mobility energy is spent only when the boost reports availability; tap then decides from
        // sprint and payment whether this input fires a boost.
        boolean paid = b.available(sprint, master(p)) && TotemService.spend(p, TotemType.FIRE, Action.MOBILITY, 10, 0);
        if (!b.tap(sprint, paid, r.tick)) return;
        AbilityAudio.play(p, AbilityCue.BLAST_BOOST);
        Targeting.push(p, p.m_20154_().m_82490_(2.8)); p.f_19864_ = true;
        // The plume follows the eased heading, not the raw view: a yaw of 0 gives forward (0, 0,
        // 1), and a yaw of 90 gives (-1, 0, 0).
        double yaw = Math.toRadians(r.values.getOrDefault("fireHeading",
                (double) p.m_146908_()));
        Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        double lean = r.values.getOrDefault("fireLean", 0.0);
        Vec3 origin = BlastPlume.feet(p.m_20182_(), forward, lean);
        Vec3 direction = BlastPlume.direction(forward, lean);
        flares.computeIfAbsent(p.m_20148_(), id -> new ArrayList<>()).add(new Flare(origin, direction, p.m_9236_().m_46467_()));
        // The plume visual carries the boosts left and lasts BlastPlume.LIFETIME ticks.
        ElementNetwork.send(p, 110, origin, direction, b.remaining(), 0, BlastPlume.LIFETIME, 1f);
    }
    public int boosts(ServerPlayer p) {
        BlastBoost b = boosts.get(p.m_20148_());
        // Advances first so boosts that have recharged by now are counted.
        if (b == null) return 0; b.advance(TotemService.runtime(p).tick); return b.remaining();
    }
    public int boostRecharge(ServerPlayer p) {
        BlastBoost b = boosts.get(p.m_20148_());
        return b == null ? 0 : b.recharge(TotemService.runtime(p).tick);
    }
    /**
     * Each flare sweeps, lane by lane, the segment from its age-1 point to its age point.
     * Candidates come from a box running 4.5 along the direction, inflated by 1.5.
     */
    private void tickFlares(ServerPlayer p) {
        List<Flare> list = flares.get(p.m_20148_()); if (list == null) return;
        list.removeIf(flare -> p.m_9236_().m_46467_() - flare.start >= BlastPlume.LIFETIME);
        for (Flare f : list) {
            // Age is 1 on the spawn tick, so the first sweep runs from the point at age 0 to the
            // point at age 1.
            int age = (int) (p.m_9236_().m_46467_() - f.start) + 1;
            List<LivingEntity> candidates = p.m_9236_().m_6443_(LivingEntity.class,
                    new AABB(f.origin, f.origin.m_82549_(f.direction.m_82490_(4.5))).m_82400_(1.5),
                    candidate -> Targeting.eligible(p, candidate));
            for (int lane = 0; lane < BlastPlume.LANES; lane++) {
                Vec3 from = BlastPlume.point(f.origin, f.direction, lane, age - 1);
                Vec3 to = BlastPlume.point(f.origin, f.direction, lane, age);
                // The wall ray runs from the flare origin. A block nearer than the segment start
                // means the lane is already blocked and is skipped; otherwise the segment is cut
                // off at the hit.
                BlockHitResult wall = p.m_9236_().m_45547_(new ClipContext(f.origin, to,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
                if (wall.m_6662_() == HitResult.Type.BLOCK) {
                    if (f.origin.m_82557_(wall.m_82450_()) < f.origin.m_82557_(from)) continue;
                    to = wall.m_82450_();
                }
                for (LivingEntity e : candidates) {
                    // Ignition applies when either endpoint lies in the box inflated by 0.16 or
                    // the segment crosses it, so an entity can be ignited by several lanes in one
                    // tick.
                    AABB box = e.m_20191_().m_82400_(0.16);
                    if (box.m_82390_(from) || box.m_82390_(to) || box.m_82371_(from, to).isPresent())
                        RealmIgnition.ignite(e, 4, p);
                }
            }
        }
        // The empty list is dropped so the map only holds players with live flares.
        if (list.isEmpty()) flares.remove(p.m_20148_());
    }
    private void consume(ServerPlayer p) {
        AbilityAudio.play(p, AbilityCue.CONSUME_FLAME);
        // Range is 12 for a master and 8 otherwise; amount collects 5 per cleared block and 10 per
        // entity and drives the refund and heat below.
        int range = master(p) ? 12 : 8; int amount = 0;
        ArrayList<BlockPos> sources = new ArrayList<>(); BlockPos at = p.m_20183_();
        for (int x = -range; x <= range; x++) for (int y = -range; y <= range; y++) for (int z = -range; z <= range; z++) {
            BlockPos pos = at.m_7918_(x, y, z);
            // The squared-distance test trims the cube to a sphere: an offset of (range, range,
            // range) has 3·range² and is excluded.
            if (pos.m_123331_(at) > range * range || !p.m_9236_().m_46805_(pos)) continue;
            BlockState block = p.m_9236_().m_8055_(pos);
            if ((block.m_60713_(Blocks.f_50083_) || block.m_60713_(Blocks.f_50084_))
                    && p.m_9236_().m_7702_(pos) == null) sources.add(pos);
        }
        // Sources are sorted by squared distance so the nearest 24 are cleared first.
        sources.sort(Comparator.comparingDouble(source -> source.m_123331_(at)));
        for (BlockPos pos : sources.stream().limit(24).toList()) if (p.m_9236_().m_7731_(pos,
                Blocks.f_50016_.m_49966_(), 3)) {
            amount += 5; Vec3 point = Vec3.m_82512_(pos);
            ElementNetwork.send(p, 103, point, p.m_146892_().m_82546_(point), -1, 0, 20, 1f);
        }
        // Up to 16 entities within range that pass the filter each add 10. Example: 3 blocks and 1
        // entity give 25, so a master is refunded 20 and gains 50 heat, and a non-master 10 and
        // 25.
        for (LivingEntity e : p.m_9236_().m_6443_(LivingEntity.class,
                p.m_20191_().m_82400_(range), candidate -> candidate.m_6060_()
                && candidate.m_20280_(p) <= range * range).stream().limit(16).toList()) {
            e.m_20095_(); amount += 10;
            ElementNetwork.send(p, 103, e.m_146892_(), p.m_146892_().m_82546_(e.m_146892_()), -1, 0, 20, 1f);
        }
        TotemService.runtime(p).ledger.refund(TotemType.FIRE, amount * (master(p) ? 0.8 : 0.4));
        FireHeat.add(p, amount * (master(p) ? 2 : 1));
        ElementNetwork.send(p, 106, p.m_20182_(), Vec3.f_82478_, -1, 0, 10, 1f);
    }
    /**
     * The 40-tick primary cooldown applies only when a torrent was actually running.
     */
    private void endTorrent(ServerPlayer p) { if (torrents.remove(p.m_20148_()) != null) TotemService.cooldown(p, TotemType.FIRE, Action.PRIMARY, 40); }
    @Override public void tick(ServerPlayer p, ItemStack stack) {
        long now = p.m_9236_().m_46467_(); TotemService.Runtime r = TotemService.runtime(p);
        FireballCharge c = fireballs.get(p.m_20148_());
        if (c != null) {
            // While held in alternate mode, the charge keeps firing; a missing heartbeat defaults
            // to -100 so it never counts as recent.
            if (master(p) && stack.m_41784_().m_128471_("ElementAlternate")) { c.tick(p);
                if (r.values.getOrDefault("fireballAttack", 0.0) > 0 && r.tick - r.times.getOrDefault("fireballHeartbeat", -100L) < 10) c.fire(p);
            } else clearCharges(p);
        }
        // Boosts recharge every tick, even outside flight.
        tickFlares(p); BlastBoost charge = boosts.get(p.m_20148_()); if (charge != null) charge.advance(r.tick);
        if (r.times.containsKey("fireFlightUntil")) {
            boolean grounded = grounded(p); if (!grounded) r.values.put("fireAirborne", 1.0);
            boolean ended = BlastFlight.ended(r.tick, r.times.getOrDefault("fireLaunchStart", r.tick),
                    r.times.get("fireFlightUntil"), grounded, r.values.getOrDefault("fireAirborne", 0.0) > 0);
            // Flight ends when BlastFlight.ended says so or when the 0.2 upkeep can no longer be
            // paid.
            if (ended || !TotemService.travelUpkeep(p, TotemType.FIRE, Action.MOBILITY, 0.2, 1)) endFlight(p);
            else {
                // Heading and pitch ease towards the player's view instead of snapping to it.
                double heading = r.values.getOrDefault("fireHeading", (double) p.m_146908_());
                heading += Mth.m_14177_(p.m_146908_() - (float) heading) * 0.15;
                double pitch = r.values.getOrDefault("firePitch", (double) p.m_146909_());
                // Easing moves 15% of the gap each tick: pitch 0 with the view at 30 becomes 4.5.
                pitch += (p.m_146909_() - pitch) * 0.15; r.values.put("fireHeading", heading);
                r.values.put("firePitch", pitch); double a = Math.toRadians(heading);
                double v = Math.toRadians(pitch);
                // A positive pitch yields a negative y, so looking down steers the flight
                // downward.
                Vec3 look = new Vec3(-Math.sin(a) * Math.cos(v), -Math.sin(v), Math.cos(a) * Math.cos(v));
                BlockHitResult floor = p.m_9236_().m_45547_(new ClipContext(p.m_20182_(),
                        p.m_20182_().m_82520_(0, -10, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
                // Clearance is the height above the first block within 10 below, or 10 when none
                // is found; it feeds the lean target.
                double clearance = floor.m_6662_() == HitResult.Type.BLOCK
                        ? p.m_20186_() - floor.m_82450_().f_82480_ : 10;
                double target = BlastFlight.lean((float) pitch, clearance);
                double lean = r.values.getOrDefault("fireLean", 0.0); lean += (target - lean) * 0.15;
                r.values.put("fireLean", lean);
                // Velocity is blended with weight 0.22 toward the look vector, scaled 2.2 while a
                // boost is active, else 1.25 for a master or 0.95.
                Targeting.push(p, p.m_20184_().m_165921_(look.m_82490_(boosts.get(p.m_20148_()) != null && boosts.get(p.m_20148_()).active(r.tick) ? 2.2 : master(p) ? 1.25 : 0.95), 0.22));
                // These fields are re-applied every flight tick rather than once at launch.
                p.m_20242_(true); p.f_19789_ = 0; p.f_8906_.f_9736_ = false; p.f_8906_.f_9737_ = 0;
                ElementNetwork.send(p, 108, p.m_20182_(), look, boosts.get(p.m_20148_()) == null ? 0
                        : boosts.get(p.m_20148_()).remaining(), boostRecharge(p), 3, (float) lean);
            }
        }
        HeatWave wave = waves.get(p.m_20148_()); if (wave != null && !wave.tick(p)) waves.remove(p.m_20148_());
        Torrent torrent = torrents.get(p.m_20148_());
        if (torrent != null) {
            // The torrent ends once primary is released, the cast stops being valid or the 0.25
            // upkeep fails, and endTorrent then applies the cooldown.
            if (!r.held.contains(Action.PRIMARY) || !ElementDamage.valid(p, torrent.cast)
                    || !TotemService.upkeep(p, TotemType.FIRE, Action.PRIMARY, 0.25, 1)) endTorrent(p);
            else {
                int age = (int) (now - torrent.start);
                double range = master(p) ? 24 : 16;
                Vec3 from = ElementDamage.hand(p);
                Vec3 end = ElementDamage.end(p, range);
                Vec3 axis = end.m_82546_(from);
                double length = axis.m_82553_();
                // No damage in the first 6 ticks. After that the reach grows 0.9 per tick, also
                // capped by the beam length; a master's 24 blocks are reached at age 33.
                if (age >= 6 && length > 0.1) {
                    for (LivingEntity e : p.m_9236_().m_6443_(LivingEntity.class,
                            new net.minecraft.world.phys.AABB(from, end).m_82400_(3), candidate ->
                            Targeting.eligible(p, candidate) && p.m_142582_(candidate))) {
                        Vec3 offset = e.m_20191_().m_82399_().m_82546_(from);
                        // along is the projection onto the beam. Width grows from 0.45 at the hand
                        // to 2.25 at full range, and the test compares the perpendicular distance
                        // squared with it.
                        double along = offset.m_82526_(axis) / length;
                        double width = 0.45 + along / range * 1.8;
                        if (along < 0 || along > Math.min(length, (age - 6) * 0.9)
                                || offset.m_82546_(axis.m_82490_(along / length)).m_82556_() > width * width) continue;
                        // Near half gives 4 and the far half 3, multiplied by 1.5 for a master: 6
                        // or 4.5 for a master, 4 or 3 otherwise.
                        float damage = Math.min(master(p) ? 7f : 5f,
                                (along <= range * 0.5 ? 4 : 3) * (master(p) ? 1.5f : 1f));
                        if (ElementDamage.hit(p, torrent.cast, e, damage)) RealmIgnition.ignite(e, 3, p);
                    }
                }
                // The beam visual is sent only every third tick.
                if (r.tick % 3L == 0) ElementNetwork.send(p, 100, from, end.m_82546_(from),
                        master(p) ? 2 : 1, age, 5, (float) range);
            }
        }
        List<FireIgnition> list = patches.get(p.m_20148_());
        if (list != null) { list.removeIf(patch -> !patch.tick(p)); if (list.isEmpty()) patches.remove(p.m_20148_()); }
        InfernoRelease inferno = infernos.get(p.m_20148_());
        // Clearing ultimateUntil ends the ultimate window when the inferno finishes early.
        if (inferno != null && !inferno.tick(p)) { infernos.remove(p.m_20148_()); r.ultimateUntil = 0; }
        // This effect refreshes every 5 ticks with a 10-tick lifetime, so it stays continuous.
        if (r.tick % 5L == 0) ElementNetwork.send(p, 106, p.m_20182_(), Vec3.f_82478_, -1, 0, 10, 1f);
    }
    private void endFlight(ServerPlayer p) {
        // Does nothing unless the flight timer exists, so repeated calls from stop or handle are
        // harmless.
        TotemService.Runtime r = TotemService.runtime(p); if (r.times.remove("fireFlightUntil") == null) return;
        AbilityAudio.play(p, AbilityCue.BLAST_STOP); boosts.remove(p.m_20148_()); flares.remove(p.m_20148_());
        ElementNetwork.send(p, 110, p.m_20182_(), Vec3.f_82478_, -1, 0, 0, 0f);
        // Restores the saved gravity setting, also keeping it set when AirGravity.captureOwns
        // reports true.
        p.m_20242_(r.values.getOrDefault("fireFlightGravity", 0.0) > 0 || AirGravity.captureOwns(p));
        r.values.remove("fireFlightGravity"); r.values.remove("fireLean"); r.values.remove("fireHeading");
        r.values.remove("firePitch"); r.values.remove("fireAirborne"); r.times.remove("fireLaunchUntil"); r.times.remove("fireLaunchStart");
        p.getPersistentData().m_128473_("FireFlightOwned"); p.getPersistentData().m_128473_("FireFlightGravity"); p.f_19789_ = 0;
        // The two zero-lifetime sends clear the plume and flight visuals, and the 100-tick
        // mobility cooldown starts here.
        r.safeFallUntil = r.tick + 80; TotemService.cooldown(p, TotemType.FIRE, Action.MOBILITY, 100); ElementNetwork.send(p, 108, p.m_20182_(), Vec3.f_82478_, -1, 0, 0, 0f);
    }
    /**
     * Clears every per-player effect: charges, flight, wave, torrent, patches and inferno, then
     * the visuals.
     */
    @Override public void stop(ServerPlayer p) { TotemService.runtime(p); clearCharges(p); endFlight(p); waves.remove(p.m_20148_()); endTorrent(p); patches.remove(p.m_20148_()); infernos.remove(p.m_20148_()); ElementNetwork.clear(p); }
}
