/*
 * Runs the earth totem for server players: raising or lowering earth, loading and firing pebbles
 * or boulders, surfing on a slab, a timed root field that holds nearby living entities, a citadel
 * ultimate, and an earthen armor state mirrored into an attribute modifier. handle turns each
 * input into one ability and tick carries the ongoing ones forward each tick, while stop tears
 * everything down. Per-player state is split between two maps keyed by player UUID and
 * string-keyed entries in TotemService's runtime values and times, some of which, such as "jump"
 * and "sneak", are written by other code. The item's "EarthOffense" tag picks pebble mode (1) or
 * boulder mode (anything else).
 */
package dev.obrorio.totems.earth;

import dev.obrorio.totems.air.AirGravity;
import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.entity.BoulderEntity;
import dev.obrorio.totems.entity.EarthFormationEntity;
import dev.obrorio.totems.entity.PebbleEntity;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.progression.TotemProgress;
import dev.obrorio.totems.registry.ModEntities;
import dev.obrorio.totems.spirit.RealmClock;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.HitCooldowns;
import dev.obrorio.totems.state.InputPhase;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemController;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Instance state covers only armor and root fields; the static helpers read runtime data and
 * nearby entities, so other classes can call them without a controller.
 */
public final class EarthController implements TotemController {

    /**
     * A fixed modifier id lets syncArmor find and replace its own modifier instead of stacking a
     * new one on every call.
     */
    private static final UUID ARMOR_ATTRIBUTE = UUID.fromString("70c44ceb-3d0a-49b5-97c9-b987e5c62461");

    /**
     * origin is the targeted ground point lowered by 0.45; end is the runtime tick at which the
     * field expires; reapplied maps each caught entity's UUID to the tick when its effect and
     * damage are next due.
     */
    private record RootField(Vec3 origin, long end, Map<UUID, Long> reapplied) {
    }

    /**
     * An entry exists only while the player has mastered earth; tick creates it and removes it
     * again when mastery is lost.
     */
    private final Map<UUID, EarthenArmorState> armor = new HashMap<>();
    /**
     * A player has at most one field at a time, because SPECIAL refuses to cast while an entry is
     * present.
     */
    private final Map<UUID, RootField> roots = new HashMap<>();

    /**
     * Returns null when the player has no armor state, which syncArmor treats as zero armor.
     */
    public EarthenArmorState armor(ServerPlayer player) {
        return armor.get(player.m_20148_());
    }

