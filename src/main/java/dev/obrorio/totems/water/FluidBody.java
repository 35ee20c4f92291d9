/*
 * Tracks each player's Water Form as a timed grant in UNTIL, plus a Morph record that eases a body
 * weight between 0 and 1. begin sets the deadline and creates the Morph. tickMorph, called each
 * tick, charges upkeep, eases the weight, pins the player during landing recovery, sends state,
 * and drops everything once power is gone and the weight reaches 0. A persistent TotemFluidPuddle
 * flag lets recover rebuild the full form for a player who cannot stand, while other entities read
 * the CLIENT and RECOVERING mirrors.
 */
package dev.obrorio.totems.water;

import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.events.TotemPassiveEvents;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.EnergyPolicy;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;
import dev.obrorio.totems.state.TravelEnergy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Water-element body state for Water Form. */
public final class FluidBody {
    /**
     * Holds the world time at which the form lapses; a missing entry counts as 0, so remaining is
     * 0.
     */
    private static final Map<UUID, Long> UNTIL = new HashMap<>();
    /**
     * end and endWeight record when easing out began and from which weight, with -1 meaning not
     * leaving. drain is the last upkeep tick. landing starts at -100, so a fresh Morph is not
     * recovering.
     */
    private static final class Morph {
        long start, end = -1, drain = -1, landing = -100;
        float weight, endWeight; boolean reformSound, exitSound; Vec3 landingAt, safe;
        Morph(ServerPlayer player) { start = player.m_9236_().m_46467_(); safe = player.m_20182_(); }
    }
    private static final Map<UUID, Morph> MORPHS = new HashMap<>();
    /**
     * Uses weak keys, so entities no longer referenced elsewhere drop out of this mirror and of
     * CLIENT.
     */
    private static final Set<Entity> RECOVERING = Collections.newSetFromMap(new WeakHashMap<>());

    /** Whether the entity is in its landing recovery; clients use the tracked set. */
    public static boolean recovering(Entity entity) {
        // On the server, recovery lasts 40 ticks from the landing time and needs a Morph.
        return entity instanceof ServerPlayer sp ? MORPHS.containsKey(sp.m_20148_()) && sp.m_9236_().m_46467_() - MORPHS.get(sp.m_20148_()).landing < 40 :
                RECOVERING.contains(entity);
    }
    public static void clientRecovery(Entity entity, boolean active) {if (active) RECOVERING.add(entity); else RECOVERING.remove(entity);}
    /**
     * Clamps phase to 0..1 and returns sin(pi t), which is 0 at both ends and 1 halfway. Example:
     * 0.25 gives about 0.71.
     */
    public static double landingSpread(double phase) {double t = Math.max(0, Math.min(1, phase)); return Math.sin(Math.PI * t);}
    public static double landingProgress(ServerPlayer player) {
        Morph morph = MORPHS.get(player.m_20148_());
        // Elapsed recovery ticks are divided by 40, so the spread peaks 20 ticks after landing,
        // the tick tickMorph plays the reform cue.
        return morph == null || !recovering(player) ? 0.0 : landingSpread((player.m_9236_().m_46467_() - morph.landing) / 40.0);
    }
    /** A fall of at least 20 blocks starts the landing spread. */
    public static void land(ServerPlayer player, float distance) {
        Morph morph = MORPHS.get(player.m_20148_());
        // Ignored while already recovering, so another long fall within 40 ticks does not restart
        // the spread.
        if (morph == null || !active(player) || distance < 20 || recovering(player)) return;
        morph.landing = player.m_9236_().m_46467_(); morph.landingAt = player.m_20182_(); morph.reformSound = false;
        AbilityAudio.play(player, AbilityCue.FLUID_SPREAD, morph.landingAt);
    }

    private static final Map<Entity, Float> CLIENT = new WeakHashMap<>();
    public static float weight(Entity entity) { return entity instanceof ServerPlayer player ? (MORPHS.containsKey(player.m_20148_()) ? MORPHS.get(player.m_20148_()).weight : 0F) : CLIENT.getOrDefault(entity, 0F); }
    public static void clientWeight(Entity entity, float value) {
        float old = CLIENT.getOrDefault(entity, 0F);
        if (value <= 0) CLIENT.remove(entity); else CLIENT.put(entity, value);
        // m_6210_ is called only when the weight moves by more than 0.001.
        if (Math.abs(old - value) > 1.0E-3) entity.m_6210_();
    }

