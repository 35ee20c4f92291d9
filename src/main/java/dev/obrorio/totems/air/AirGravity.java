package dev.obrorio.totems.air;

import dev.obrorio.totems.death.DeathWisp;
import dev.obrorio.totems.state.TotemService;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Resolves an entity's underlying no-gravity state beneath any active flight or capture. */
public final class AirGravity {
    /**
     * Checks run in precedence order: the first owner that stored a value supplies the baseline,
     * so a capture's saved flag wins over a flight's.
     */
    public static boolean baseline(Entity entity) {
        if (entity instanceof LivingEntity living && DeathWisp.active(living)) return DeathWisp.baseline(living);
        CompoundTag data = entity.getPersistentData();
        if (data.contains("DeathCaptureRestore")) return data.getCompound("DeathCaptureRestore").getBoolean("Gravity");
        if (data.contains("WaterCaptureRestore")) return data.getCompound("WaterCaptureRestore").getBoolean("Gravity");
        if (data.getBoolean("FireFlightOwned")) return data.getBoolean("FireFlightGravity");
        if (data.getBoolean("WaterRideOwned")) return data.getBoolean("WaterRideGravity");
        if (data.contains("AirCaptureRestore")) return data.getCompound("AirCaptureRestore").getBoolean("Gravity");
        if (data.getBoolean("AirFlightOwned")) return data.getBoolean("AirFlightGravity");
        // For players the presence of originalNoGravity is the value, not anything stored under
        // it.
        if (entity instanceof ServerPlayer player && TotemService.runtime(player).values.containsKey("gravityOwned"))
            return TotemService.runtime(player).values.containsKey("originalNoGravity");
        // Nothing owns gravity, so the current flag is the baseline.
        return entity.isNoGravity();
    }

    /**
     * Must list the same flight owners as baseline, or flight state would be missed.
     */
    public static boolean flightOwns(Entity entity) {
        return entity instanceof LivingEntity living && DeathWisp.active(living)
                || entity.getPersistentData().getBoolean("FireFlightOwned")
                || entity.getPersistentData().getBoolean("WaterRideOwned")
                || entity.getPersistentData().getBoolean("AirFlightOwned")
                || entity instanceof ServerPlayer player && TotemService.runtime(player).values.containsKey("gravityOwned");
    }

    /**
     * Must list the same capture keys as baseline.
     */
    public static boolean captureOwns(Entity entity) {
        return entity.getPersistentData().contains("DeathCaptureRestore")
                || entity.getPersistentData().contains("WaterCaptureRestore")
                || entity.getPersistentData().contains("AirCaptureRestore");
    }

    private AirGravity() {}
}
