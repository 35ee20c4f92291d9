/*
 * Rescues a player from damage by switching them into a timed flying wisp, provided they wear an
 * active Death totem necklace that can activate and their cooldown has passed. tryRescue stores
 * the whole session in one compound of the player's persistent data: a running flag, the end tick,
 * and the gravity, flight flags and fly speed to restore later. While the session runs, tick keeps
 * health at least 1 and steers velocity from the latest client input. finish restores the saved
 * settings once remaining time hits zero. Steering inputs sit in a static map keyed by player
 * UUID, and clients follow along through DeathWispNetwork.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.air.AirGravity;
import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.progression.TotemProgress;
import dev.obrorio.totems.spirit.RealmAttribution;
import dev.obrorio.totems.state.BearerEquipment;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DeathWisp {
    /**
     * Compound tag holding the wisp session; its presence plus the Running flag is what active
     * checks.
     */
    private static final String KEY = "TotemDeathWisp";
    /**
     * The time field is the server clock tick at which steer stored the input, used by tick to
     * expire stale input.
     */
    private record Input(float forward, float strafe, boolean up, boolean down, long time) {}
    /**
     * Written by steer from network handlers queued as server work and read by tick; finish and
     * forgetInput remove entries.
     */
    private static final Map<UUID, Input> INPUTS = new HashMap<>();

    /**
     * All wisp end ticks, the cooldown and input timestamps are compared against this one clock.
     */
    public static long clock(ServerPlayer player) { return player.f_8924_.m_129783_().m_46467_(); }

    /**
     * Any entity that is not a ServerPlayer, or has no session tag, is never active.
     */
    public static boolean active(LivingEntity entity) { return entity instanceof ServerPlayer player
            && player.getPersistentData().m_128441_(KEY) && player.getPersistentData().m_128469_(KEY).m_128471_("Running"); }

    public static boolean baseline(LivingEntity entity) { return entity.getPersistentData().m_128469_(KEY).m_128471_("Gravity"); }

    /**
     * Clamps the ticks left into 0..MAX_DURATION, for example End 1100 at clock 1000 gives 100; a
     * past End gives 0, which makes tick call finish.
     */
    public static int remaining(ServerPlayer player) {
        if (!active(player)) return 0;
        long expiry = player.getPersistentData().m_128469_(KEY).m_128454_("End");
        return (int) Math.max(0L, Math.min(DeathWispState.duration(true), expiry - clock(player)));
    }

    /**
     * Also true when the entity's realm-attributed source is a living entity in wisp form, so
     * entities attributed to a wisp are blocked as well.
     */
    public static boolean offenseBlocked(Entity entity) {
        if (entity == null || entity.m_9236_().f_46443_) return false;
        if (entity instanceof LivingEntity living && active(living)) return true;
        return RealmAttribution.source(entity).filter(LivingEntity.class::isInstance).map(LivingEntity.class::cast)
                .map(DeathWisp::active).orElse(false);
    }

    /**
     * Returns true only when a rescue starts. A missing cooldown entry reads as 0, so the first
     * rescue passes the ready check.
     */
    public static boolean tryRescue(ServerPlayer player, DamageSource source) {
        if (active(player) || (!player.m_6084_() && player.m_213877_()) || player.m_5833_()
                || !DeathWispState.ready(clock(player), player.getPersistentData().m_128454_("TotemDeathWispCooldown"))) return false;
        ItemStack necklace = BearerEquipment.necklace(player);
        if (!(necklace.m_41720_() instanceof TotemItem item) || item.type != TotemType.DEATH
                || !TotemItem.active(necklace) || !TotemProgress.get(player, TotemType.DEATH).canActivate()) return false;

        // Remember the flight state so finish() can restore it
        CompoundTag state = new CompoundTag();
        state.m_128379_("Running", true);
        // Session length is 80 ticks, or 160 when Death is mastered; for example, clock 1000
        // unmastered gives End 1080.
        state.m_128356_("End", clock(player) + DeathWispState.duration(TotemService.mastered(player, TotemType.DEATH)));
        state.m_128379_("Gravity", AirGravity.baseline(player));
        state.m_128379_("Mayfly", player.m_150110_().f_35936_);
        state.m_128379_("Flying", player.m_150110_().f_35935_);
        state.m_128350_("FlySpeed", player.m_150110_().m_35942_());
        state.m_128362_("Source", TotemItem.identity(necklace));
        player.getPersistentData().m_128365_(KEY, state);
        // Cooldown counts from activation, not from finish: a rescue at 5000 allows the next one
        // at 6200.
        player.getPersistentData().m_128356_("TotemDeathWispCooldown", clock(player) + 1200L);
        // Health is raised to at least 1 so the player survives into the wisp.
        player.m_21153_(Math.max(1f, player.m_21223_()));
        player.m_5810_(); player.m_8127_(); player.m_20095_();
        player.f_19789_ = 0f; player.f_19802_ = 0; player.m_20242_(true);
        // Forces both flight flags on with fly speed 0.09; their old values were saved above for
        // finish.
        player.m_150110_().f_35936_ = true; player.m_150110_().f_35935_ = true; player.m_150110_().m_35943_(0.09f);
        player.m_6885_();
        // Ends the other Death abilities first, then sends the initial state and plays the cue.
        DeathBlast.clear(player); DeathCapture.clear(player); DeathWispNetwork.send(player);
        AbilityAudio.play(player, AbilityCue.DEATH_WISP);
        return true;
    }

    /**
     * Non-finite values or magnitudes above 1 are dropped, so DeathWispMotion only ever gets
     * inputs in the -1..1 range.
     */
    public static void steer(ServerPlayer player, float forward, float strafe, boolean up, boolean down) {
        if (!active(player) || !Float.isFinite(forward) || !Float.isFinite(strafe)
                || Math.abs(forward) > 1f || Math.abs(strafe) > 1f) return;
        INPUTS.put(player.m_20148_(), new Input(forward, strafe, up, down, clock(player)));
    }

    public static void tick(ServerPlayer player) {
        if (!active(player)) return;
        if (remaining(player) == 0) { finish(player); return; }
        // Gravity, fall state and the health floor are applied again on every tick, not only at
        // activation.
        player.m_20242_(true); player.m_20095_(); player.f_19789_ = 0f;
        player.m_21153_(Math.max(1f, player.m_21223_()));
        Input input = INPUTS.get(player.m_20148_());
        // Inputs older than 10 ticks are treated as released
        Vec3 desired = input == null || clock(player) - input.time > 10L ? Vec3.f_82478_
                : DeathWispMotion.desired(player.m_20154_(), input.forward, input.strafe, input.up, input.down);
        // A zero desired vector makes the velocity ease toward a stop instead of halting at once.
        player.m_20256_(DeathWispMotion.step(player.m_20184_(), desired));
        player.f_19864_ = true;
        // Resends state every fifth tick so trackers see the falling remaining count.
        if (player.f_19797_ % 5 == 0) DeathWispNetwork.send(player);
    }

    public static void finish(ServerPlayer player) {
        if (!active(player)) return;
        // The session is read before it is removed, because the restore below needs its saved
        // values.
        CompoundTag state = player.getPersistentData().m_128469_(KEY);
        player.getPersistentData().m_128473_(KEY); INPUTS.remove(player.m_20148_());
        // Keeps gravity disabled if it was disabled before the wisp, or if the Air flight or
        // capture abilities still own it.
        player.m_20242_(state.m_128471_("Gravity") || AirGravity.flightOwns(player) || AirGravity.captureOwns(player));
        boolean special = player.m_7500_() || player.m_5833_();
        // Either special mode keeps the first flight flag on; otherwise the saved Mayfly value is
        // used.
        player.m_150110_().f_35936_ = special || state.m_128471_("Mayfly");
        // Flying resumes only when that flag is on and, outside the second special mode, the
        // player was flying before.
        player.m_150110_().f_35935_ = player.m_150110_().f_35936_ && (player.m_5833_() || state.m_128471_("Flying"));
        player.m_150110_().m_35943_(state.m_128457_("FlySpeed")); player.m_6885_();
        // For example max health 20 returns 5; max health 2 returns 1.
        player.m_21153_(DeathWispState.returnHealth(player.m_21233_()));
        // Velocity is cut to a quarter, and the final send reports 0 remaining since the tag is
        // gone.
        player.m_20256_(player.m_20184_().m_82490_(0.25)); player.f_19789_ = 0f; safePosition(player); DeathWispNetwork.send(player);
    }

    // Moves the player to a nearby free spot if the current one collides
    private static void safePosition(ServerPlayer player) {
        // Returns at once when the current box already has no collisions.
        if (player.m_9236_().m_45756_(player, player.m_20191_())) return;
        Vec3 origin = player.m_20182_();
        // Radii grow from 0 to 3. Each cell tries upward offsets 0..3 before -1 and -2, and the
        // first free spot wins. If none is found, the player stays put.
        for (int radius = 0; radius <= 3; radius++) {
            for (int y : new int[]{0, 1, 2, 3, -1, -2}) for (int x = -radius; x <= radius; x++)
                for (int z = -radius; z <= radius; z++) {
                    Vec3 target = origin.m_82520_(x, y, z); AABB box = player.m_20191_().m_82383_(target.m_82546_(origin));
                    // A spot needs its block position loaded, its box inside the world border, and
                    // no collisions.
                    if (player.m_9236_().m_46805_(BlockPos.m_274446_(target)) && player.m_9236_().m_6857_().m_61935_(box)
                            && player.m_9236_().m_45756_(player, box)) {
                        // Moves the player through their network connection, keeping the current
                        // rotation.
                        player.f_8906_.m_9774_(target.f_82479_, target.f_82480_, target.f_82481_, player.m_146908_(), player.m_146909_());
                        return;
                    }
                }
        }
    }

    /**
     * Drops only the stored steering input; the wisp session itself keeps running.
     */
    public static void forgetInput(ServerPlayer player) { INPUTS.remove(player.m_20148_()); }

    private DeathWisp() {}
}
