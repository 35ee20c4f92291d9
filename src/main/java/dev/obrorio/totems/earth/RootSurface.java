/*
 * Finds ground height under thin horizontal strips and lays a path of points along that ground.
 * height scans the block columns under a footprint, across five block rows around originY, and
 * takes the top of the highest collision box overlapping it. path samples a line in small steps
 * and lifts each sample onto the height found at its world position.
 */
package dev.obrorio.totems.earth;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RootSurface {
    private static final double STEP = 0.125;

    public static double height(BlockGetter level, Vec3 from, Vec3 to,
            double originY, double thickness) {
        double half = thickness / 2.0;
        double minX = Math.min(from.f_82479_, to.f_82479_) - half;
        double maxX = Math.max(from.f_82479_, to.f_82479_) + half;
        double minZ = Math.min(from.f_82481_, to.f_82481_) - half;
        double maxZ = Math.max(from.f_82481_, to.f_82481_) + half;
        double top = Double.NEGATIVE_INFINITY;
        // The scan covers the row containing originY and two rows above and below it; a surface
        // further away is not seen, and the result falls back to originY.
        int baseY = BlockPos.m_274561_(0.0, originY, 0.0).m_123342_();
        for (int x = (int)Math.floor(minX); x <= (int)Math.floor(maxX); x++)
            for (int z = (int)Math.floor(minZ); z <= (int)Math.floor(maxZ); z++)
                for (int dy = 2; dy >= -2; dy--) {
                    BlockPos pos = new BlockPos(x, baseY + dy, z);
                    for (AABB box : level.m_8055_(pos).m_60812_(level, pos).m_83299_()) {
                        // Boxes that only touch the footprint's edge, or lie outside it, are
                        // skipped.
                        if (x + box.f_82291_ <= minX || x + box.f_82288_ >= maxX || z + box.f_82293_ <= minZ
                                || z + box.f_82290_ >= maxZ) continue;
                        top = Math.max(top, pos.m_123342_() + box.f_82292_);
                    }
                }
        return Double.isFinite(top) ? top : originY;
    }

    public static List<Vec3> path(BlockGetter level, Vec3 origin, Vec3 from,
            Vec3 to, double thickness) {
        double distance = from.m_82546_(to).m_165924_();
        // The number of steps comes from horizontal distance only: 1.0 blocks gives 8 steps 0.125
        // apart, and zero distance still gives one step, so the list always has at least two
        // points.
        int steps = Math.max(1, (int)Math.ceil(distance / STEP));
        // Each side of a sample's footprint is pushed out by one step length, 0.125 in that
        // example, so it reaches the neighbouring samples.
        double footprint = thickness + 2.0 * distance / steps;
        ArrayList<Vec3> points = new ArrayList<>(steps + 1);
        for (int n = 0; n <= steps; n++) {
            Vec3 point = from.m_165921_(to, n / (double)steps);
            Vec3 world = origin.m_82549_(point);
            // Points stay relative to origin; only y is shifted, by the surface height minus
            // origin's y.
            points.add(point.m_82520_(0.0, height(level, world, world, origin.f_82480_, footprint) - origin.f_82480_, 0.0));
        }
        return points;
    }

    private RootSurface() {
    }
}