    /**
     * The target amount is the state's armorPoints, or 0 without a state. When the existing
     * modifier already matches within 0.00001 nothing changes. Otherwise the old modifier is
     * removed and a new ADDITION modifier is added only for a positive amount. With no state, for
     * example, the amount is 0, so the modifier is removed and none is added.
     */
    public void syncArmor(ServerPlayer player) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22284_);
        if (attribute == null) return;
        EarthenArmorState state = armor(player);
        double amount = state == null ? 0 : state.armorPoints();
        AttributeModifier existing = attribute.m_22111_(ARMOR_ATTRIBUTE);
        if (existing != null && Math.abs(existing.m_22218_() - amount) < 0.00001) return;
        attribute.m_22120_(ARMOR_ATTRIBUTE);
        if (amount > 0) attribute.m_22118_(new AttributeModifier(ARMOR_ATTRIBUTE, "Earthen armor durability", amount, AttributeModifier.Operation.ADDITION));
    }

    @Override
    public void handle(ServerPlayer player, ItemStack stack, Action action, InputPhase phase) {
        TotemService.Runtime runtime = TotemService.runtime(player);
        switch (action) {
            case MODE -> {
                // Cancelling the hit cooldown and discarding loaded ammunition keeps pebbles or
                // boulders of the old mode from staying in the world after the switch. The tag
                // then flips 1 to 0, and any other value to 1.
                HitCooldowns.cancel(player);
                clearAmmunition(player);
                stack.m_41784_().m_128405_("EarthOffense", stack.m_41784_().m_128451_("EarthOffense") == 1 ? 0 : 1);
            }
            case PRIMARY -> {
                if (phase != InputPhase.PRESS) return;
                // Sneaking, or a positive "sneak" value in the runtime, switches PRIMARY from
                // raising to lowering.
                boolean lowering = player.m_6144_() || runtime.values.getOrDefault("sneak", 0.0) > 0;
                Optional<FormationService.RaiseTarget> raise = FormationService.target(player, FormationService.RAISE_RANGE);
                if (raise.isEmpty()) return;
                // Inside an active citadel both cost arguments drop: 10 instead of 20, and 40
                // instead of 60.
                boolean reduced = insideCitadel(player);
                if (lowering) {
                    LoweredEarth ledger = LoweredEarth.get(player.m_284548_());
                    // Lowering works on the block under the raise target's base.
                    BlockPos site = raise.get().base().m_7495_();
                    // canLower is checked first so that a refused site returns before anything is
                    // charged. The spend is handed to the ledger as a callback, so the ledger
                    // decides when the cost is paid.
                    if (!ledger.canLower(player.m_284548_(), site, EarthMasteryTuning.mastered(player))) return;
                    ledger.lower(player, site, EarthMasteryTuning.mastered(player), () ->
                            TotemService.spend(player, TotemType.EARTH, action,
                                    reduced ? 10 : 20,
                                    reduced ? 40 : 60));
                    return;
                }
                // The look vector is snapped to one horizontal axis. For look x 0.3 and z -0.8,
                // |x| < |z|, so directionX is 0 and directionZ is -1. Ties go to the z axis.
                Vec3 look = player.m_20154_();
                int directionX = Math.abs(look.f_82479_) > Math.abs(look.f_82481_) ? look.f_82479_ > 0 ? 1 : -1 : 0;
                int directionZ = directionX == 0 ? look.f_82481_ > 0 ? 1 : -1 : 0;
                List<FormationPlanner.Cell> tower = FormationService.raisePlan(
                        player.m_284548_(), raise.get(), false, directionX, directionZ, EarthMasteryTuning.mastered(player));
                // Unsafe columns are keyed by packed (x, 0, z), so every cell in an unsafe column
                // is dropped, whatever its height.
                Set<Long> unsafe = FormationService.unsafeColumns(player.m_284548_(), tower);
                tower = tower.stream().filter(candidate -> !unsafe.contains(
                        BlockPos.m_121882_(candidate.x(), 0, candidate.z()))).toList();
                // The cost is charged only once a non-empty tower remains, and a failed spend
                // stops the raise before anything spawns.
                if (tower.isEmpty() || !TotemService.spend(player, TotemType.EARTH, action,
                        reduced ? 10 : 20, reduced ? 40 : 60)) return;
                FormationService.spawn(player.m_284548_(), player.m_20148_(), tower, 0, raise.get().depth());
                // Falls are protected for 160 ticks after raising a tower.
                runtime.safeFallUntil = runtime.tick + 160;
            }
            case SECONDARY -> {
                if (phase != InputPhase.PRESS) return;
                // Ammunition needs a source material at the player's position. The raised form of
                // that block becomes the projectile material, and a soft source picks the softer
                // sound cues.
                Optional<BlockState> source = SurfaceMaterials.ammunitionSource(
                        player.m_9236_(), player.m_20183_());
                if (source.isEmpty()) return;
                Optional<BlockState> material = source.map(SurfaceMaterials::raised);
                boolean annealed = SurfaceMaterials.soft(source.get());
                if (stack.m_41784_().m_128451_("EarthOffense") == 1) {
                    // Only one volley can be loaded at a time: the cast refuses while any unfired
                    // pebble remains, or when HitCooldowns.begin returns null.
                    if (!pebbles(player).isEmpty() || HitCooldowns.begin(
                            player, TotemType.EARTH, action, 12, 0, 280) == null) return;
                    // Pebbles: 48 inside a citadel, 24 when mastered, otherwise 12.
                    int pebbleCount = insideCitadel(player) ? 48 : EarthMasteryTuning.mastered(player) ? 24 : 12;
                    int loaded = 0;
                    for (int index = 0; index < pebbleCount; index++) {
                        // Creation can return null, and only entities the level actually adds are
                        // counted, so the sound plays only if at least one pebble was loaded.
                        PebbleEntity pebble = ModEntities.PEBBLE.get().m_20615_(player.m_9236_());
                        if (pebble != null) {
                            pebble.configure(player, index);
                            pebble.material(material.get());
                            if (player.m_9236_().m_7967_(pebble)) loaded++;
                        }
                    }
                    if (loaded > 0) AbilityAudio.play(player, annealed
                            ? AbilityCue.PEBBLE_LOAD_SOFT
                            : AbilityCue.PEBBLE_LOAD);
                } else {
                    if (!boulders(player).isEmpty() || HitCooldowns.begin(
                            player, TotemType.EARTH, action, 25, 0, 280) == null) return;
                    // Boulders: 4 inside a citadel, 2 when mastered, otherwise 1.
                    int boulderCount = insideCitadel(player) ? 4 : EarthMasteryTuning.mastered(player) ? 2 : 1;
                    int loaded = 0;
                    for (int index = 0; index < boulderCount; index++) {
                        BoulderEntity boulder = ModEntities.BOULDER.get().m_20615_(player.m_9236_());
                        if (boulder != null) {
                            boulder.configure(player, index);
                            boulder.material(material.get());
                            if (player.m_9236_().m_7967_(boulder)) loaded++;
                        }
                    }
                    // The "boulder" flag marks that boulders are loaded. fireOffense removes it
                    // after the last shot, and tick removes it once none remain nearby.
                    runtime.values.put("boulder", 1.0);
                    if (loaded > 0) AbilityAudio.play(player, annealed
                            ? AbilityCue.BOULDER_LOAD_SOFT
                            : AbilityCue.BOULDER_LIFT);
                }
            }
            case MOBILITY -> {
                // Pressing MOBILITY again while surfing ends the surf instead of starting a new
                // one.
                if (phase == InputPhase.PRESS && runtime.times.containsKey("surfStart")) {
                    endSurf(player);
                    return;
                }
                if (phase != InputPhase.PRESS || !Targeting.grounded(player)
                        || !TotemService.travelSpend(player, TotemType.EARTH, action, 0, 0)) return;
                runtime.times.put("surfStart", runtime.tick);
                // The gravity baseline is saved under "surfGravity" before the player's m_20242_
                // flag is set to true, so endSurf can restore it.
                runtime.values.put("surfGravity", AirGravity.baseline(player) ? 1.0 : 0.0);
                player.m_20242_(true);
                runtime.times.put("surfRealmBirth", RealmClock.now(player.f_8924_));
                runtime.times.put("surfRealmRevision", RealmClock.revision(player.f_8924_));
                // The slab is spawned at the player's position and its entity id is stored under
                // "slab", so tick and endSurf can find it again. The mastered top height 0.513 is
                // the base 0.38 times the 1.35 scale.
                EarthFormationEntity slab = ModEntities.FORMATION.get().m_20615_(player.m_9236_());
                if (slab != null) {
                    slab.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    slab.configure(player.m_20148_(), 0, Integer.MAX_VALUE, 1);
                    slab.surfShape(EarthMasteryTuning.mastered(player) ? 1.35F : 1.0F, false);
                    slab.setTopHeight(EarthMasteryTuning.mastered(player) ? 0.513F : 0.38F);
                    BlockState material = player.m_9236_().m_8055_(player.m_20183_().m_7495_());
                    // The block under the player becomes the slab's look only when it carries the
                    // Targeting.NATURAL tag.
                    if (material.m_204336_(Targeting.NATURAL)) slab.surfMaterial(material);
                    player.m_9236_().m_7967_(slab);
                    runtime.values.put("slab", (double) slab.m_19879_());
                }
            }
            case SPECIAL -> {
                if (phase != InputPhase.PRESS || roots.containsKey(player.m_20148_())) return;
                // The field needs ground within 16, and it also needs a cast from
                // HitCooldowns.begin.
                Optional<BlockPos> ground = FormationService.ground(player, 16);
                if (ground.isEmpty() || HitCooldowns.begin(player, TotemType.EARTH, action, 30, 400, 240) == null) return;
                Vec3 origin = Vec3.m_82512_(ground.get()).m_82520_(0, -0.45, 0);
                // The field ends 240 ticks after the cast, the same length as the effect sent to
                // clients.
                roots.put(player.m_20148_(), new RootField(origin, runtime.tick + 240, new HashMap<>()));
                TotemNetwork.effect(player, 2, origin, Vec3.f_82478_, 240);
                // The field is applied at once, so targets are caught on the cast tick and do not
                // wait for the next tick.
                applyRoots(player);
                AbilityAudio.play(player, AbilityCue.LIVING_ROOTS, origin);
            }
            case ULTIMATE -> {
                // The ultimate is blocked while a previous ultimate window is still running, or
                // when earth is not mastered.
                if (phase != InputPhase.PRESS || runtime.ultimateUntil > runtime.tick
                        || !TotemService.mastered(player, TotemType.EARTH)) return;
                Optional<BlockPos> ground = Optional.of(player.m_20183_());
                // An empty fortress plan means the terrain is unsuitable. The player gets a
                // message and nothing is charged.
                Optional<List<FormationPlanner.Cell>> stronghold = FormationService.fortress(player, ground.get());
                if (stronghold.isEmpty()) {
                    player.m_5661_(Component.m_237113_("Citadel needs clear, supported terrain around you."), true);
                    return;
                }
                if (!TotemService.spend(player, TotemType.EARTH, action,
                        100, 2400)) return;
                List<FormationPlanner.Cell> cells = stronghold.get();
                // The center is the midpoint of the cells' bounding box, using integer division
                // that truncates toward zero. For example, x from 10 to 15 gives 12, and x from -5
                // to 4 gives 0.
                int centerX = (cells.stream().mapToInt(FormationPlanner.Cell::x).min().orElse(0)
                        + cells.stream().mapToInt(FormationPlanner.Cell::x).max().orElse(0)) / 2;
                int centerZ = (cells.stream().mapToInt(FormationPlanner.Cell::z).min().orElse(0)
                        + cells.stream().mapToInt(FormationPlanner.Cell::z).max().orElse(0)) / 2;
                BlockPos center = new BlockPos(centerX, ground.get().m_123342_(), centerZ);
                // The built count is used only to decide whether the citadel sound plays.
                int built = FormationService.spawn(player.m_284548_(), player.m_20148_(), cells, 4, 0);
                // The window lasts 240 ticks. The center coordinates stored below are what
                // insideCitadel measures against, and the earth ledger is suspended until the
                // window ends.
                runtime.ultimateUntil = runtime.tick + 240;
                CitadelShield.begin(player, runtime.ultimateUntil);
                runtime.values.put("ultimateReserve", 100.0);
                runtime.values.put("citadelY", (double) center.m_123342_());
                runtime.values.put("citadelX", (double) center.m_123341_());
                runtime.values.put("citadelZ", (double) center.m_123343_());
                runtime.ledger.suspend(TotemType.EARTH, runtime.ultimateUntil);
                if (built > 0) AbilityAudio.play(player, AbilityCue.CITADEL, Vec3.m_82512_(center));
            }
            default -> {}
        }
    }

    /**
     * True while the ultimate window is active and the player stands within 9.5 blocks of the
     * stored center on x and z, and from 1 below to 9 above the center's y. For a center at (100,
     * 64, 100), a player at (109.5, 70, 95) is inside, but at x 109.6 they are not.
     */
    public static boolean insideCitadel(ServerPlayer player) {
        TotemService.Runtime runtime = TotemService.runtime(player);
        return runtime.ultimateUntil > runtime.tick
                && runtime.values.containsKey("citadelX")
                && Math.abs(player.m_20185_() - runtime.values.get("citadelX")) <= 9.5
                && Math.abs(player.m_20189_() - runtime.values.get("citadelZ")) <= 9.5
                && player.m_20186_() >= runtime.values.getOrDefault(
                        "citadelY", player.m_20186_()) - 1
                && player.m_20186_() <= runtime.values.getOrDefault(
                        "citadelY", player.m_20186_()) + 9;
    }

    /**
     * Idle boulders are those owned by the player within 10 blocks of their box, not flying and
     * not removed. Sorting by index makes shots leave in loading order.
     */
    public static List<BoulderEntity> boulders(ServerPlayer player) {
        return player.m_9236_().m_6443_(BoulderEntity.class,
                player.m_20191_().m_82400_(10),
                found -> player.m_20148_().equals(found.owner)
                        && !found.flying() && !found.m_213877_()).stream()
                .sorted(Comparator.comparingInt(BoulderEntity::index)).toList();
    }

    /**
     * Pebble mode hands off to firePebbles. Boulder mode ignores volley requests (all = true) and
     * fires one boulder at most every 4 ticks.
     */
    public static void fireOffense(ServerPlayer player, boolean all) {
        ItemStack stack = EquipmentResolver.resolve(player);
        if (stack.m_41720_() instanceof TotemItem totem
                && totem.type == TotemType.EARTH
                && TotemItem.active(stack)
                && !player.m_5833_() && player.m_6084_()
                && !RootRestraints.frozen(player)) {
            if (stack.m_41784_().m_128451_("EarthOffense") == 1) {
                firePebbles(player, all);
                return;
            }
            if (all) return;
            TotemService.Runtime runtime = TotemService.runtime(player);
            if (runtime.tick < runtime.times.getOrDefault("boulderFire", Long.MIN_VALUE)) return;
            List<BoulderEntity> boulders = boulders(player);
            if (boulders.isEmpty()) return;
            runtime.times.put("boulderFire", runtime.tick + 4);
            // The lowest-index idle boulder is launched along the look direction.
            boulders.get(0).launch(player.m_20154_());
            // The size is that of the list taken before launching, so this branch handles the last
            // loaded boulder. SECONDARY goes on a 200-tick cooldown only if that boulder actually
            // took flight.
            if (boulders.size() == 1) {
                if (boulders.get(0).flying()) {
                    TotemService.cooldown(player, TotemType.EARTH, Action.SECONDARY, 200);
                    TotemService.sync(player);
                }
                runtime.values.remove("boulder");
            }
        }
    }

    /**
     * Records client input for an active, usable earth totem. The heartbeat tick and held-fire
     * flag feed auto-fire in tick, and a sprint that was not held on the previous call tries to
     * start a surf wave.
     */
    public static void controls(ServerPlayer player, boolean buttonHeld, boolean sprintHeld) {
        ItemStack stack = EquipmentResolver.resolve(player);
        if (!(stack.m_41720_() instanceof TotemItem totem) || totem.type != TotemType.EARTH
                || !TotemItem.active(stack) || !TotemProgress.get(player, TotemType.EARTH).canActivate()
                || !player.m_6084_() || player.m_5833_()
                || RootRestraints.frozen(player)) return;
        TotemService.Runtime runtime = TotemService.runtime(player);
        runtime.times.put("earthControlHeartbeat", runtime.tick);
        runtime.values.put("earthHeldFire", buttonHeld ? 1.0 : 0.0);
        boolean wasHeld = runtime.values.getOrDefault("surfSprintHeld", 0.0) > 0;
        runtime.values.put("surfSprintHeld", sprintHeld ? 1.0 : 0.0);
        if (sprintHeld && !wasHeld) SurfWaveCharges.tryStart(player);
    }

    /**
     * Same selection as boulders, but within 6 blocks and for pebbles.
     */
    public static List<PebbleEntity> pebbles(ServerPlayer player) {
        return player.m_9236_().m_6443_(PebbleEntity.class,
                player.m_20191_().m_82400_(6),
                found -> player.m_20148_().equals(found.owner)
                        && !found.flying() && !found.m_213877_()).stream()
                .sorted(Comparator.comparingInt(PebbleEntity::index)).toList();
    }

    /**
     * Requires pebble mode and allows at most one shot every 4 ticks. all launches every idle
     * pebble at once, otherwise only the lowest-index one.
     */
    public static void firePebbles(ServerPlayer player, boolean all) {
        ItemStack stack = EquipmentResolver.resolve(player);
        if (player.m_5833_() || !player.m_6084_() || RootRestraints.frozen(player)
                || !(stack.m_41720_() instanceof TotemItem totem)
                || totem.type != TotemType.EARTH
                || !TotemItem.active(stack)
                || stack.m_41784_().m_128451_("EarthOffense") != 1) return;
        TotemService.Runtime runtime = TotemService.runtime(player);
        if (runtime.tick < runtime.times.getOrDefault("pebbleFire", Long.MIN_VALUE)) return;
        List<PebbleEntity> pebbles = pebbles(player);
        if (pebbles.isEmpty()) return;
        runtime.times.put("pebbleFire", runtime.tick + 4);
        if (all) pebbles.forEach(pebble -> pebble.launch(player, true));
        else pebbles.get(0).launch(player, false);
        // The cooldown is charged only when something just took flight and a fresh query finds no
        // idle pebbles left, which means the volley is spent. SECONDARY then goes on a 60-tick
        // cooldown.
        if (pebbles.stream().anyMatch(PebbleEntity::flying)
                && pebbles(player).isEmpty()) {
            TotemService.cooldown(player, TotemType.EARTH, Action.SECONDARY, 60);
            TotemService.sync(player);
        }
    }

    /**
     * Discards every idle owned pebble and boulder and clears the "boulder" flag. Pebbles and
     * boulders already in flight are not touched.
     */
    private void clearAmmunition(ServerPlayer player) {
        pebbles(player).forEach(Entity::m_146870_);
        List<BoulderEntity> boulders = boulders(player);
        if (!boulders.isEmpty()) boulders.forEach(Entity::m_146870_);
        TotemService.runtime(player).values.remove("boulder");
    }

    /**
     * The MOBILITY cooldown of 120 and the 60-tick fall protection apply only when a surf was
     * actually running. Calling this without a surf, as stop does, charges nothing.
     */
    private void endSurf(ServerPlayer player) {
        TotemService.Runtime runtime = TotemService.runtime(player);
        if (runtime.times.remove("surfStart") != null) {
            TotemService.cooldown(player, TotemType.EARTH, Action.MOBILITY, 120);
            runtime.safeFallUntil = runtime.tick + 60;
        }
        runtime.times.remove("surfWaveStart");
        // The saved baseline, or an AirGravity capture, decides the restored flag. Without a saved
        // value the flag is left as it is.
        Double gravitySaved = runtime.values.remove("surfGravity");
        if (gravitySaved != null) player.m_20242_(
                gravitySaved > 0 || AirGravity.captureOwns(player));
        runtime.values.remove("surfSprintHeld");
        Double slabId = runtime.values.remove("slab");
        // The slab is found by its stored entity id and discarded, and is skipped if it is already
        // gone.
        if (slabId != null && player.m_9236_().m_6815_(slabId.intValue()) instanceof EarthFormationEntity slab) slab.m_146870_();
    }

    @Override
    public void tick(ServerPlayer player, ItemStack stack) {
        TotemService.Runtime runtime = TotemService.runtime(player);
        // Mastered players keep firing while the button is held, but only if a controls heartbeat
        // arrived within the last 10 ticks. With a heartbeat at tick 100, tick 110 fires and tick
        // 111 does not, which stops firing when input reports stop.
        if (EarthMasteryTuning.mastered(player)
                && runtime.values.getOrDefault("earthHeldFire", 0.0) > 0
                && runtime.tick - runtime.times.getOrDefault(
                        "earthControlHeartbeat", -100L) <= 10) {
            fireOffense(player, false);
        }
        // "citadelRecovery" holds the last tick recovered, so cooldowns recover by 1 at most once
        // per runtime tick even if tick runs twice in it.
        if (insideCitadel(player)
                && runtime.times.getOrDefault("citadelRecovery",
                        Long.MIN_VALUE) != runtime.tick) {
            runtime.times.put("citadelRecovery", runtime.tick);
            runtime.ledger.recoverAbilityCooldowns(
                    TotemType.EARTH, runtime.tick, 1);
        }
        if (TotemService.mastered(player, TotemType.EARTH)) {
            armor.computeIfAbsent(player.m_20148_(), key -> new EarthenArmorState())
                    .tick(Targeting.grounded(player), runtime.tick);
        } else {
            armor.remove(player.m_20148_());
        }
        syncArmor(player);
        // Every 5 ticks the client gets the armor's damage fraction and shield divided by 16. The
        // state exists here because the same mastery check just created it.
        if (TotemService.mastered(player, TotemType.EARTH) && runtime.tick % 5 == 0) {
            TotemNetwork.effect(player, 3, player.m_20182_(),
                    new Vec3(armor(player).damageFraction(),
                            armor(player).shield() / 16.0, 1), 20);
        }
        // Clears a stale "boulder" flag once no idle boulders remain, for example after they were
        // fired or removed.
        if (runtime.values.containsKey("boulder") && boulders(player).isEmpty()) {
            runtime.values.remove("boulder");
        }
        if (runtime.times.containsKey("surfStart")) {
            // Surfing costs upkeep every tick. When upkeep fails the surf ends, and the rest of
            // the tick, including roots, is skipped.
            if (!TotemService.travelUpkeep(player, TotemType.EARTH, Action.MOBILITY, 0.25, 1)) {
                endSurf(player);
                return;
            }
            // A fresh jump press ends the surf and leaps forward off the slab.
            boolean jump = runtime.values.getOrDefault("jump", 0.0) > 0;
            // "surfJumpHeld" keeps the previous jump state, so only the tick a jump starts
            // triggers the leap.
            boolean jumpWasHeld = runtime.values.getOrDefault("surfJumpHeld", 0.0) > 0;
            runtime.values.put("surfJumpHeld", jump ? 1.0 : 0.0);
            if (jump && !jumpWasHeld) {
                Vec3 look = player.m_20154_();
                double yaw = Math.toRadians(player.m_146908_());
                // Horizontal forward from yaw: yaw 0 gives (0, 0, 1), and yaw 90 gives (-1, 0, 0).
                Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
                endSurf(player);
                // The leap adds 1.25 forward and 0.72 upward, plus up to 0.25 more when looking
                // up. The surf ends first so its cleanup does not undo this motion.
                player.m_20256_(forward.m_82490_(1.25).m_82520_(
                        0, 0.72 + Math.max(0, look.f_82480_) * 0.25, 0));
                player.f_19864_ = true;
                runtime.safeFallUntil = runtime.tick + 160;
                return;
            }
            boolean hypergrowth = EarthMasteryTuning.mastered(player);
            // Without a recorded wave start the default is so far in the past that the age is huge
            // and the wave counts as inactive.
            long waveAge = runtime.tick - runtime.times.getOrDefault(
                    "surfWaveStart", -4_611_686_018_427_387_904L);
            boolean waveActive = hypergrowth && SurfWaveMotion.active(waveAge);
            if (!waveActive) runtime.times.remove("surfWaveStart");
            double scale = hypergrowth ? 1.35 : 1;
            double stableTop = 0.38 * scale;
            // The top height rises from stableTop toward 3 in proportion to the wave height over
            // 3. With scale 1 and height 1.5, that gives 0.38 + 2.62 × 0.5 = 1.69.
            double targetTop = stableTop + (3 - stableTop)
                    * SurfWaveMotion.height(waveAge) / 3;
            double yaw = Math.toRadians(player.m_146908_());
            // Surf speed per tick is 0.825 when mastered, otherwise 0.55.
            Vec3 flatVelocity = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw))
                    .m_82490_(hypergrowth ? 0.825 : 0.55);
            // The support surface is probed one step ahead, where the player is about to be.
            var height = Targeting.surfHeight(player, player.m_20182_().m_82549_(flatVelocity));
            player.m_20242_(height.isPresent()
                    || runtime.values.getOrDefault("surfGravity", 0.0) > 0
                    || AirGravity.captureOwns(player));
            // With support, vertical speed moves toward the surface plus targetTop, limited to
            // ±0.25. At surface 64, top 0.38 and player y 64.0, the desired 0.38 is cut to 0.25.
            // Without support the player falls at least 0.08 per tick.
            double velocityY = height.isPresent() ? Math.max(-0.25, Math.min(0.25,
                    height.getAsDouble() + targetTop - player.m_20186_()))
                    : Math.min(-0.08, player.m_20184_().f_82480_);
            AABB body = player.m_20191_();
            AABB leading = body.m_82383_(flatVelocity);
            // When the surface ahead is more than 0.05 above the player, the player is lifted by
            // stepUp only if neither the current box nor the box one step ahead, both raised by
            // stepUp, hits blocks or other entities.
            if (height.isPresent() && height.getAsDouble() > player.m_20186_() + 0.05) {
                double stepUp = height.getAsDouble() + targetTop - player.m_20186_();
                boolean clearForward = !player.m_9236_().m_186434_(player, body.m_82363_(0, stepUp, 0)).iterator().hasNext()
                        && !player.m_9236_().m_186434_(player, leading.m_82386_(0, stepUp, 0)).iterator().hasNext()
                        && player.m_9236_().m_183134_(player,
                                body.m_82363_(0, stepUp, 0).m_82406_(0.001)).isEmpty()
                        && player.m_9236_().m_183134_(player,
                                leading.m_82386_(0, stepUp, 0).m_82406_(0.001)).isEmpty();
                if (clearForward) {
                    // The rise goes through the player's connection, with position and rotation
                    // kept apart from y, and vertical speed is zeroed so the lift is not applied
                    // twice.
                    player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_() + stepUp,
                            player.m_20189_(), player.m_146908_(), player.m_146909_());
                    velocityY = 0;
                } else {
                    // When the step is blocked, support under the current position is used
                    // instead, and only downward motion of up to 0.4 is allowed.
                    var current = Targeting.surfHeight(player, player.m_20182_());
                    velocityY = current.isPresent() ? Math.max(-0.4, Math.min(0,
                            current.getAsDouble() + targetTop - player.m_20186_()))
                            : Math.min(-0.08, player.m_20184_().f_82480_);
                }
            }
            Targeting.push(player, flatVelocity.m_82520_(0, velocityY, 0));
            Double slabId = runtime.values.get("slab");
            if (slabId != null && player.m_9236_().m_6815_(slabId.intValue()) instanceof EarthFormationEntity slab) {
                // The slab's visible top is the gap between the player's next y and the surface,
                // kept between 0.05 and targetTop. Without support it is stableTop.
                double supportedTop = height.isPresent()
                        ? Math.max(0.05, Math.min(targetTop,
                                player.m_20186_() + player.m_20184_().f_82480_
                                        - height.getAsDouble()))
                        : stableTop;
                slab.surfShape((float) scale, waveActive);
                slab.setTopHeight((float) supportedTop);
                // Rest the slab on the support surface, or just under the player while unsupported.
                slab.m_6034_(player.m_20185_(), height.isPresent()
                        ? height.getAsDouble() : player.m_20186_() - supportedTop,
                        player.m_20189_());
                if (height.isPresent()) {
                    BlockState material = Targeting.surfMaterial(player,
                            player.m_20182_().m_82549_(flatVelocity), height.getAsDouble());
                    // Material under the probed position restyles the slab when one is found.
                    if (material != null) slab.surfMaterial(material);
                }
            }
            if (waveActive) EarthWaveMotion.hit(player, flatVelocity);
            // Living bodies touching the slab are nudged aside horizontally.
            for (LivingEntity entity : player.m_9236_().m_6443_(LivingEntity.class,
                    player.m_20191_().m_82377_(0.65, 0.1, 0.65),
                    candidate -> candidate != player && candidate.m_6084_() && !candidate.m_5833_())) {
                // Entities are pushed horizontally away from the player with speed 0.12. An entity
                // at the exact same spot is pushed along +x instead, to avoid normalizing a zero
                // vector.
                Vec3 away = entity.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
                if (away.m_82556_() < 0.001) away = new Vec3(1, 0, 0);
                away = away.m_82541_().m_82490_(0.12);
                entity.m_5997_(away.f_82479_, 0, away.f_82481_);
                entity.f_19864_ = true;
            }
            if (runtime.tick % 5 == 0) {
                TotemNetwork.effect(player, 1, player.m_20182_(), player.m_20154_(), 8);
            }
            // Each surfing tick refreshes fall protection for 60 ticks, so it runs out 60 ticks
            // after the surf ends.
            runtime.safeFallUntil = runtime.tick + 60;
        }
        applyRoots(player);
    }

    /**
     * Runs only the root field part of tick.
     */
    public void tickRoots(ServerPlayer player) { applyRoots(player); }

    /**
     * Expires the field on its end tick and releases its restraints; otherwise it works through
     * living entities near the origin that pass Targeting.eligible and the player's m_142582_
     * check.
     */
    private void applyRoots(ServerPlayer player) {
        TotemService.Runtime runtime = TotemService.runtime(player);
        RootField field = roots.get(player.m_20148_());
        if (field == null) return;
        if (runtime.tick >= field.end) {
            roots.remove(player.m_20148_());
            RootRestraints.release(player.m_20148_());
            return;
        }
        for (LivingEntity entity : player.m_9236_().m_6443_(LivingEntity.class,
                new AABB(field.origin, field.origin).m_82377_(6, 2, 6),
                candidate -> Targeting.eligible(player, candidate)
                        && player.m_142582_(candidate))) {
            // The query box is square, so targets are then limited to a circle of radius 6 and
            // within 2 vertically. A target at offset (5, 5) gives 50 > 36 and is skipped.
            double horizontal = (entity.m_20185_() - field.origin.f_82479_) * (entity.m_20185_() - field.origin.f_82479_)
                    + (entity.m_20189_() - field.origin.f_82481_) * (entity.m_20189_() - field.origin.f_82481_);
            if (horizontal > 36 || Math.abs(entity.m_20186_() - field.origin.f_82480_) > 2) continue;
            // Without an active cast from HitCooldowns the target is left alone, and each hold is
            // confirmed against that cast.
            HitCooldowns.Cast cast = HitCooldowns.get(
                    player, TotemType.EARTH, Action.SPECIAL);
            if (cast == null) continue;
            // The flag passed to the hold is true for targets whose m_21233_ is below 100.
            RootRestraints.hold(entity, player.m_20148_(), entity.m_21233_() < 100);
            HitCooldowns.confirm(player, cast);
            // Restraint state is sent every 5 ticks, and also whenever the target is due for
            // reapplication.
            if (runtime.tick % 5 == 0
                    || runtime.tick >= field.reapplied.getOrDefault(entity.m_20148_(), 0L)) {
                RootRestraints.sync(player, entity);
            }
            // When due, a 25-tick effect at amplifier 4 is applied and the next one is set 20
            // ticks later, so effects overlap and never lapse. The first pass is due at once,
            // because an unseen target defaults to tick 0. Only mastered players also deal 3
            // damage.
            if (runtime.tick >= field.reapplied.getOrDefault(entity.m_20148_(), 0L)) {
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                        25, 4, false, false));
                field.reapplied.put(entity.m_20148_(), runtime.tick + 20);
                boolean mastered = EarthMasteryTuning.mastered(player);
                if (mastered) HitCooldowns.damage(player, cast, entity, 3);
                TotemNetwork.effect(player, 4, entity.m_20182_(),
                        new Vec3(entity.m_19879_(), entity.m_21233_() < 100 ? 1 : 0,
                                mastered ? 1 : 0), 25);
            }
        }
        // Formations within 6 of the origin are extended on every field tick, even when no target
        // was caught.
        FormationService.extendTouched(player, new AABB(field.origin, field.origin).m_82400_(6));
    }

    @Override
    public void stop(ServerPlayer player) {
        CitadelShield.clear(player);
        endSurf(player);
        clearAmmunition(player);
        armor.remove(player.m_20148_());
        syncArmor(player);
        roots.remove(player.m_20148_());
        RootRestraints.release(player.m_20148_());
    }
}
