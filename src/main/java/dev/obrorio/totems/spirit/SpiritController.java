/*
 * Runs the spirit totem's three aspects (wolf, eagle and squid) on the server. handle turns one
 * input into a strike, an area ability, a movement mode, a special or an ultimate, and tick
 * carries those effects forward until their deadlines pass. Deadlines are absolute runtime.tick
 * values kept in the shared TotemService runtime's times map. Per-caster state such as hit sets,
 * flight motion, howls, grasps and ink veils lives in UUID-keyed maps on the controller instance.
 * steer records client input that tick's movement code reads and triggers the wolf leap and eagle
 * spiral, while stop, cancelAttacks, endMovement and the dimension-travel listener tear state
 * down.
 */
package dev.obrorio.totems.spirit;

import dev.obrorio.totems.air.AirGravity;
import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.earth.RootRestraints;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.progression.MasteryCharges;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.Aspect;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.HitCooldowns;
import dev.obrorio.totems.state.InputPhase;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemController;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;
import dev.obrorio.totems.water.WaterEnvelop;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * The annotation registers the static traveling listener with Forge; that listener reaches the
 * instance maps by looking up the SPIRIT entry in TotemService.CONTROLLERS.
 */
@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class SpiritController implements TotemController {

    /**
     * Mastery scales many numbers below: damage, radii, durations, charge handling and whether a
     * grasp is launched.
     */
    private static boolean mastered(ServerPlayer player) {
        return TotemService.mastered(player, TotemType.SPIRIT);
    }

    /**
     * Fixed modifier id, so speed can find, compare and replace the one modifier this class adds
     * instead of stacking a new one on each call.
     */
    private static final UUID SPEED = UUID.fromString("ec491c08-e0aa-4af9-9b39-c463f953f670");
    /**
     * Entities already hit by the current eagle dive, keyed by caster, so each victim takes dive
     * damage once per dive.
     */
    private final Map<UUID, Set<UUID>> diveHits = new HashMap<>();
    /**
     * Eagle flight motion per caster; created at movement start or lazily in tick, replaced when
     * steer starts a spiral, and removed by endMovement.
     */
    private final Map<UUID, SpiritFlightMotion.State> flights = new HashMap<>();
    /**
     * Victims of the current spiral, reset by each spiral in steer so every spiral can hit a
     * target once.
     */
    private final Map<UUID, Set<UUID>> spiralHits = new HashMap<>();
    /**
     * Victims of the current wolf rush leap, reset by each leap in steer.
     */
    private final Map<UUID, Set<UUID>> leapHits = new HashMap<>();
    /**
     * start is the runtime tick that drives the growing wave radius, expiry is level game time
     * written into ally marks, and birth and revision are RealmClock values that tick passes to
     * tainted to drop the howl.
     */
    private record Howl(Vec3 origin, long start, long expiry, long birth, long revision) {}

    /**
     * Active howl waves per caster; tick removes an entry once it is 24 ticks old.
     */
    private final Map<UUID, Howl> howls = new HashMap<>();
    /**
     * Caster position at the previous spiral tick, so spiralDamage can sweep the whole path
     * covered since then.
     */
    private final Map<UUID, Vec3> spiralOrigins = new HashMap<>();
    /**
     * Enemies tagged by wolf sense while huntUntil runs; wolf primary strikes on them add one
     * point of base damage.
     */
    private final Map<UUID, Set<UUID>> hunts = new HashMap<>();
    /**
     * Victims of the current squid lash, so a target crossed by both arms or on several ticks is
     * struck once per lash.
     */
    private final Map<UUID, Set<UUID>> lashHits = new HashMap<>();
    private final Map<UUID, Grasp> grasps = new HashMap<>();
    /**
     * victim is the id used for lookups, and target is the reference used to restore the target
     * even when the id no longer resolves. gravity holds the target's m_20068_ value at capture so
     * release can put it back. anchor is the last goal point, which GraspMotion.carry compares
     * with the new goal.
     */
    private record Grasp(UUID victim, LivingEntity target, long ends, boolean gravity, Vec3 anchor) {}
    /**
     * ends is the runtime tick at which tick drops the veil; victims are the entities the veil
     * struck.
     */
    private record Ink(Vec3 origin, long ends, Set<UUID> victims) {}
    private final Map<UUID, Ink> inks = new HashMap<>();

    /**
     * Sends effect 53 at height above the caster, passing spread and speed as the outer components
     * of the vector argument.
     */
    private static void inkParticles(ServerPlayer player, int count, double height, double spread, double speed) {
        TotemNetwork.effect(player, 53, player.m_20182_().m_82520_(0, height, 0), new Vec3(spread, .5, speed), count);
    }

    /**
     * The passive (movement) aspect is simply the item's aspect, so attacks and movement follow
     * the same selection.
     */
    public Aspect passive(ServerPlayer player, ItemStack stack) { return TotemItem.aspect(stack); }

    public void selectMovement(ServerPlayer player, ItemStack stack, Aspect aspect) {}

    /**
     * Searches the inflated bounding box and then keeps entities that Targeting allows and whose
     * m_20280_ value is within radius squared, which trims the box corners to a sphere. When
     * visible is set, the m_142582_ check must also pass.
     */
    private static List<LivingEntity> targets(ServerPlayer player, double radius, boolean visible) {
        return player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(radius),
            candidate -> Targeting.eligible(player, candidate) && candidate.m_20280_(player) <= radius*radius && (!visible || player.m_142582_(candidate)));
    }

    // Direct techniques strike the nearest entity in their forward area.
    private static List<LivingEntity> aimed(ServerPlayer player, double radius, double dot) {
        // Keeps candidates where the dot product of the normalized offset between the two
        // m_146892_ points with the aim vector exceeds dot, then sorts by distance so index 0 is
        // nearest. Example: dot .35 admits a cone of about 69.5 degrees half-angle, and .7 about
        // 45.6 degrees.
        return targets(player, radius, true).stream()
            .filter(candidate -> candidate.m_146892_().m_82546_(player.m_146892_()).m_82541_().m_82526_(player.m_20154_()) > dot)
            .sorted(Comparator.comparingDouble(candidate -> candidate.m_20280_(player))).toList();
    }

    /**
     * Handles one input. runtime holds the timers that tick reads, and aspect is read from the
     * stack on every call, so changing aspect affects the next ability at once.
     */
    @Override
    public void handle(ServerPlayer player, ItemStack stack, Action action, InputPhase phase) {
        TotemService.Runtime runtime = TotemService.runtime(player);
        Aspect aspect = TotemItem.aspect(stack);
        // Only MOBILITY gets past this point for phases other than PRESS, and its branch then
        // returns for those as well.
        if (phase != InputPhase.PRESS && action != Action.MOBILITY) return;
        switch (action) {
            case PRIMARY -> {
                // A null from HitCooldowns.begin blocks the strike before any swing or sound. The
                // last argument is 1 for wolf and 24 otherwise; 24 is also the lash length that
                // tick enforces.
                if (HitCooldowns.begin(player, TotemType.SPIRIT, action, 12, 40, aspect == Aspect.WOLF ? 1 : 24) == null) return;
                player.m_21011_(InteractionHand.MAIN_HAND, true);
                AbilityAudio.play(player, switch (aspect) {
                    case WOLF -> AbilityCue.CLAW_STRIKE;
                    case EAGLE -> AbilityCue.TALON_STRIKE;
                    case SQUID -> AbilityCue.TENTACLE_LASH;
                });
                // The squid lash is a sweep over time: lashStart and a fresh hit set begin it,
                // lashDamage hits at once, and tick calls lashDamage again every tick until 24
                // ticks have passed.
                if (aspect == Aspect.SQUID) {
                    runtime.times.put("lashStart", runtime.tick);
                    lashHits.put(player.m_20148_(), new HashSet<>());
                    projection(player, aspect, 0, 24);
                    lashDamage(player);
                    return;
                }
                float damage = switch (aspect) { case WOLF -> 8; case EAGLE -> 9; case SQUID -> 8; };
                // Reach is 4 blocks, or 7 for an eagle failing m_20096_, inside the .35 cone; only
                // the nearest candidate is struck.
                var found = aimed(player, aspect == Aspect.SQUID ? 8 : aspect == Aspect.EAGLE && !player.m_20096_() ? 7 : 4, .35);
                Set<UUID> struck = new HashSet<>();
                if (!found.isEmpty()) {
                    LivingEntity target = found.get(0);
                    // Damage is (base + hunt bonus) times mastery. Example: a mastered wolf
                    // hitting a hunted enemy while huntUntil runs deals 1.6 × (8 + 1) = 14.4, and
                    // an unmastered eagle deals 9.
                    if (strike(player, target, (mastered(player)?1.6F:1) * (damage + (aspect == Aspect.WOLF && runtime.times.getOrDefault("huntUntil", 0L) > runtime.tick && hunts.getOrDefault(player.m_20148_(),Set.of()).contains(target.m_20148_())?1:0)))) {
                        struck.add(target.m_20148_());
                        // Knockback applies only when strike reports a hit; the direction
                        // arguments are caster minus target, as in the other knockback calls here.
                        target.m_147240_(aspect == Aspect.SQUID ? .35 : .65, player.m_20185_()-target.m_20185_(), player.m_20189_()-target.m_20189_());
                    }
                }
                // The wolf lunges along the aim vector at .38 scale, keeping its current second
                // velocity component or .04 if that is larger. The lunge is skipped while a
                // movement mode runs, because tick's rush push is active then.
                if (aspect == Aspect.WOLF && !runtime.times.containsKey("movementStart")) {
                    Vec3 aim = player.m_20154_();
                    Targeting.push(player, new Vec3(aim.f_82479_*.38, Math.max(player.m_20184_().f_82480_,.04), aim.f_82481_*.38));
                }
                // An airborne eagle primary becomes a 12-tick dive. Seeding diveHits with this
                // strike's set stops tick's dive from hitting the same target again.
                if (aspect == Aspect.EAGLE && !player.m_20096_()) {
                    runtime.times.put("diveUntil", runtime.tick+12);
                    diveHits.put(player.m_20148_(), struck);
                }
                // The projection carries the nearest candidate's id, even when strike failed, and
                // 0 when there was none.
                projection(player, aspect, 0, 24, found.isEmpty() ? null : found.get(0));
            }
            case SECONDARY -> {
                // Each aspect refuses to recast while its effect lasts: wolf during howlUntil,
                // eagle during buffetUntil, and squid while its ink entry exists.
                if (aspect == Aspect.WOLF && runtime.times.getOrDefault("howlUntil", 0L) > runtime.tick
                    || aspect == Aspect.EAGLE && runtime.times.getOrDefault("buffetUntil", 0L) > runtime.tick
                    || aspect == Aspect.SQUID && inks.containsKey(player.m_20148_())) return;
                if (aspect == Aspect.WOLF) {
                    // The wolf pays through TotemService.spend and the others through
                    // HitCooldowns.begin; a failure of either aborts before any effect.
                    if (!TotemService.spend(player, TotemType.SPIRIT, action, 25, 164)) return;
                } else if (HitCooldowns.begin(player, TotemType.SPIRIT, action, 25, 160, aspect == Aspect.EAGLE ? 45 : 32) == null) return;
                switch (aspect) {
                    case WOLF -> {
                        AbilityAudio.play(player, AbilityCue.HOWL);
                        // howlUntil (160 ticks) drives the speed bonus and blocks recast;
                        // howlCooldownUntil and masterHowlUntil last 80 ticks.
                        runtime.times.put("howlUntil", runtime.tick+160); runtime.times.put("howlCooldownUntil", runtime.tick+80);
                        if (mastered(player)) runtime.times.put("masterHowlUntil", runtime.tick+80);
                        // The howl halves the current PRIMARY and SPECIAL cooldowns for an
                        // immediate payoff.
                        for (Action skill : new Action[]{Action.PRIMARY, Action.SPECIAL}) runtime.ledger.halveCooldown(TotemType.SPIRIT, skill, runtime.tick);
                        // expiry uses the level's m_46467_ rather than runtime.tick because it is
                        // written into other entities' persistent data.
                        howls.put(player.m_20148_(), new Howl(player.m_20182_(), runtime.tick, player.m_9236_().m_46467_()+80, RealmClock.now(player.f_8924_), RealmClock.revision(player.f_8924_)));
                        // Halves the remaining rushLeap readiness, measured against the m_46467_
                        // of the server's Level.f_46428_ level, rounding up. Example: ready 41
                        // ticks ahead becomes clock + (41 + 1) / 2 = clock + 21. A value already
                        // reached is left alone.
                        long ready = player.getPersistentData().m_128454_("TotemHitReady:rushLeap");
                        long clock = player.f_8924_.m_129880_(Level.f_46428_).m_46467_();
                        if (ready > clock) player.getPersistentData().m_128356_("TotemHitReady:rushLeap", clock + (ready-clock+1)/2);
                        // Mastered charges for rushLeap are halved as well, so both the cooldown
                        // and charge paths benefit.
                        MasteryCharges.halve(player, "rushLeap");
                        TotemNetwork.effect(player, 32, player.m_20182_(), Vec3.f_82478_, 24);
                        TotemNetwork.effect(player, 47, player.m_20182_(), Vec3.f_82478_, 160);
                    }
                    // The buffet fires now and again every 20 ticks from tick while buffetUntil
                    // (45 ticks) lasts, which gives three pulses at 0, 20 and 40.
                    case EAGLE -> { runtime.times.put("buffetUntil", runtime.tick+45); runtime.times.put("buffetNext", runtime.tick+20); buffet(player); }
                    case SQUID -> {
                        AbilityAudio.play(player, AbilityCue.INK_VEIL);
                        Set<UUID> victims = new HashSet<>();
                        // The ink veil covers 5 blocks, or 10 when mastered, and affects visible
                        // targets only. Targets that RealmDelayedDamage denies are neither struck
                        // nor recorded as victims.
                        for (LivingEntity target : targets(player, mastered(player)?10:5, true)) {
                            if (RealmDelayedDamage.denied(target, player)) continue; victims.add(target.m_20148_());
                            strike(player, target, 4, Action.SECONDARY);
                            boolean blinded = target.m_147207_(new MobEffectInstance(MobEffects.f_19610_, mastered(player)?240:120, 9, false, true), player);
                            // The cast is confirmed if the first effect lands or the target is a
                            // Mob. Mobs also lose their m_6710_ target and stop navigating, and
                            // TotemInkUntil stores the end of the window in level game time so
                            // tick keeps pacifying them.
                            if (blinded || target instanceof Mob) {
                                if (target instanceof Mob mob) { mob.m_6710_(null); mob.m_21573_().m_26573_(); }
                                HitCooldowns.confirm(player, HitCooldowns.get(player, TotemType.SPIRIT, action));
                                target.getPersistentData().m_128356_("TotemInkUntil", player.m_9236_().m_46467_()+(mastered(player)?240:120));
                            }
                            // The second effect confirms the cast on its own, so a target that
                            // resists the first still counts.
                            if (target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, mastered(player)?240:120, 2, false, true), player))
                                HitCooldowns.confirm(player, HitCooldowns.get(player, TotemType.SPIRIT, action));
                        }
                        // The veil lasts 120 runtime ticks, or 240 when mastered; its victim set
                        // lets tick keep disrupting the same mobs.
                        inks.put(player.m_20148_(), new Ink(player.m_20182_(), runtime.tick + (mastered(player)?240:120), victims));
                        inkParticles(player, 100, 1, mastered(player)?3.6:1.8, .08);
                    }
                }
                projection(player, aspect, 1, aspect == Aspect.EAGLE ? 45 : 32);
            }
            case MOBILITY -> {
                // Movement follows the passive aspect. tick compares it with movementAspect and
                // ends the mode if the aspect changes.
                Aspect move = passive(player, stack);
                if (phase == InputPhase.RELEASE) return; if (phase != InputPhase.PRESS) return;
                // A second press while a mode runs toggles movement off instead of paying again.
                if (runtime.times.containsKey("movementStart")) { endMovement(player); return; }
                // Squid travel costs 18 and the others 10; on failure nothing has been recorded
                // yet.
                if (!TotemService.travelSpend(player, TotemType.SPIRIT, action, move==Aspect.SQUID?18:10, 0)) return;
                runtime.times.put("movementStart", runtime.tick);
                // Records the ground tick and height; the wolf jump in tick measures how far the
                // player has risen above rushGroundY.
                if (SpiritRushMotion.supported(player)) { runtime.times.put("rushGround", runtime.tick); runtime.values.put("rushGroundY", player.m_20186_()); }
                // The ordinal is stored as a double because runtime.values holds only doubles;
                // tick reads it back with intValue.
                runtime.values.put("movementAspect", (double) move.ordinal());
                if (move == Aspect.EAGLE) flights.put(player.m_20148_(), SpiritFlightMotion.start(player.m_20154_()));
                projection(player, move, 2, 16);
            }
            case SPECIAL -> {
                // Wolf and eagle sense can't recast while senseUntil runs. For squid a press with
                // a grasp held releases it at no cost.
                if (aspect != Aspect.SQUID && runtime.times.getOrDefault("senseUntil", 0L) > runtime.tick) return;
                if (aspect == Aspect.SQUID && hasGrasp(player)) { releaseGrasp(player, false); return; }
                if (aspect == Aspect.SQUID) { if (HitCooldowns.begin(player, TotemType.SPIRIT, action, 20, 240, 40) == null) return; }
                else if (!TotemService.spend(player, TotemType.SPIRIT, action, 20, 240)) return;
                if (aspect == Aspect.SQUID) {
                    // The grasp uses a narrower cone (dot .7) with a reach of 7 blocks, or 14 when
                    // mastered.
                    var found = aimed(player, mastered(player) ? 14 : 7, .7);
                    if (!found.isEmpty()) {
                        // Targets that are denied, held by WaterEnvelop or marked
                        // AirCaptureRestore are refused.
                        LivingEntity target = found.get(0); if (RealmDelayedDamage.denied(target, player) || WaterEnvelop.owns(target) || target.getPersistentData().m_128441_("AirCaptureRestore")) return;
                        // One victim can't be held by two casters at once.
                        if (grasps.entrySet().stream().anyMatch(entry -> !entry.getKey().equals(player.m_20148_()) && entry.getValue().victim.equals(target.m_20148_()))) return;
                        // releaseGrasp clears any earlier grasp by this caster before the new
                        // record replaces it.
                        strike(player, target, 4, Action.SPECIAL); releaseGrasp(player, false);
                        // The grasp ends field is 100 runtime ticks ahead. The anchor is the
                        // GraspMotion point lowered by half the target's m_20206_ value.
                        grasps.put(player.m_20148_(), new Grasp(target.m_20148_(), target, runtime.tick+100, target.m_20068_(), GraspMotion.anchor(player.m_146892_(), player.m_20154_()).m_82520_(0, -target.m_20206_()*.5, 0)));
                        // The held cast's until is pushed 100 ticks ahead; while the grasp holds,
                        // tick resets it to 20 ticks ahead on every tick.
                        target.m_20242_(true); HitCooldowns.Cast held = HitCooldowns.get(player, TotemType.SPIRIT, action); if (held != null) held.until = runtime.tick+100; HitCooldowns.confirm(player, held);
                        AbilityAudio.play(player, AbilityCue.GRASP, target.m_20182_());
                        TotemNetwork.effect(player, 31, target.m_20182_(), new Vec3(target.m_19879_(), 0, mastered(player)?1:0), 100);
                    }
                } else { runtime.times.put("senseUntil", runtime.tick + 160); if (aspect==Aspect.WOLF) { runtime.times.put("huntUntil", runtime.tick+160); hunts.put(player.m_20148_(), new HashSet<>()); } sense(player, aspect); }
                projection(player, aspect, 3, 40);
            }
            // Expel availability is read before activate, so the cue reflects the state at the
            // moment of the press.
            case ULTIMATE -> { boolean expel = SpiritExileUltimate.expelAvailable(player); if (SpiritExileUltimate.activate(player)) AbilityAudio.play(player, expel?AbilityCue.EXPEL:AbilityCue.EXILE); }
        }
    }

    /**
     * This overload charges damage to the PRIMARY cast; callers that need another cast use the
     * four-argument form.
     */
    private static boolean strike(ServerPlayer player, LivingEntity target, float damage) {
        return HitCooldowns.damage(player, HitCooldowns.get(player, TotemType.SPIRIT, Action.PRIMARY), target, damage);
    }

    private static boolean strike(ServerPlayer player, LivingEntity target, float damage, Action action) {
        return HitCooldowns.damage(player, HitCooldowns.get(player, TotemType.SPIRIT, action), target, damage);
    }

    /**
     * Stops attacks in progress (lash, dive, buffet and grasp) but leaves movement, howl and ink
     * running.
     */
    public void cancelAttacks(ServerPlayer player) {
        TotemService.Runtime runtime = TotemService.runtime(player);
        for (String key : List.of("lashStart", "diveUntil", "buffetUntil", "buffetNext")) runtime.times.remove(key);
        lashHits.remove(player.m_20148_()); diveHits.remove(player.m_20148_()); releaseGrasp(player, false);
    }

    /**
     * Marks spiritSelected so tick doesn't resend the selection visuals; stop doesn't clear the
     * marker.
     */
    public static void selectVisual(ServerPlayer player, ItemStack stack) {
        TotemNetwork.effect(player, 35, player.m_20182_(), Vec3.f_82478_, 1); projection(player, TotemItem.aspect(stack), 6, 60);
        TotemService.runtime(player).times.put("spiritSelected", 1L);
    }

    public static void projection(ServerPlayer player, Aspect a, int action, int duration) { projection(player, a, action, duration, null); }
    /**
     * The effect id is 10 plus the aspect ordinal. The vector packs the action index, the victim's
     * m_19879_ value (0 when none) and a mastery flag.
     */
    public static void projection(ServerPlayer player, Aspect a, int action, int duration, LivingEntity victim) {
        TotemNetwork.effect(player, 10+a.ordinal(), player.m_20182_(), new Vec3(action, victim==null?0:victim.m_19879_(), mastered(player)?1:0), duration);
    }
    /**
     * Returns early when the modifier already has this value. Otherwise it removes the old
     * modifier and adds a MULTIPLY_TOTAL one, except for a value of 0, which leaves no modifier.
     */
    private static void speed(ServerPlayer player, double value) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22279_); if (attribute == null) return;
        AttributeModifier old = attribute.m_22111_(SPEED); if (old != null && old.m_22218_() == value) return; attribute.m_22120_(SPEED);
        if (value != 0) attribute.m_22118_(new AttributeModifier(SPEED, "Wolf spirit", value, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /**
     * Clears every movement key and per-caster movement map and restores gravity. Only when a mode
     * was actually running does it grant 60 ticks of safeFallUntil and send effect 34, so calling
     * it while idle has no visible effect.
     */
    private void endMovement(ServerPlayer player) {
        JetTraversal.clear(player.m_20148_());
        TotemService.Runtime runtime = TotemService.runtime(player); boolean moved = runtime.times.remove("movementStart") != null; runtime.values.remove("movementAspect");
        runtime.times.remove("spiralUntil"); runtime.times.remove("flightAirborne"); runtime.values.remove("rushJump");
        runtime.values.remove("rushGroundY"); runtime.times.remove("rushAir"); runtime.times.remove("rushLeapUntil");
        flights.remove(player.m_20148_()); spiralHits.remove(player.m_20148_()); leapHits.remove(player.m_20148_()); spiralOrigins.remove(player.m_20148_());
        releaseGravity(player);
        if (moved) { runtime.safeFallUntil = runtime.tick + 60; TotemNetwork.effect(player, 34, player.m_20182_(), Vec3.f_82478_, 1); }
    }

    /**
     * The per-tick driver for the equipped spirit totem. The order matters: the lash and an aspect
     * change are settled before the speed modifier and the movement modes, then buffet, dive,
     * grasp, ink and sense run.
     */
    @Override
    public void tick(ServerPlayer player, ItemStack stack) {
        TotemService.Runtime runtime = TotemService.runtime(player);
        if (!TotemItem.active(stack)) return; Aspect aspect = TotemItem.aspect(stack); Aspect movement = passive(player, stack); boolean held = runtime.times.containsKey("movementStart");
        if (runtime.times.containsKey("lashStart")) {
            // The lash ends after 24 ticks, or at once if the aspect is no longer squid.
            if (aspect != Aspect.SQUID || runtime.tick - runtime.times.get("lashStart") >= 24) { runtime.times.remove("lashStart"); lashHits.remove(player.m_20148_()); }
            else lashDamage(player);
        }
        // Switching the passive aspect during movement ends the mode, since movementAspect no
        // longer matches.
        if (held && runtime.values.getOrDefault("movementAspect",-1.0).intValue() != movement.ordinal()) { endMovement(player); held = false; }
        // If steer hasn't reported for over 10 ticks, the recorded inputs are zeroed so movement
        // stops acting on stale keys.
        if (runtime.times.containsKey("steerHeartbeat") && runtime.tick - runtime.times.get("steerHeartbeat") > 10) for (String key : List.of("forward","strafe","jump","sneak","jetSprint")) runtime.values.put(key,0.0);
        if (!runtime.times.containsKey("spiritSelected")) selectVisual(player, stack);
        Howl howl = howls.get(player.m_20148_());
        // A howl that RealmClock reports as tainted for its birth and revision is dropped before
        // it marks anyone.
        if (howl != null && RealmClock.get(player.f_8924_).tainted(player.m_20148_(), howl.birth, howl.revision)) { howls.remove(player.m_20148_()); howl = null; }
        // The wave radius grows by a third per tick. Example: age 0 gives .33 and age 23 gives 8,
        // which fills the 8-wide search box.
        if (howl != null) { long age = runtime.tick-howl.start; if (age >= 24) howls.remove(player.m_20148_()); else {
            double radius = (age+1)/3.0; for (LivingEntity ally : player.m_9236_().m_6443_(LivingEntity.class, new AABB(player.m_20182_(), player.m_20182_()).m_82377_(8,2,8), candidate -> Targeting.eligible(player, candidate) && player.m_142582_(candidate))) {
                // Entities whose m_165925_ offset is within radius squared and whose second offset
                // component is at most 2 get a TotemHowlMarks entry keyed by caster UUID with
                // howl.expiry. The entry is rewritten on every tick they stay in range.
                Vec3 delta = ally.m_20182_().m_82546_(player.m_20182_()); if (delta.m_165925_()<=radius*radius && Math.abs(delta.f_82480_)<=2) { var marks = ally.getPersistentData().m_128469_("TotemHowlMarks"); marks.m_128356_(player.m_20148_().toString(), howl.expiry); ally.getPersistentData().m_128365_("TotemHowlMarks", marks);
                    // A mastered howl also calms Enemy mobs and mobs whose m_5448_ is the caster
                    // until the same expiry.
                    if (mastered(player) && ally instanceof Mob mob && (mob instanceof Enemy || mob.m_5448_() == player)) WolfCalm.hold(mob, player, howl.expiry); }
            }
        } }
        boolean howled = runtime.times.getOrDefault("howlUntil",0L)>runtime.tick;
        // Wolf passive multiplier: .2 when idle, .85 while rushing and 1.15 while rushing during a
        // howl, plus .2 for a mastered wolf during masterHowlUntil. Example: a mastered, howling,
        // rushing wolf gets 1.35. Other aspects pass 0, which removes the modifier.
        speed(player, movement==Aspect.WOLF ? (held?(howled?1.15:.85):.2) + (mastered(player)&&runtime.times.getOrDefault("masterHowlUntil",0L)>runtime.tick?.2:0) : 0);
        if (held) {
            long elapsed = runtime.tick-runtime.times.get("movementStart");
            switch (movement) {
                // Upkeep is .12 per tick; on failure the mode ends and break skips the rest of the
                // rush.
                case WOLF -> { releaseGravity(player); if (!TotemService.travelUpkeep(player, TotemType.SPIRIT, Action.MOBILITY, .12, 1)) { endMovement(player); break; }
                    if (SpiritRushMotion.supported(player)) { runtime.times.put("rushGround", runtime.tick); runtime.values.put("rushGroundY", player.m_20186_()); }
                    Vec3 drive = Targeting.movement(player, howled?.9:.72, false); double lift = player.m_20184_().f_82480_;
                    // rushJump keeps last tick's jump input, so a leap fires only on the press
                    // edge, not while jump is held.
                    boolean jump = runtime.values.getOrDefault("jump",0.0)>0; boolean wasJump = runtime.values.getOrDefault("rushJump",0.0)>0; runtime.values.put("rushJump", jump?1.0:0.0);
                    // A jump needs support now or within 4 ticks, and no leap in progress. Lift is
                    // sqrt(impulse² − .16 × risen). Example: impulse .68 and risen 1 give
                    // sqrt(.4624 − .16) ≈ .55, and beyond 2.89 blocks risen the lift is 0. Setting
                    // rushGround to -100 closes the window after use.
                    if (jump && !wasJump && runtime.times.getOrDefault("rushLeapUntil",0L)<=runtime.tick && (SpiritRushMotion.supported(player) || runtime.tick-runtime.times.getOrDefault("rushGround",-100L)<=4)) { runtime.times.put("rushGround", -100L); double impulse=howled?.82:.68; double risen=Math.max(0, player.m_20186_()-runtime.values.getOrDefault("rushGroundY",player.m_20186_())); lift=Math.sqrt(Math.max(0, impulse*impulse - .16*risen)); Vec3 aim=player.m_20154_(); drive=new Vec3(aim.f_82479_,0,aim.f_82481_).m_82541_().m_82490_(howled?1.1875:.95); runtime.times.put("rushAir", runtime.tick+(mastered(player)?40:16)); }
                    // During a leap the drive is fixed at 1.2 along the flattened aim, and each
                    // target in the 2.5-block cone is damaged once per leap for 9, or 14 when
                    // mastered.
                    if (runtime.times.getOrDefault("rushLeapUntil",0L)>runtime.tick) { drive = new Vec3(player.m_20154_().f_82479_,0,player.m_20154_().f_82481_).m_82541_().m_82490_(1.2); for (LivingEntity target : aimed(player, 2.5, .15)) if (leapHits.computeIfAbsent(player.m_20148_(), id -> new HashSet<>()).add(target.m_20148_()) && HitCooldowns.damage(player, HitCooldowns.get(player,"rushLeap"), target, mastered(player)?14:9)) target.m_147240_(.8, player.m_20185_()-target.m_20185_(), player.m_20189_()-target.m_20189_()); }
                    if (mastered(player) && runtime.times.getOrDefault("rushAir",0L)>runtime.tick && !SpiritRushMotion.supported(player)) drive = drive.m_82490_(2);
                    // An airborne rush with almost no input keeps the current horizontal velocity
                    // instead of stopping in mid-air.
                    if (!player.m_20096_() && runtime.times.getOrDefault("rushAir",0L)>runtime.tick && drive.m_165925_()<.01) drive = new Vec3(player.m_20184_().f_82479_,0,player.m_20184_().f_82481_);
                    Targeting.push(player, new Vec3(drive.f_82479_,lift,drive.f_82481_));
                    // Every 5 ticks, nearby visible targets within 3.5 blocks get a 20-tick effect
                    // from the rush.
                    if (runtime.tick % 5 == 0) { for (LivingEntity target : targets(player, 3.5, true)) target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 20, 0, false, false), player); TotemNetwork.effect(player, 45, player.m_20182_(), Vec3.f_82478_, 20); }
                }
                // flightAirborne is set the first time support is lost and stays until
                // endMovement. From then on the full flight velocity is used even over ground.
                case EAGLE -> { boolean supported = flightSupported(player); if (!supported) runtime.times.put("flightAirborne", runtime.tick); if (!TotemService.travelUpkeep(player, TotemType.SPIRIT, Action.MOBILITY, .12, 1)) { endMovement(player); break; }
                    ownGravity(player); player.f_8906_.f_9736_=false; player.f_8906_.f_9737_=0; SpiritFlightMotion.State motion=flights.computeIfAbsent(player.m_20148_(), value -> SpiritFlightMotion.start(player.m_20154_()));
                    // Outside a spiral, a state whose direction has a nonzero second component,
                    // such as the one steer stores for a spiral, is restarted from that direction.
                    if (!spiraling(player) && Math.abs(motion.direction().f_82480_)>.001) { motion=SpiritFlightMotion.start(motion.direction()); flights.put(player.m_20148_(), motion); }
                    // The vertical input is jump minus sneak, so it ranges from -1 to 1.
                    if (!spiraling(player)) { motion=SpiritFlightMotion.step(motion, runtime.values.getOrDefault("forward",0.0), runtime.values.getOrDefault("strafe",0.0), runtime.values.getOrDefault("jump",0.0)-runtime.values.getOrDefault("sneak",0.0)); flights.put(player.m_20148_(), motion);
                        // Before the first liftoff the second component is replaced by .24, so
                        // takeoff from support climbs.
                        Targeting.push(player, supported && !runtime.times.containsKey("flightAirborne") ? new Vec3(motion.velocity().f_82479_,.24,motion.velocity().f_82481_) : motion.velocity()); }
                    else { Targeting.push(player, motion.direction().m_82490_(2)); spiralDamage(player); }
                    if (runtime.tick%2==0) TotemNetwork.effect(player, 38, player.m_20182_(), new Vec3(Math.atan2(-motion.direction().f_82479_,motion.direction().f_82481_), motion.bank(), motion.velocity().m_82553_()), 20);
                    if (runtime.tick%2==0) TotemNetwork.effect(player, 46, player.m_20182_(), new Vec3(-Math.atan2(motion.velocity().f_82480_,motion.velocity().m_165924_()), 0, 0), 20);
                    runtime.safeFallUntil = runtime.tick + 60; }
                // Squid mode takes one of three paths. In water (m_20069_) it drives at .95 with a
                // fallback of aim × .7 when input is small, halved when mastered. Out of water a
                // mastered squid follows a JetTraversal plan, with a 1.7 boost and gravity owned
                // while anchored. An unmastered squid surges along the flattened aim.
                case SQUID -> { if (!TotemService.travelUpkeep(player, TotemType.SPIRIT, Action.MOBILITY, .15, 1)) { endMovement(player); break; } if (player.m_20069_()) { releaseGravity(player); Vec3 drive = Targeting.movement(player, .95, true); if (drive.m_82556_()<.01) drive=player.m_20154_().m_82490_(.7); Targeting.push(player, mastered(player)?drive.m_82490_(.5):drive); if (runtime.tick%2==0) TotemNetwork.jetContacts(player, List.of()); } else if (mastered(player)) { Vec3 input=JetTraversal.horizontal(player.m_146908_(), runtime.values.getOrDefault("forward",0.0), runtime.values.getOrDefault("strafe",0.0)); if (runtime.values.getOrDefault("jetSprint",0.0)>0) input=input.m_82490_(1.7); var plan=JetTraversal.plan(player, input, runtime.values.getOrDefault("jump",0.0)>0); if (plan.anchored()) ownGravity(player); else releaseGravity(player); Targeting.push(player, plan.velocity()); if (runtime.tick%2==0) TotemNetwork.jetContacts(player, plan.contacts()); }
                    else { releaseGravity(player); Targeting.push(player, JetTraversal.surge(player, new Vec3(player.m_20154_().f_82479_*.7,0,player.m_20154_().f_82481_*.7), runtime.values.getOrDefault("jump",0.0)>0)); } }
            }
            // The key is checked again because an upkeep failure above may have ended the mode
            // during this tick.
            if (runtime.times.containsKey("movementStart") && runtime.tick%5==0) projection(player, movement, 2, 45);
        } else if (runtime.times.containsKey("movementStart")) endMovement(player);
        // Buffet repeats fire every 20 ticks, only while the current aspect is eagle.
        if (runtime.times.getOrDefault("buffetUntil",0L)>runtime.tick && runtime.tick>=runtime.times.getOrDefault("buffetNext",Long.MAX_VALUE) && aspect==Aspect.EAGLE) { buffet(player); runtime.times.put("buffetNext", runtime.tick+20); }
        // The squid effect is reapplied every tick with a 10-tick duration, so it lapses soon
        // after the aspect changes.
        if (movement==Aspect.EAGLE) { player.f_19789_=0; runtime.safeFallUntil=runtime.tick+60; } if (movement==Aspect.SQUID) { player.m_20301_(player.m_6062_()); player.m_7292_(new MobEffectInstance(MobEffects.f_19593_,10,0,false,false)); }
        // The dive pushes along aim × .95 with -.2 added to the second component. Each nearby
        // target is hit once per dive for 14, or 28 when mastered.
        if (runtime.times.getOrDefault("diveUntil",0L)>runtime.tick) { Targeting.push(player, player.m_20154_().m_82490_(.95).m_82520_(0,-.2,0)); for (LivingEntity target : targets(player, 2.5, true)) if (diveHits.computeIfAbsent(player.m_20148_(), id -> new HashSet<>()).add(target.m_20148_()) && strike(player, target, mastered(player)?28:14)) target.m_147240_(.9, player.m_20185_()-target.m_20185_(), player.m_20189_()-target.m_20189_()); }
        else diveHits.remove(player.m_20148_());
        // The grasp holds only while the aspect is squid, the caster isn't spectral, the victim
        // resolves and is eligible, the m_20270_ value is at most 18, and the .15 drain succeeds;
        // otherwise it is released without a launch. Each tick the victim is carried toward the
        // new goal and the anchor is updated. A mastered caster deals 3 damage every 20 ticks,
        // starting 20 ticks after capture (ends − 80).
        Grasp grasp = grasps.get(player.m_20148_()); if (grasp != null) { Entity entity = player.m_284548_().m_8791_(grasp.victim); if (aspect==Aspect.SQUID && !RealmAttribution.spectral(player) && entity instanceof LivingEntity target && Targeting.eligible(player,target) && player.m_20270_(target) <= 18 && TotemService.drain(player, TotemType.SPIRIT, Action.SPECIAL, .15)) { Vec3 goal=GraspMotion.anchor(player.m_146892_(), player.m_20154_()).m_82520_(0,-target.m_20206_()*.5,0); Vec3 delta=goal.m_82546_(target.m_20182_()); target.m_20242_(true); target.m_20256_(Vec3.f_82478_); target.m_6478_(MoverType.SELF, GraspMotion.carry(delta, goal.m_82546_(grasp.anchor))); target.f_19789_=0; grasps.put(player.m_20148_(), new Grasp(grasp.victim,target,grasp.ends,grasp.gravity,goal)); if (target instanceof ServerPlayer victim) victim.f_8906_.m_9780_(target.m_20185_(),target.m_20186_(),target.m_20189_(),0,0,Set.of(RelativeMovement.X_ROT, RelativeMovement.Y_ROT)); if (target instanceof Mob mob) mob.m_21573_().m_26573_(); target.m_147207_(new MobEffectInstance(MobEffects.f_19597_,10,8,false,false), player); target.f_19864_=true; HitCooldowns.Cast hold=HitCooldowns.get(player, TotemType.SPIRIT, Action.SPECIAL); if (hold!=null) { hold.until=runtime.tick+20; if (mastered(player) && runtime.tick>=runtime.times.getOrDefault("graspDamageNext", grasp.ends-80)) { HitCooldowns.damage(player,hold,target,3); runtime.times.put("graspDamageNext", runtime.tick+20); } } if (runtime.tick%5==0) TotemNetwork.effect(player,31,target.m_20182_(),new Vec3(target.m_19879_(),Math.max(0,runtime.tick-(grasp.ends-100)),mastered(player)?1:0),100); }
            else releaseGrasp(player,false); }
        // Each tick, mobs among the veil victims whose TotemInkUntil is still ahead lose their
        // target and navigation; the entry is dropped once ends is reached.
        Ink ink=inks.get(player.m_20148_()); if (ink!=null) { if (runtime.tick>=ink.ends) inks.remove(player.m_20148_()); else for (UUID id : ink.victims) if (player.m_284548_().m_8791_(id) instanceof Mob mob && !RealmDelayedDamage.denied(mob,player) && mob.getPersistentData().m_128454_("TotemInkUntil")>mob.m_9236_().m_46467_()) { mob.m_6710_(null); mob.m_21573_().m_26573_(); } }
        // Sense is re-sent every 10 ticks while it lasts, so new enemies are picked up and hunts
        // grows.
        if (runtime.tick%10==0 && runtime.times.getOrDefault("senseUntil",0L)>runtime.tick && aspect!=Aspect.SQUID) sense(player, aspect);
    }

    /**
     * Pushes visible targets within 8 blocks, or 16 when mastered, with 4 damage on the SECONDARY
     * cast and 1.1 knockback on a hit.
     */
    private static void buffet(ServerPlayer player) {
        AbilityAudio.play(player, AbilityCue.WING_BUFFET);
        for (LivingEntity target : targets(player, mastered(player)?16:8, true)) if (strike(player, target, 4, Action.SECONDARY)) target.m_147240_(1.1, player.m_20185_()-target.m_20185_(), player.m_20189_()-target.m_20189_());
        TotemNetwork.effect(player, 40, player.m_20182_(), new Vec3(mastered(player)?2:1,0,0), 14);
    }

    /**
     * Mobility cost follows the passive aspect and other actions follow the item's aspect; both
     * read the stack EquipmentResolver gives.
     */
    public boolean wolfCost(ServerPlayer player, Action action) {
        ItemStack stack = EquipmentResolver.resolve(player);
        return action == Action.MOBILITY ? passive(player, stack) == Aspect.WOLF : TotemItem.aspect(stack) == Aspect.WOLF;
    }

    /**
     * Sweeps tentacle paths from hand points beside the caster and damages entities whose box the
     * path crosses.
     */
    private void lashDamage(ServerPlayer player) {
        TotemService.Runtime runtime = TotemService.runtime(player);
        boolean dominant = player.m_5737_() == HumanoidArm.LEFT;
        boolean master = mastered(player);
        Vec3 aim = player.m_20154_();
        // One arm, or two when mastered; arm 0 is on the side chosen by m_5737_.
        for (int arm = 0; arm < (master ? 2 : 1); arm++) {
            boolean left = arm == 0 ? dominant : !dominant;
            // The side vector swaps the aim's outer components and negates one, which is
            // perpendicular to aim in that plane; it is scaled ±.3.
            Vec3 side = new Vec3(aim.f_82481_, 0, -aim.f_82479_).m_82541_().m_82490_(left ? .3 : -.3);
            Vec3 hand = player.m_146892_().m_82520_(0,-.35,0).m_82549_(side).m_82549_(aim.m_82490_(.4));
            // Elapsed ticks since lashStart set the sweep phase (0 on the first call), and the
            // final argument is 10, or 20 when mastered.
            List<Vec3> points = SpiritLash.path(player, hand, aim, runtime.tick-runtime.times.getOrDefault("lashStart",runtime.tick), left, master?20:10);
        // The search radius is one more than the path argument and has no visibility check.
        // lashHits allows one hit per target per lash, for 10 damage or 20 when mastered.
        for (LivingEntity target : targets(player, master?21:11, false)) if (SpiritLash.intersects(points, target.m_20191_()) && lashHits.computeIfAbsent(player.m_20148_(), id -> new HashSet<>()).add(target.m_20148_()) && strike(player, target, master?20:10)) target.m_147240_(.35, player.m_20185_()-target.m_20185_(), player.m_20189_()-target.m_20189_());
        }
    }

    /**
     * The shield hooks are inert: toggling does nothing, shielding reports false and damage passes
     * through unchanged.
     */
    public void toggleShield(ServerPlayer player) {}
    public boolean shielding(ServerPlayer player) { return false; }
    public float shieldDamage(ServerPlayer player, float damage) { return damage; }
    private void endShield(ServerPlayer player) { TotemService.runtime(player).times.remove("wingShield"); }
    /**
     * Needs both an unexpired spiralUntil and a flight state, so a spiral ends with the movement
     * mode as well.
     */
    public boolean spiraling(ServerPlayer player) { TotemService.Runtime runtime=TotemService.runtime(player); return runtime.times.getOrDefault("spiralUntil",0L)>runtime.tick && flights.containsKey(player.m_20148_()); }

    public void steer(ServerPlayer player, float forward, float strafe, boolean jump, boolean sneak, boolean boost) {
        // Input is ignored unless both axes are finite and within ±1, the caster passes the
        // m_6084_, m_5833_ and RootRestraints checks, and an active spirit totem is held.
        if (!Float.isFinite(forward) || !Float.isFinite(strafe) || Math.abs(forward)>1f || Math.abs(strafe)>1f || !player.m_6084_() || player.m_5833_() || RootRestraints.frozen(player)) return; ItemStack stack = EquipmentResolver.resolve(player); if (!(stack.m_41720_() instanceof TotemItem item) || item.type != TotemType.SPIRIT || !TotemItem.active(stack)) return;
        TotemService.Runtime runtime = TotemService.runtime(player);
        runtime.values.put("forward",(double)forward); runtime.values.put("strafe",(double)strafe); runtime.values.put("jump",jump?1.0:0.0); runtime.values.put("sneak",sneak?1.0:0.0);
        // steerHeartbeat lets tick zero these inputs when updates stop.
        runtime.values.put("jetSprint",boost?1.0:0.0); runtime.times.put("steerHeartbeat",runtime.tick);
        if (boost && runtime.times.containsKey("movementStart") && passive(player,stack)==Aspect.WOLF && SpiritRushMotion.supported(player)) {
            // A mastered leap is gated by charges. cd is 0 while more than one charge remains, so
            // the cast lock only applies to the last charge; unmastered leaps use a fixed 80.
            long clock=MasteryCharges.clock(player); var charges=MasteryCharges.get(player,"rushLeap"); if (mastered(player) && !charges.canUse(null,clock)) return;
            int cd=mastered(player)&&charges.remaining(clock)>1?0:80;
            HitCooldowns.Cast cast=HitCooldowns.extra(player,"rushLeap",12,cd,16); if (cast!=null) {
                // A charge is spent with the cast's cooldown, or 0 when TotemCooldownsDisabled is
                // set.
                if (mastered(player)) { charges.use(null,clock,player.getPersistentData().m_128471_("TotemCooldownsDisabled")?0:cast.cooldown); MasteryCharges.save(player,"rushLeap",charges); }
                // The leap lasts 16 ticks with rushAir of 16 or 40, and rushGround = -100 stops a
                // jump from firing off the same ground contact.
                leapHits.put(player.m_20148_(), new HashSet<>()); runtime.times.put("rushLeapUntil",runtime.tick+16); runtime.times.put("rushAir",runtime.tick+(mastered(player)?40:16)); runtime.times.put("rushGround", -100L);
                // The impulse is 1.2 along the flattened aim, or 2.4 when mastered, plus .5 on the
                // second component.
                Targeting.push(player, new Vec3(player.m_20154_().f_82479_,0,player.m_20154_().f_82481_).m_82541_().m_82490_(mastered(player)?2.4:1.2).m_82520_(0,.5,0));
                TotemNetwork.effect(player,49,player.m_20182_(),Vec3.f_82478_,16);
            }
        }
        if (boost && runtime.times.containsKey("movementStart") && passive(player,stack)==Aspect.EAGLE && flights.containsKey(player.m_20148_())) {
            // The spiral uses the same charge scheme with an unmastered cooldown of 120; a
            // mastered charge recharges over 84.
            long clock=MasteryCharges.clock(player); var charges=MasteryCharges.get(player,"spiral"); if (mastered(player)&&!charges.canUse(null,clock)) return; int cd=mastered(player)&&charges.remaining(clock)>1?0:120; if (HitCooldowns.extra(player,"spiral",20,cd,12)==null) return;
            if (mastered(player)) { charges.use(null,clock,player.getPersistentData().m_128471_("TotemCooldownsDisabled")?0:84); MasteryCharges.save(player,"spiral",charges); }
            // The spiral lasts 12 ticks. The flight state is replaced with the normalized aim, a
            // velocity of twice the aim and .6 as the third value.
            runtime.times.put("spiralUntil",runtime.tick+12); flights.put(player.m_20148_(),new SpiritFlightMotion.State(player.m_20154_().m_82541_(),player.m_20154_().m_82490_(2),.6,0));
            // Fresh hits and the current position as the sweep origin for spiralDamage.
            spiralHits.put(player.m_20148_(), new HashSet<>()); spiralOrigins.put(player.m_20148_(), player.m_20182_());
            TotemNetwork.effect(player,39,player.m_20182_(),player.m_20154_(),12);
        }
    }

    private void spiralDamage(ServerPlayer player) {
        // On the first call there is no origin, so travel is zero and only the current box is
        // checked.
        Vec3 previous = spiralOrigins.getOrDefault(player.m_20148_(), player.m_20182_()); Vec3 travel = player.m_20182_().m_82546_(previous);
        // The box is stretched back over the distance covered since last tick and inflated by .7,
        // so fast flight doesn't skip targets between ticks.
        AABB box = player.m_20191_().m_82369_(travel.m_82490_(-1)).m_82400_(.7);
        for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, box, candidate -> Targeting.eligible(player,candidate) && player.m_142582_(candidate))) {
            if (spiralHits.computeIfAbsent(player.m_20148_(), id -> new HashSet<>()).add(target.m_20148_()) && HitCooldowns.damage(player,HitCooldowns.get(player,"spiral"),target,mastered(player)?14:9)) {
                // A successful spiral hit sets TotemSpiralReady 120 ticks ahead in level game
                // time, or 240 when mastered.
                player.getPersistentData().m_128356_("TotemSpiralReady", player.m_9236_().m_46467_()+(mastered(player)?240:120));
                // When the target is nearly at the caster's position, a sideways vector built from
                // the aim replaces the degenerate offset.
                Vec3 away = target.m_20182_().m_82546_(player.m_20182_()); if (away.m_165925_()<.01) away=new Vec3(player.m_20154_().f_82481_,0,-player.m_20154_().f_82479_);
                // Negating the offset gives caster minus target, the same argument order as the
                // other knockback calls.
                target.m_147240_(1.35,-away.f_82479_,-away.f_82481_); target.f_19864_=true;
            }
        }
        // The origin moves on every call, so each sweep covers only the last tick's travel.
        spiralOrigins.put(player.m_20148_(), player.m_20182_());
    }

    private static boolean flightSupported(ServerPlayer player) {
        // Tests a thin slab from .08 below the box bottom to just above it, inset .02 on the
        // sides, with m_45756_; flight counts as supported when that test is false.
        AABB b = player.m_20191_(); return !player.m_9236_().m_45756_(player, new AABB(b.f_82288_+.02,b.f_82289_-.08,b.f_82290_+.02,b.f_82291_-.02,b.f_82289_+.001,b.f_82293_-.02));
    }

    private static void ownGravity(ServerPlayer player) {
        TotemService.Runtime runtime = TotemService.runtime(player);
        // Only the first call records the m_20242_ baseline from AirGravity; later calls just
        // reassert the flag, so the saved value isn't overwritten with this class's own setting.
        if (!runtime.values.containsKey("gravityOwned")) { boolean original=AirGravity.baseline(player); runtime.values.put("gravityOwned",1.0); if (original) runtime.values.put("originalNoGravity",1.0); }
        player.m_20242_(true);
    }
    private static void releaseGravity(ServerPlayer player) {
        TotemService.Runtime runtime = TotemService.runtime(player);
        // Restores gravity only if this class owns it, keeping it off when AirGravity.captureOwns
        // or the saved baseline requires. Releasing in mid-air sets safeLanding and
        // TotemSafeLanding.
        if (runtime.values.remove("gravityOwned") != null) { boolean original=runtime.values.remove("originalNoGravity") != null; player.m_20242_(AirGravity.captureOwns(player)||original); if (!player.m_20096_()) { runtime.safeLanding=true; player.getPersistentData().m_128379_("TotemSafeLanding",true); } }
    }

    private void sense(ServerPlayer player, Aspect aspect) {
        // The radius is 24 for wolf and 48 for eagle, doubled when mastered. Only eagle requires
        // visibility, so wolf senses through walls.
        for (LivingEntity target : targets(player, (aspect==Aspect.WOLF?24:48)*(mastered(player)?2:1), aspect==Aspect.EAGLE)) {
            if (aspect == Aspect.WOLF && !(target instanceof Enemy)) continue;
            if (aspect==Aspect.WOLF && TotemService.runtime(player).times.getOrDefault("huntUntil",0L)>TotemService.runtime(player).tick) hunts.computeIfAbsent(player.m_20148_(), id -> new HashSet<>()).add(target.m_20148_());
            // The packet goes only to the caster, so the highlights are private to them.
            TotemNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new TotemNetwork.Effect(20, target.m_19879_(), target.m_20182_(), new Vec3(aspect.ordinal(),0,0), 15));
        }
    }

    /**
     * Releases any grasp where the travelling entity is either the caster or the victim.
     * Client-side levels are ignored.
     */
    @SubscribeEvent
    public static void traveling(EntityTravelToDimensionEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return; if (!(TotemService.CONTROLLERS.get(TotemType.SPIRIT) instanceof SpiritController spirit)) return;
        Entity entity = event.getEntity(); MinecraftServer server = ((ServerLevel) entity.m_9236_()).m_7654_();
        // Iterates a copy because releaseGrasp and remove both change grasps during the loop.
        for (var entry : List.copyOf(spirit.grasps.entrySet())) {
            if (!entry.getKey().equals(entity.m_20148_()) && !entry.getValue().victim.equals(entity.m_20148_())) continue;
            ServerPlayer caster = server.m_6846_().m_11259_(entry.getKey());
            // When the caster isn't online, the target's saved flag is restored and the entry
            // removed directly, since releaseGrasp needs a player.
            if (caster != null) spirit.releaseGrasp(caster,false);
            else { entry.getValue().target.m_20242_(entry.getValue().gravity); spirit.grasps.remove(entry.getKey()); }
        }
    }
    public boolean captured(LivingEntity target) { return grasps.values().stream().anyMatch(value -> value.victim.equals(target.m_20148_())); }
    public boolean hasGrasp(ServerPlayer player) { return grasps.containsKey(player.m_20148_()); }
    /**
     * Releases the held victim, with a launch when unmastered and a plain release when mastered,
     * and swings. It returns false and releases when the victim is gone or ineligible.
     */
    public boolean throwGrasp(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_() || RootRestraints.frozen(player)) return false; ItemStack stack=EquipmentResolver.resolve(player); if(!(stack.m_41720_() instanceof TotemItem item)||item.type!=TotemType.SPIRIT||!TotemItem.active(stack)||TotemItem.aspect(stack)!=Aspect.SQUID) return false;
        Grasp grasp=grasps.get(player.m_20148_()); if(grasp==null) return false; Entity entity=player.m_284548_().m_8791_(grasp.victim); if(entity instanceof LivingEntity target&&Targeting.eligible(player,target)){releaseGrasp(player,!mastered(player));player.m_21011_(InteractionHand.MAIN_HAND,true);return true;} releaseGrasp(player,false); return false;
    }
    private void releaseGrasp(ServerPlayer player, boolean launch) {
        // graspDamageNext is cleared before the null check so a stale timer can't delay the next
        // grasp's damage. Only the effect with amplifier 8, the one the grasp applies each tick,
        // is removed, which leaves other instances on the target.
        TotemService.runtime(player).times.remove("graspDamageNext"); Grasp grasp=grasps.remove(player.m_20148_()); if(grasp==null)return; TotemNetwork.effect(player,36,player.m_20182_(),Vec3.f_82478_,1); LivingEntity target=grasp.target; HitCooldowns.finish(player,HitCooldowns.get(player,TotemType.SPIRIT,Action.SPECIAL)); target.m_20242_(grasp.gravity); MobEffectInstance slow=target.m_21124_(MobEffects.f_19597_); if(slow!=null&&slow.m_19564_()==8)target.m_21195_(MobEffects.f_19597_);
        // A launch sets the GraspMotion velocity along the aim and marks f_19864_.
        if(launch){target.m_20256_(GraspMotion.launch(player.m_20154_()));target.f_19864_=true;TotemNetwork.effect(player,37,target.m_20182_(),new Vec3(target.m_19879_(),0,0),12);AbilityAudio.play(player,AbilityCue.GRASP,target.m_20182_());}
    }

    /**
     * Full teardown when the controller stops: shield key, attacks, howl, calm, movement, speed
     * modifier, grasp, ink, dive hits and hunts.
     */
    @Override public void stop(ServerPlayer player) {
        endShield(player); cancelAttacks(player); howls.remove(player.m_20148_()); WolfCalm.release(player.m_20148_()); endMovement(player);
        speed(player,0); releaseGrasp(player,false); inks.remove(player.m_20148_()); diveHits.remove(player.m_20148_()); hunts.remove(player.m_20148_());
    }
}
