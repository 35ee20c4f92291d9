/*
 * Routes Water totem input and per-tick updates for each player, keeping one map per ongoing
 * ability keyed by the player's UUID. Presses start abilities in handle after TotemService charges
 * cost or cooldown, and releases end the held ones. controls and steer store the latest client
 * input in the player's runtime values, each with a tick stamp. tick advances each live ability
 * and ends those whose own tick returns false, while stop and departing tear everything down.
 */
package dev.obrorio.totems.water;

import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.element.ElementBolt;
import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.InputPhase;
import dev.obrorio.totems.state.TotemController;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class WaterController implements TotemController {
    /**
     * At most one instance per ability per player; an entry leaves its map when its tick reports
     * false or the ability is ended.
     */
    private final Map<UUID, WaterBlast> blasts = new HashMap<>();
    private final Map<UUID, Geyser> geysers = new HashMap<>();
    private final Map<UUID, WaterLash> lashes = new HashMap<>();
    private final Map<UUID, WaterEnvelop> envelops = new HashMap<>();
    /**
     * rides is toggled by Mobility presses; deluges holds the Water ultimate while it runs.
     */
    private final Map<UUID, CurrentRide> rides = new HashMap<>(); private final Map<UUID, Deluge> deluges = new HashMap<>();
    /**
     * Mastery widens ranges and durations and unlocks the extra branches below.
     */
    private static boolean master(ServerPlayer player) { return TotemService.mastered(player, TotemType.WATER); }

    @Override public void handle(ServerPlayer player, ItemStack stack, Action action, InputPhase phase) {
        // Release only ends held abilities: letting go of Primary ends the lash and letting go of
        // Secondary ends the envelop. Any phase other than PRESS does nothing after this point.
        if (phase == InputPhase.RELEASE) { if (action == Action.PRIMARY) endLash(player); if (action == Action.SECONDARY) endEnvelop(player); return; }
        if (phase != InputPhase.PRESS) return;
        // In fluid form only PRIMARY and SPECIAL presses get through (and MOBILITY for masters),
        // and SPECIAL is what leaves the form.
        if (FluidBody.active(player) && action != Action.PRIMARY && action != Action.SPECIAL && !(action == Action.MOBILITY && master(player))) return;
        switch (action) {
            case PRIMARY -> {
                // A mastered player outside fluid form whose item has the ElementAlternate flag
                // fires three bolts, one per offset -4, 0 and 4, instead of loading a blast. A
                // bolt still in flight blocks a new volley before any cost is spent.
                if (!FluidBody.active(player) && master(player) && stack.m_41784_().m_128471_("ElementAlternate")) {
                    if (ElementBolt.inFlight(player)) return;
                    if (TotemService.spend(player, TotemType.WATER, action, 25, 120)) { AbilityAudio.play(player, AbilityCue.ICE_SHARDS, ElementDamage.hand(player)); for (float y : new float[] {-4, 0, 4}) ElementBolt.fire(player, false, y); }
                } else blasts.computeIfAbsent(player.m_20148_(), ignored -> new WaterBlast()).load(player);
            }
            case SECONDARY -> {
                // One geyser per player. The target is looked up with the same reach, 24 for
                // masters and 16 otherwise, as the fallback end point below.
                if (geysers.containsKey(player.m_20148_())) return; var resolved = ElementDamage.target(player, master(player)?24:16);
                if (!TotemService.spend(player, TotemType.WATER, action, 25, 160)) return;
                // With no entity found, the geyser is placed at the end point of that reach.
                Vec3 location = resolved.map(Entity::m_20182_).orElseGet(() -> ElementDamage.end(player, master(player)?24:16));
                geysers.put(player.m_20148_(), new Geyser(player, location)); AbilityAudio.play(player, AbilityCue.GEYSER, location);
            }
            case MOBILITY -> {
                // A second press ends the ride and applies its cooldown. Starting needs a
                // non-empty surface at the player's position and, for non-masters, not being in
                // fluid form.
                if (rides.containsKey(player.m_20148_())) { endRide(player); return; }
                if ((master(player) || !FluidBody.active(player)) && !CurrentRide.surface(player, player.m_20182_()).isEmpty() && TotemService.travelSpend(player, TotemType.WATER, action, 0, 0)) rides.put(player.m_20148_(), new CurrentRide(player));
            }
            case SPECIAL -> {
                // Special toggles fluid form, and leaving it spends nothing but sets an 80 tick
                // cooldown.
                if (FluidBody.active(player)) { FluidBody.clear(player); TotemService.cooldown(player, TotemType.WATER, action, 80); return; }
                // Entry is refused while FluidBody still reports a weight above .01.
                if (FluidBody.weight(player) > .01) return;
                // Non-masters cannot enter the form while riding a current.
                if (!master(player) && rides.containsKey(player.m_20148_())) return;
                if (!TotemService.travelSpend(player, TotemType.WATER, action, 30, 400)) return;
                // Masters get 320 for the form, others 160.
                FluidBody.begin(player, master(player) ? 320 : 160);
            }
            // Only masters can cast it, and only one deluge at a time. ultimateUntil becomes the
            // current runtime tick plus DelugePhases.END, and tick sets it back to 0 when the
            // deluge finishes.
            case ULTIMATE -> { if (master(player) && !deluges.containsKey(player.m_20148_()) && TotemService.spend(player, TotemType.WATER, action, 100, 2400)) { deluges.put(player.m_20148_(), new Deluge(player)); TotemService.runtime(player).ultimateUntil = TotemService.runtime(player).tick + DelugePhases.END; } }
            default -> {}
        }
    }
    /**
     * The cooldown is applied only when a lash was actually removed, so calls with nothing held
     * set no cooldown.
     */
    private void endLash(ServerPlayer player) { if (lashes.remove(player.m_20148_()) != null) TotemService.cooldown(player, TotemType.WATER, Action.PRIMARY, 40); }
    /**
     * Same pattern as endLash, but the envelop is closed first so the target's saved flags are
     * restored before the cooldown.
     */
    private void endEnvelop(ServerPlayer player) { var held = envelops.remove(player.m_20148_()); if (held != null) { held.close(); TotemService.cooldown(player, TotemType.WATER, Action.SECONDARY, 160); } }
    private void endRide(ServerPlayer player) { var ride = rides.remove(player.m_20148_()); if (ride != null) { ride.close(player); TotemService.cooldown(player, TotemType.WATER, Action.MOBILITY, 120); } }
    /**
     * Returns 0 when the player has no blast entry.
     */
    public int loaded(ServerPlayer player) { var blast = blasts.get(player.m_20148_()); return blast == null ? 0 : blast.count(); }
    /**
     * waterSprint keeps the previous sprint state, so a master's ride surges only when sprint goes
     * from off to on. Two calls with sprint true surge once. The heartbeat stamp lets tick keep a
     * master's blast firing between reports.
     */
    public void controls(ServerPlayer player, boolean held, boolean sprint) { var runtime = TotemService.runtime(player); runtime.values.put("waterAttack", held ? 1.0 : 0.0); runtime.times.put("waterControlHeartbeat", runtime.tick); if (held) { var blast = blasts.get(player.m_20148_()); if (blast != null) blast.fire(player); } if (sprint && runtime.values.getOrDefault("waterSprint", 0.0) == 0 && master(player)) { var ride = rides.get(player.m_20148_()); if (ride != null) ride.surge(player); } runtime.values.put("waterSprint", sprint ? 1.0 : 0.0); }
    /**
     * Stamped with the runtime tick so tick can ignore steering that is 10 or more ticks old.
     */
    public void steer(ServerPlayer player, float forward, float strafe, boolean jump, boolean sneak) { var runtime = TotemService.runtime(player); runtime.values.put("waterJump", jump ? 1.0 : 0.0); runtime.values.put("waterSneak", sneak ? 1.0 : 0.0); runtime.values.put("waterForward", (double) forward); runtime.values.put("waterStrafe", (double) strafe); runtime.times.put("waterSteer", runtime.tick); }
    @Override public void tick(ServerPlayer player, ItemStack stack) {
        // Masters fire every tick while waterAttack is set and the last heartbeat is under 10
        // ticks old. With a heartbeat at tick 200, ticks 200 to 209 fire and 210 does not. The
        // -100 default keeps a heartbeat that was never sent out of range.
        var blast = blasts.get(player.m_20148_()); if (blast != null) { blast.tick(player); var runtime = TotemService.runtime(player); if (master(player) && runtime.values.getOrDefault("waterAttack", 0.0) > 0 && runtime.tick - runtime.times.getOrDefault("waterControlHeartbeat", -100L) < 10) blast.fire(player); }
        // A finished geyser is dropped without any cooldown.
        var geyser = geysers.get(player.m_20148_()); if (geyser != null && !geyser.tick(player)) geysers.remove(player.m_20148_());
        var lash = lashes.get(player.m_20148_()); if (lash != null && !lash.tick(player)) endLash(player);
        var envelop = envelops.get(player.m_20148_()); if (envelop != null && !envelop.tick(player)) endEnvelop(player);
        // Steering 10 or more ticks old is passed as zero movement with jump and sneak off. The
        // ride is not ticked at all while FluidSwim reports the player submerged, so it neither
        // moves nor ends then.
        var ride = rides.get(player.m_20148_()); var runtime = TotemService.runtime(player); boolean controlled = runtime.tick - runtime.times.getOrDefault("waterSteer", -100L) < 10; if (ride != null && !FluidSwim.submerged(player) && !ride.tick(player, controlled ? runtime.values.getOrDefault("waterForward", 0.0).floatValue() : 0, controlled ? runtime.values.getOrDefault("waterStrafe", 0.0).floatValue() : 0, controlled && runtime.values.getOrDefault("waterJump", 0.0) > 0, controlled && runtime.values.getOrDefault("waterSneak", 0.0) > 0)) endRide(player);
        var deluge = deluges.get(player.m_20148_()); if (deluge != null && !deluge.tick(player)) { deluges.remove(player.m_20148_()); runtime.ultimateUntil = 0; }
    }
    public void departing(Entity entity) {
        // Iterates a copy of the entries so removing from envelops inside the loop is allowed. Any
        // envelop holding the departing entity is closed without a cooldown for its owner.
        for (var entry : List.copyOf(envelops.entrySet())) if (entry.getValue().contains(entity)) { entry.getValue().close(); envelops.remove(entry.getKey()); }
        if (entity instanceof ServerPlayer player) stop(player);
    }
    /**
     * endLash, endEnvelop and endRide still apply their cooldowns when something was active.
     * Blasts and geysers are dropped silently, and a deluge is closed.
     */
    @Override public void stop(ServerPlayer player) { CageFlight.clear(player); blasts.remove(player.m_20148_()); TotemService.runtime(player).values.remove("waterAttack"); geysers.remove(player.m_20148_()); endLash(player); endEnvelop(player); endRide(player); FluidBody.clear(player); var deluge = deluges.remove(player.m_20148_()); if (deluge != null) deluge.close(player); ElementNetwork.clear(player); }
}
