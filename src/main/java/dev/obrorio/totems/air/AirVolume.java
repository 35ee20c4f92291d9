package dev.obrorio.totems.air;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Shared Air volume tests. */
public final class AirVolume {
    public static boolean touches(AABB box, Vec3 center, double radius) {
        // Clamping the centre into the box gives the box point nearest it, a sphere and box
        // overlap test.
        double x = Math.max(box.minX, Math.min(box.maxX, center.x));
        double y = Math.max(box.minY, Math.min(box.maxY, center.y));
        double z = Math.max(box.minZ, Math.min(box.maxZ, center.z));
        return new Vec3(x, y, z).distanceToSqr(center) <= radius * radius;
    }

    /** Whether the box's projection onto the look axis overlaps the segment from the eye to the given length. */
    public static boolean axial(AABB box, Vec3 eye, Vec3 look, double length) {
        Vec3 c = box.getCenter();
        double along = c.subtract(eye).dot(look);
        // Half the box's extent projected onto look; this is only a length when look is unit
        // length.
        double boundsRadius = (Math.abs(look.x) * (box.maxX - box.minX)
                + Math.abs(look.y) * (box.maxY - box.minY)
                + Math.abs(look.z) * (box.maxZ - box.minZ)) * 0.5D;
        return along - boundsRadius <= length && along + boundsRadius >= 0.0D;
    }

    /** Whether the first box comes within range of the second at any point along its motion. */
    public static boolean swept(AABB first, Vec3 motion, AABB second, double contactRange) {
        Vec3 center = first.getCenter();
        // Growing the second box by half the first's size reduces the first box to its centre
        // point.
        AABB target = second.inflate((first.maxX - first.minX) * 0.5D,
                (first.maxY - first.minY) * 0.5D,
                (first.maxZ - first.minZ) * 0.5D);
        double start = 0.0D;
        double end = 1.0D;
        // Ternary search for the closest point along the motion.
        for (int pass = 0; pass < 48; pass++) {
            double firstPoint = (start * 2.0D + end) / 3.0D;
            double secondPoint = (start + end * 2.0D) / 3.0D;
            if (distanceSquared(target, center.add(motion.scale(firstPoint)))
                    <= distanceSquared(target, center.add(motion.scale(secondPoint)))) end = secondPoint;
            else start = firstPoint;
        }
        // Endpoints are checked too, in case the minimum lies at either end.
        double best = Math.min(distanceSquared(target, center),
                Math.min(distanceSquared(target, center.add(motion)),
                        distanceSquared(target, center.add(motion.scale((start + end) * 0.5D)))));
        // The small epsilon counts exact contact despite rounding.
        double limit = contactRange * contactRange + 1.0E-9D;
        return best <= limit;
    }

    private static double distanceSquared(AABB box, Vec3 point) {
        // Zero on each axis inside the box, so points within it have distance 0.
        double x = Math.max(box.minX - point.x, Math.max(0.0D, point.x - box.maxX));
        double y = Math.max(box.minY - point.y, Math.max(0.0D, point.y - box.maxY));
        double z = Math.max(box.minZ - point.z, Math.max(0.0D, point.z - box.maxZ));
        return x * x + y * y + z * z;
    }

    private AirVolume() {}
}
