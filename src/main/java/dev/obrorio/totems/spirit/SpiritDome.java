/*
 * Builds, once, an immutable list of unit-hemisphere vertices. There are four vertices per quad,
 * for 12 x 64 = 768 quads and 3072 points.
 */
package dev.obrorio.totems.spirit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Shared unit dome: 12 latitude bands by 64 segments, emitted as quads. */
public final class SpiritDome {

    public static final List<Vec3> UNIT = build();

    private static List<Vec3> build() {
        ArrayList<Vec3> points = new ArrayList<>();
        for (int band = 0; band < 12; band++) for (int segment = 0; segment < 64; segment++) {
            // Latitude steps by pi/24, so 12 bands climb from the equator to the pole. The top
            // band's upper edge has radius zero, which collapses those quads to triangles.
            double lo = Math.PI * band / 24, hi = Math.PI * (band + 1) / 24;
            // Longitude steps by pi/32, so 64 segments close the full circle.
            double a = Math.PI * segment / 32, c = Math.PI * (segment + 1) / 32;
            points.add(point(lo, a));
            points.add(point(lo, c));
            points.add(point(hi, c));
            points.add(point(hi, a));
        }
        return List.copyOf(points);
    }

    private static Vec3 point(double latitude, double angle) {
        double ring = Math.cos(latitude);
        return new Vec3(ring * Math.cos(angle), Math.sin(latitude), ring * Math.sin(angle));
    }

    private SpiritDome() {
    }
}
