/*
 * Moves a player straight ahead along a fluid or solid surface for as long as one CurrentRide
 * instance lives. The constructor records the start tick, the gravity baseline and at most one
 * guest. tick runs each movement step and returns false when the ride should end. surge opens a
 * wave window that raises the crest and speed and deals damage. While the ride holds the m_20242_
 * flag, that fact is mirrored in persistent data so the static recover can put it back without an
 * instance.
 */
package dev.obrorio.totems.water;

import dev.obrorio.totems.air.AirGravity;
import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.earth.EarthWaveMotion;
import dev.obrorio.totems.earth.SurfWaveMotion;
import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.progression.BurstCharges;
import dev.obrorio.totems.progression.MasteryCharges;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CurrentRide {
    /**
     * Starts at -100, so the age now - surge is at least 100 ticks before any surge.
     */
    private long surge = -100L;
    private ElementDamage.Cast surgeCast;
    /**
     * Targets already tried during the current surge; cleared on each surge.
     */
    private final Set<UUID> waveHits = new HashSet<>();
    private final long start;
    private final boolean gravity;
    private final List<UUID> guests = new ArrayList<>();
    /**
     * True while this ride has set m_20242_ to true and written the two persistent keys.
     */
    private boolean owned;
    public CurrentRide(ServerPlayer player) {
        this.start = player.m_9236_().m_46467_();
        this.gravity = AirGravity.baseline(player);
        for (ServerPlayer other : player.m_284548_().m_6907_()) {
            // The size check lets only the first qualifying nearby player become a guest.
            if (canCarry(player, other) && other.m_20280_(player) <= 9.0D && guests.size() < 1)
                guests.add(other.m_20148_());
        }
    }

    public void surge(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        // Refuses a new surge while the last window is active, before any charge or cost is taken.
        if (SurfWaveMotion.active(now - surge)) return;
        BurstCharges charges = MasteryCharges.get(player, "waterWave");
        long clock = MasteryCharges.clock(player);
        // Checks the charge before spending, and uses the charge only after the spend succeeds.
        if (!charges.canUse(null, clock)
                || !TotemService.spend(player, TotemType.WATER, Action.MOBILITY, 15.0D, 0)) return;
        charges.use(null, clock, 84);
        MasteryCharges.save(player, "waterWave", charges);
        surge = now;
        AbilityAudio.play(player, AbilityCue.CURRENT_SURGE);
        surgeCast = ElementDamage.begin(player, TotemType.WATER);
        waveHits.clear();
    }

    public boolean tick(ServerPlayer player, float forward, float strafe, boolean jump, boolean sneak) {
        if (jump) {
            AbilityAudio.play(player, AbilityCue.CURRENT_JUMP);
            double yaw = Math.toRadians(player.m_146908_());
            // Closes first so the flag and guests are released before the jump push is applied.
            close(player);
            Targeting.push(player, new Vec3(
                    -Math.sin(yaw) * 1.25D,
                    0.72D + Math.max(0.0D, player.m_20154_().f_82480_) * 0.25D,
                    Math.cos(yaw) * 1.25D));
            return false;
        }
        // Upkeep failure ends the ride by returning false without calling close.
        if (!TotemService.travelUpkeep(player, TotemType.WATER, Action.MOBILITY, 0.15D, 1)) return false;
        boolean master = TotemService.mastered(player, TotemType.WATER);
        forward = 1.0F;
        strafe = 0.0F;
        double yaw = Math.toRadians(player.m_146908_());
        // With forward 1 and strafe 0 this is (-sin yaw, 0, cos yaw), a unit vector; it is scaled
        // to 1.0 per tick for masters and 0.65 otherwise.
        Vec3 input = new Vec3(-Math.sin(yaw) * forward + Math.cos(yaw) * strafe, 0.0D,
                Math.cos(yaw) * forward + Math.sin(yaw) * strafe);
        if (input.m_82556_() > 1.0D) input = input.m_82541_();
        input = input.m_82490_(master ? 1.0D : 0.65D);

        long age = player.m_9236_().m_46467_() - surge;
        boolean wave = master && SurfWaveMotion.active(age);
        double crest = wave ? SurfWaveMotion.height(age) : 0.0D;
        // Passed to WaterLavaContact and the network packet: 2.4 in a wave, 1.4 for masters,
        // otherwise 1.0.
        float scale = wave ? 2.4F : master ? 1.4F : 1.0F;
        // Samples the surface at the next position so the height correction leads the movement.
        OptionalDouble floor = surface(player, player.m_20182_().m_82549_(input));
        double lift = player.m_20184_().f_82480_;
        if (floor.isPresent()) {
            if (!owned) {
                owned = true;
                player.getPersistentData().m_128379_("WaterRideOwned", true);
                player.getPersistentData().m_128379_("WaterRideGravity", gravity);
            }
            player.m_20242_(true);
            // Aims for surface + 0.45 + crest, clamped per tick. Example: surface 62.0, crest 0, Y
            // 61.8 gives 0.65, clamped to 0.16.
            lift = Math.max(wave ? -0.30D : -0.16D,
                    Math.min(wave ? 0.30D : 0.16D,
                            floor.getAsDouble() + 0.45D + crest - player.m_20186_()));
            player.f_19789_ = 0.0F;
        } else release(player);
        // When the surface is more than 0.05 above the player, tries a direct lift of at most 1.5
        // if both the raised box and the raised, moved box pass m_45756_; lift then becomes zero.
        if (floor.isPresent() && floor.getAsDouble() > player.m_20186_() + 0.05D) {
            double rise = floor.getAsDouble() + 0.45D + crest - player.m_20186_();
            AABB body = player.m_20191_();
            if (rise <= 1.5D && player.m_9236_().m_45756_(player, body.m_82363_(0.0D, rise, 0.0D).m_82406_(0.001D))
                    && player.m_9236_().m_45756_(player, body.m_82383_(input).m_82386_(0.0D, rise, 0.0D))) {
                player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_() + rise, player.m_20189_(),
                        player.m_146908_(), player.m_146909_());
                lift = 0.0D;
            }
        }
        Vec3 motion = new Vec3(input.f_82479_, lift, input.f_82481_);
        Vec3 moved = Entity.m_198894_(player, motion, player.m_20191_(), player.m_9236_(),
                player.m_9236_().m_183134_(player, player.m_20191_().m_82369_(motion)));
        WaterLavaContact.ride(player, player.m_20182_(), crest, scale, player.m_9236_().m_46467_() - start);
        // Reports contact at both the current position and the destination of this step.
        WaterLavaContact.ride(player, player.m_20182_().m_82549_(moved), crest, scale, player.m_9236_().m_46467_() - start);
        Targeting.push(player, moved);
        player.f_19864_ = true;
        player.f_8906_.f_9736_ = false;
        player.f_8906_.f_9737_ = 0;
        if (wave) {
            AABB area = EarthWaveMotion.volume(player.m_20182_(), moved, player.m_146908_(),
                    Math.max(1.0D, crest + 0.65D), 4.08D, 1.6D).m_82377_(0.0D, 0.2D, 0.0D);
            for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, area,
                    candidate -> Targeting.eligible(player, candidate) && player.m_142582_(candidate))) {
                // The UUID is recorded before the hit, so a target whose hit returns false is not
                // tried again this surge.
                if (waveHits.add(target.m_20148_())
                        && ElementDamage.hit(player, surgeCast, target, 12.0F, 20)) {
                    // Knockback is 0.4 of the horizontal movement plus 0.5 upward.
                    target.m_20256_(moved.m_82542_(0.4D, 0.0D, 0.4D).m_82520_(0.0D, 0.5D, 0.0D));
                    target.f_19864_ = true;
                }
            }
        }
        // Iterates over a copy because guests.remove runs inside the loop.
        for (UUID id : List.copyOf(guests)) {
            Player other = player.m_284548_().m_46003_(id);
            if (!(other instanceof ServerPlayer rider) || !canCarry(player, rider)
                    || rider.m_20280_(player) > 36.0D) {
                guests.remove(id);
                continue;
            }
            // (cos yaw, sin yaw) is perpendicular to the forward vector (-sin yaw, cos yaw), so
            // the seat sits 1.1 to the side.
            Vec3 seat = player.m_20182_().m_82520_(Math.cos(yaw) * 1.1D, 0.0D, Math.sin(yaw) * 1.1D);
            // If the seat is blocked the guest stays listed but is not moved this tick.
            if (rider.m_9236_().m_45756_(rider, rider.m_20191_().m_82383_(seat.m_82546_(rider.m_20182_())))) {
                rider.f_8906_.m_9774_(seat.f_82479_, seat.f_82480_, seat.f_82481_,
                        rider.m_146908_(), rider.m_146909_());
                rider.m_20256_(Vec3.f_82478_);
                rider.f_19789_ = 0.0F;
            }
        }
        // Sends the ride packet on every third runtime tick.
        if (TotemService.runtime(player).tick % 3L == 0L)
            ElementNetwork.send(player, 202, player.m_20182_(),
                    new Vec3(moved.f_82479_, crest, moved.f_82481_), -1,
                    (int) (player.m_9236_().m_46467_() - start), 10, scale);
        return true;
    }

    public static boolean canCarry(ServerPlayer player, ServerPlayer other) {
        return other != player && other.m_6084_() && !other.m_5833_()
                && other.m_9236_() == player.m_9236_() && other.m_6144_()
                && player.m_7307_(other);
    }

    /**
     * Starts from the solid height, then scans fluid cells from 2 above to 4 below; only a fluid's
     * top cell counts, and only if its top lies within 4.0 below to 1.2 above the player's Y.
     * Returns the highest, or empty if none.
     */
    public static OptionalDouble surface(ServerPlayer player, Vec3 position) {
        OptionalDouble solid = Targeting.surfHeight(player, position);
        double high = solid.orElse(Double.NEGATIVE_INFINITY);
        BlockPos column = BlockPos.m_274446_(position);
        // If m_46805_ fails for the column, the fluid scan is skipped and the solid result is
        // returned.
        if (!player.m_9236_().m_46805_(column)) return solid;
        for (int y = 2; y >= -4; y--) {
            BlockPos at = column.m_7918_(0, y, 0);
            FluidState fluid = player.m_9236_().m_6425_(at);
            if (!(fluid.m_205070_(FluidTags.f_13131_) || fluid.m_205070_(FluidTags.f_13132_))
                    || player.m_9236_().m_6425_(at.m_7494_()).m_192917_(fluid.m_76152_())) continue;
            double top = at.m_123342_() + fluid.m_76155_(player.m_9236_(), at);
            if (top <= player.m_20186_() + 1.2D && top >= player.m_20186_() - 4.0D)
                high = Math.max(high, top);
        }
        return Double.isFinite(high) ? OptionalDouble.of(high) : OptionalDouble.empty();
    }

    private void release(ServerPlayer player) {
        if (!owned) return;
        owned = false;
        player.getPersistentData().m_128473_("WaterRideOwned");
        player.getPersistentData().m_128473_("WaterRideGravity");
        // Puts back the baseline from construction, or true if AirGravity.captureOwns.
        player.m_20242_(gravity || AirGravity.captureOwns(player));
    }

    public void close(ServerPlayer player) {
        release(player);
        guests.clear();
        player.f_19789_ = 0.0F;
        // Protects against fall handling for 40 runtime ticks after the ride ends.
        TotemService.runtime(player).safeFallUntil = TotemService.runtime(player).tick + 40L;
    }

    /**
     * Applies the same rule as release using only the persistent keys, for when no ride instance
     * remains.
     */
    public static void recover(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_("WaterRideOwned")) return;
        player.m_20242_(data.m_128471_("WaterRideGravity") || AirGravity.captureOwns(player));
        data.m_128473_("WaterRideOwned");
        data.m_128473_("WaterRideGravity");
    }

}