    public static boolean canStand(ServerPlayer player) {
        // The box is 0.6 across and starts 0.001 above the player's base. tickMorph keeps the form
        // from shrinking while this test fails.
        return player.m_9236_().m_45756_(player, new AABB(player.m_20185_() - 0.3, player.m_20186_() + 0.001, player.m_20189_() - 0.3,
                player.m_20185_() + 0.3, player.m_20186_() + 1.8, player.m_20189_() + 0.3));
    }

    public static void tickMorph(ServerPlayer player) {
        FluidSwim.update(player);
        Morph morph = MORPHS.get(player.m_20148_());
        // A player carrying the saved flag but no Morph is rebuilt through recover before anything
        // else runs.
        if (morph == null && player.getPersistentData().m_128471_("TotemFluidPuddle")) {recover(player); morph = MORPHS.get(player.m_20148_());}
        if (morph == null) return;
        long now = player.m_9236_().m_46467_(), until = UNTIL.getOrDefault(player.m_20148_(), 0L);
        boolean powered = active(player);
        // Upkeep runs on world ticks divisible by 20, and drain stops a second charge within the
        // same tick. The rate is 0.6 for masters and 0.8 otherwise, and a failed charge clears the
        // form so it starts easing out this same tick.
        if (powered && now % 20 == 0 && morph.drain != now) {
            morph.drain = now;
            if (!TotemService.travelUpkeep(player, TotemType.WATER, Action.SPECIAL, TotemService.mastered(player, TotemType.WATER) ? 0.6 : 0.8, 20)) {clear(player); powered = false;}
        }
        if (recovering(player) && morph.landingAt != null) {
            if (!morph.reformSound && now - morph.landing >= 20) {morph.reformSound = true; AbilityAudio.play(player, AbilityCue.FLUID_REFORM, morph.landingAt);}
            // Pin the player to the landing spot while recovering.
            player.m_20256_(Vec3.f_82478_);
            player.f_8906_.m_9774_(morph.landingAt.f_82479_, morph.landingAt.f_82480_, morph.landingAt.f_82481_, player.m_146908_(), player.m_146909_());
        }
        // Easing out starts only once the player can stand.
        if (!powered && morph.weight > 0.1 && morph.end < 0 && canStand(player)) {morph.end = now; morph.endWeight = morph.weight;}
        // When powered, the weight eases up to 1 over 30 ticks from start. When unpowered,
        // endWeight shrinks by the eased fraction over 30 ticks from end. Example: endWeight 1, 15
        // ticks after end, gives ease(0.5) = 0.5.
        float target = powered ? ease((now - morph.start) / 30f) : morph.end >= 0 ? Math.max(0, morph.endWeight * (1 - ease((now - morph.end) / 30f))) : 0;
        // Shrinking while the player cannot stand snaps the form back to full and cancels the
        // exit.
        boolean remorph = target < morph.weight && !canStand(player);
        if (remorph) {target = 1; morph.end = -1;}
        if (!remorph && target < morph.weight && morph.end >= 0 && !morph.exitSound) {morph.exitSound = true; AbilityAudio.play(player, AbilityCue.FLUID_EXIT);}
        float next = Math.max(0, Math.min(1, target)); boolean changed = Math.abs(next - morph.weight) > 1.0E-3; morph.weight = next;
        if (canStand(player)) morph.safe = player.m_20182_();
        if (changed) player.m_6210_();
        ElementNetwork.send(player, 203,
                player.m_20182_(), new Vec3(morph.weight, recovering(player) ? (now - morph.landing) / 40.0 : 0, recovering(player) ? 1 : 0), player.m_19879_(), 0, 6, remaining(player));
        // Teardown happens only with no power and the weight at 0, removing both maps and the
        // persistent flag.
        if (!powered && morph.weight <= 0) {MORPHS.remove(player.m_20148_()); UNTIL.remove(player.m_20148_()); player.getPersistentData().m_128473_("TotemFluidPuddle"); player.m_6210_();}
    }

