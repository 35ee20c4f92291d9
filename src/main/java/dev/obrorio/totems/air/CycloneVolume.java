/*
 * Describes the cyclone as a vertical cone whose radius grows with height, and tests whether a box
 * overlaps it.
 */
package dev.obrorio.totems.air;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CycloneVolume {
    /**
     * Height is clamped to 0..HEIGHT, so the radius runs linearly from 1.5 to 6 times WIDTH_SCALE;
     * at HEIGHT/2 it is 3.75 times WIDTH_SCALE.
     */
    public static double radiusAt(double y) {
        return (1.5D + 4.5D * Math.max(0, Math.min(CycloneController.HEIGHT, y)) / CycloneController.HEIGHT) * CycloneController.WIDTH_SCALE;
    }

    public static boolean touches(AABB box, Vec3 base) {
        if (box.f_82292_ < base.f_82480_ || box.f_82289_ > base.f_82480_ + CycloneController.HEIGHT) return false;
        // Uses the radius at the box's top, the widest point the box reaches, then compares the
        // box point nearest the axis in X and Z with that radius.
        double radius = radiusAt(box.f_82292_ - base.f_82480_);
        double x = Math.max(box.f_82288_, Math.min(base.f_82479_, box.f_82291_)) - base.f_82479_;
        double z = Math.max(box.f_82290_, Math.min(base.f_82481_, box.f_82293_)) - base.f_82481_;
        return x * x + z * z <= radius * radius;
    }

    private CycloneVolume() {}
}
