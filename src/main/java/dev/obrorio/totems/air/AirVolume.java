/*
 * Geometric tests for Air reach: a sphere against a box, a box against a segment along the look
 * axis, and a moving box against another box. swept reduces its case to a point moving past an
 * enlarged box, and measures it with distanceSquared.
 */
package dev.obrorio.totems.air;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Shared Air volume tests. */
public final class AirVolume {
    public static boolean touches(AABB box, Vec3 center, double radius) {
        // Clamping the centre into the box gives the box's closest point. Squared distances avoid
        // a square root, and a centre inside the box clamps to itself and always touches.
        double x = Math.max(box.f_82288_, Math.min(box.f_82291_, center.f_82479_));
        double y = Math.max(box.f_82289_, Math.min(box.f_82292_, center.f_82480_));
        double z = Math.max(box.f_82290_, Math.min(box.f_82293_, center.f_82481_));
        return new Vec3(x, y, z).m_82557_(center) <= radius * radius;
    }

    /** Whether the box's projection onto the look axis overlaps the segment from the eye to the given length. */
    public static boolean axial(AABB box, Vec3 eye, Vec3 look, double length) {
        Vec3 c = box.m_82399_();
        double along = c.m_82546_(eye).m_82526_(look);
        // Half the box's extent projected onto the look axis; a box 2 wide with look along x gives
        // 1. look should be unit length for length to be in blocks.
        double boundsRadius = (Math.abs(look.f_82479_) * (box.f_82291_ - box.f_82288_)
                + Math.abs(look.f_82480_) * (box.f_82292_ - box.f_82289_)
                + Math.abs(look.f_82481_) * (box.f_82293_ - box.f_82290_)) * 0.5D;
        return along - boundsRadius <= length && along + boundsRadius >= 0.0D;
    }

    /** Whether the first box comes within range of the second at any point along its motion. */
    public static boolean swept(AABB first, Vec3 motion, AABB second, double contactRange) {
        Vec3 center = first.m_82399_();
        // Growing the second box by half the first's size lets the first box be treated as its
        // centre point moving along motion.
        AABB target = second.m_82377_((first.f_82291_ - first.f_82288_) * 0.5D,
                (first.f_82292_ - first.f_82289_) * 0.5D,
                (first.f_82293_ - first.f_82290_) * 0.5D);
        double start = 0.0D;
        double end = 1.0D;
        // Ternary search for the closest point along the motion.
        for (int pass = 0; pass < 48; pass++) {
            double firstPoint = (start * 2.0D + end) / 3.0D;
            double secondPoint = (start + end * 2.0D) / 3.0D;
            if (distanceSquared(target, center.m_82549_(motion.m_82490_(firstPoint)))
                    <= distanceSquared(target, center.m_82549_(motion.m_82490_(secondPoint)))) end = secondPoint;
            else start = firstPoint;
        }
        // The start and end are checked as well, which covers a minimum at either end and zero
        // motion.
        double best = Math.min(distanceSquared(target, center),
                Math.min(distanceSquared(target, center.m_82549_(motion)),
                        distanceSquared(target, center.m_82549_(motion.m_82490_((start + end) * 0.5D)))));
        // The small epsilon lets an exact touch at contactRange, including range 0 with contact,
        // count despite rounding.
        double limit = contactRange * contactRange + 1.0E-9D;
        return best <= limit;
    }

    private static double distanceSquared(AABB box, Vec3 point) {
        // Per axis this is the gap outside the box, or 0 when the point lies within the box on
        // that axis, so a point inside gives 0.
        double x = Math.max(box.f_82288_ - point.f_82479_, Math.max(0.0D, point.f_82479_ - box.f_82291_));
        double y = Math.max(box.f_82289_ - point.f_82480_, Math.max(0.0D, point.f_82480_ - box.f_82292_));
        double z = Math.max(box.f_82290_ - point.f_82481_, Math.max(0.0D, point.f_82481_ - box.f_82293_));
        return x * x + y * y + z * z;
    }

    private AirVolume() {}
}