    public static void begin(ServerPlayer player, int ticks) {
        // Refreshing an existing form must not replay the form sound.
        boolean entering = !active(player);
        player.getPersistentData().m_128379_("TotemFluidPuddle", true);
        // Masters keep the form twice as long.
        UNTIL.put(player.m_20148_(), player.m_9236_().m_46467_() + (TotemService.mastered(player, TotemType.WATER) ? 280 : 140));
        // An existing Morph is kept with its start, so refreshing does not restart easing in; only
        // the exit state is reset.
        MORPHS.computeIfAbsent(player.m_20148_(), key -> new Morph(player));
        Morph morph = MORPHS.get(player.m_20148_()); morph.end = -1; morph.exitSound = false;
        if (entering) AbilityAudio.play(player, AbilityCue.FLUID_ENTER);
    }

    /** Instant full form that spends energy past the cooldown, then starts the cooldown. */
    public static boolean emergency(ServerPlayer player) {
        if (active(player) || !TotemPassiveEvents.active(player, TotemType.WATER)) return false;
        // Spends the mastery-adjusted travel cost of 30 even while on cooldown; if spending fails,
        // nothing changes.
        if (!TotemService.runtime(player).ledger.trySpendBypassingCooldown(TotemType.WATER, Action.SPECIAL, EnergyPolicy.cost(player,
                TravelEnergy.cost(30.0, TotemService.mastered(player, TotemType.WATER))), TotemService.runtime(player).tick, 0)) return false;
        begin(player, 0);
        Morph morph = MORPHS.get(player.m_20148_());
        // Backdating start by 30 ticks makes ease reach 1 on the next tickMorph, matching the
        // weight set here.
        morph.start = player.m_9236_().m_46467_() - 30; morph.weight = 1; player.m_6210_();
        // Trigger the landing and cancel fall damage.
        land(player, 20); player.f_19789_ = 0;
        // The 400-tick cooldown starts only after a successful emergency.
        TotemService.cooldown(player, TotemType.WATER, Action.SPECIAL, 400); return true;
    }
    public static int remaining(ServerPlayer player) { return (int) Math.max(0, UNTIL.getOrDefault(player.m_20148_(), 0L) - player.m_9236_().m_46467_()); }
    public static boolean active(ServerPlayer player) { return remaining(player) > 0 && TotemPassiveEvents.active(player, TotemType.WATER); }
    /**
     * Ends the grant but keeps the Morph, so tickMorph can ease out from the current weight.
     */
    public static void clear(ServerPlayer player) {UNTIL.remove(player.m_20148_()); FluidSwim.clear(player); Morph morph = MORPHS.get(player.m_20148_()); if (morph != null) {morph.end = player.m_9236_().m_46467_(); morph.endWeight = morph.weight;}}
    /** Drops the runtime state; the puddle flag is kept while a living player can't stand up. */
    public static void forget(ServerPlayer player) {
        FluidSwim.clear(player);
        UNTIL.remove(player.m_20148_()); MORPHS.remove(player.m_20148_());
        // A dead player always loses the flag.
        if (!player.m_6084_() || canStand(player)) {player.getPersistentData().m_128473_("TotemFluidPuddle"); player.m_6210_();}
    }
    /** Restores the puddle form from the saved flag if the player can't stand up, otherwise clears the flag. */
    public static void recover(ServerPlayer player) {
        UNTIL.remove(player.m_20148_()); MORPHS.remove(player.m_20148_());
        if (player.m_6084_() && player.getPersistentData().m_128471_("TotemFluidPuddle") && !canStand(player)) {
            // Starting 30 ticks back, with weight and endWeight at 1, restores the full form
            // directly.
            Morph morph = new Morph(player); morph.start = player.m_9236_().m_46467_() - 30; morph.weight = 1; morph.endWeight = 1;
            MORPHS.put(player.m_20148_(), morph);
        } else player.getPersistentData().m_128473_("TotemFluidPuddle");
        player.m_6210_();
    }
    /**
     * Computes 6t^5 - 15t^4 + 10t^3 on clamped t, which gives 0, 0.5 and 1 at t = 0, 0.5 and 1,
     * with flat slopes at both ends.
     */
    public static float ease(float t) {t = Math.max(0, Math.min(1, t)); return t*t*t*(t*(t*6-15)+10);}
    private FluidBody() {}
}
