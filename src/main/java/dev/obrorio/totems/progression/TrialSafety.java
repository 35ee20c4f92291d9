/*
 * Trial helpers: one finds a spot near an altar where a mob can be moved, and the other blocks
 * conversion of entities tagged with a trial owner.
 */
package dev.obrorio.totems.progression;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingConversionEvent;

public final class TrialSafety {
    /**
     * Searches square rings around the altar from radius 1 to 8, nearest ring first, and within a
     * ring by x, then z, then height from 5 below to 6 above. It returns the first spot whose
     * level checks and supporting block pass, where the mob's box fits, and which passes the final
     * bounds check. Ring 2, for example, visits the 16 cells of a 5 by 5 square minus its inner 3
     * by 3.
     */
    public static Optional<Vec3> returnPosition(ServerLevel level, Mob mob, BlockPos altar) {
        for (int radius = 1; radius <= 8; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // Only the outer ring of the current radius
                    if (Math.abs(x) != radius && Math.abs(z) != radius) {
                        continue;
                    }

                    for (int dy = -5; dy <= 6; dy++) {
                        BlockPos pos = altar.m_7918_(x, dy, z);
                        if (!level.m_46805_(pos) || !level.m_8055_(pos.m_7495_()).m_280296_()) {
                            continue;
                        }

                        Vec3 at = Vec3.m_82539_(pos);
                        // Shifts the mob's current box by the offset from its position to the
                        // candidate, so the fit test uses the mob's own size.
                        AABB box = mob.m_20191_().m_82383_(at.m_82546_(mob.m_20182_()));
                        if (level.m_45756_(mob, box) && level.m_6857_().m_61937_(pos)) {
                            return Optional.of(at);
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Cancels the event for any entity that carries the trial owner tag, whatever its type.
     */
    public static void preventConversion(LivingConversionEvent.Pre event) {
        if (event.getEntity().getPersistentData().m_128403_("TotemTrialOwner")) {
            event.setCanceled(true);
        }
    }
}
