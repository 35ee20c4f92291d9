/*
 * Models a rectangular wrap that climbs around a box, sized from the box plus a clearance taken
 * from the tube thickness. breaks yields the sorted progress fractions where segments must end,
 * and point maps an angle and a progress onto that rectangle.
 */
package dev.obrorio.totems.client.render;

import java.util.List;
import java.util.TreeSet;

public record RootWrapShape(double halfX, double halfZ, double height, double thickness) {
    public record Point(double x, double y, double z) {
    }

    /**
     * Example: a body 1 by 0.5 gives 0.04, clamped up to a tube of 0.0625, a clearance of 0.0625,
     * and half-extents of 0.5625 and 0.3125.
     */
    public static RootWrapShape fit(double bodyWidth, double bodyDepth, double rootHeight) {
        double tube = Math.max(0.0625, Math.min(0.125, Math.min(
                bodyWidth, bodyDepth) * 0.08));
        double clear = tube / 2.0 + 0.03125;
        return new RootWrapShape(bodyWidth / 2.0 + clear,
                bodyDepth / 2.0 + clear, rootHeight, tube);
    }

    public List<Double> breaks(double start, double progress) {
        TreeSet<Double> cuts = new TreeSet<>();
        cuts.add(0.0);
        cuts.add(progress);
        for (int stage = 1; stage < 20; stage++) {
            if (stage / 20.0 < progress) {
                cuts.add(stage / 20.0);
            }
        }
        double corner = Math.PI / 4.0;
        // Angle swept by the wrap over its full growth
        double path = 4.084070449666731;
        // This is the lowest k whose corner lies strictly above start; the loop ends at the first
        // corner fraction that reaches progress.
        int first = (int) Math.floor((start - corner) / (Math.PI / 2.0)) + 1;
        // Add a cut wherever the wrap passes a corner of the box
        for (int k = first; ; k++) {
            double target = corner + k * (Math.PI / 2.0);
            double fraction = (target - start) / path;
            if (fraction >= progress) {
                break;
            }
            if (fraction > 0.0) {
                cuts.add(fraction);
            }
        }
        return List.copyOf(cuts);
    }

    public Point point(double angle, double progress) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // Dividing by the larger of |cos| and |sin| projects onto the unit square, so corners sit
        // at pi/4 plus multiples of pi/2, matching the cuts in breaks.
        double scale = Math.max(Math.abs(cos), Math.abs(sin));
        return new Point(halfX * cos / scale, height * 0.92 * progress,
                halfZ * sin / scale);
    }
}
