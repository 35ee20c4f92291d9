/*
 * Works out what an entity's no-gravity flag would be with every flight, ride and capture removed,
 * and whether a flight or a capture holds the entity now. baseline reads the saved value from the
 * first owner it finds. flightOwns and captureOwns test the same owners baseline checks, split
 * into flight-like and capture-like groups.
 */
package dev.obrorio.totems.air;

import dev.obrorio.totems.death.DeathWisp;
import dev.obrorio.totems.state.TotemService;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Resolves an entity's underlying no-gravity state beneath any active flight or capture. */
public final class AirGravity {
    public static boolean baseline(Entity entity) {
        // The order sets precedence: an active DeathWisp, then Death and Water capture snapshots,
        // then Fire flight and Water ride, then Air capture and Air flight, and last the player's
        // runtime map. The first match supplies the value.
        if (entity instanceof LivingEntity living && DeathWisp.active(living)) return DeathWisp.baseline(living);
        CompoundTag data = entity.getPersistentData();
        if (data.m_128441_("DeathCaptureRestore")) return data.m_128469_("DeathCaptureRestore").m_128471_("Gravity");
        if (data.m_128441_("WaterCaptureRestore")) return data.m_128469_("WaterCaptureRestore").m_128471_("Gravity");
        if (data.m_128471_("FireFlightOwned")) return data.m_128471_("FireFlightGravity");
        if (data.m_128471_("WaterRideOwned")) return data.m_128471_("WaterRideGravity");
        if (data.m_128441_("AirCaptureRestore")) return data.m_128469_("AirCaptureRestore").m_128471_("Gravity");
        if (data.m_128471_("AirFlightOwned")) return data.m_128471_("AirFlightGravity");
        // For players the saved state is stored by presence: having the originalNoGravity key at
        // all means the original flag was true.
        if (entity instanceof ServerPlayer player && TotemService.runtime(player).values.containsKey("gravityOwned"))
            return TotemService.runtime(player).values.containsKey("originalNoGravity");
        // With no owner recorded, the live flag is itself the baseline.
        return entity.m_20068_();
    }

    public static boolean flightOwns(Entity entity) {
        return entity instanceof LivingEntity living && DeathWisp.active(living)
                || entity.getPersistentData().m_128471_("FireFlightOwned")
                || entity.getPersistentData().m_128471_("WaterRideOwned")
                || entity.getPersistentData().m_128471_("AirFlightOwned")
                || entity instanceof ServerPlayer player && TotemService.runtime(player).values.containsKey("gravityOwned");
    }

    /**
     * Capture uses the same m_128441_ key test on the three restore tags that baseline reads.
     */
    public static boolean captureOwns(Entity entity) {
        return entity.getPersistentData().m_128441_("DeathCaptureRestore")
                || entity.getPersistentData().m_128441_("WaterCaptureRestore")
                || entity.getPersistentData().m_128441_("AirCaptureRestore");
    }

    private AirGravity() {}
}
