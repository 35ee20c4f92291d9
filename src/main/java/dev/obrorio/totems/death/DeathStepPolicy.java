/*
 * Holds the Death step's numeric rules: the distance-based cost, the sample points for footholds
 * and the rift scaling.
 */
package dev.obrorio.totems.death;

public final class DeathStepPolicy {
    /**
     * The cost is a flat 14.0 up to 24 blocks and rises by 1 for each further 16; for example, 56
     * blocks costs 14 + 32/16 = 16.0.
     */
    public static double cost(double distance) { return 14.0 + Math.max(0.0, distance - 24.0) / 16.0; }

    /**
     * The midpoint comes first, followed by the centres of 8 equal slices. For 0 to 1 these are
     * 0.5, then 0.0625, 0.1875 and so on up to 0.9375, so the midpoint is never repeated.
     */
    static double[] supportPoints(double min, double max) {
        double[] points = new double[9]; points[0] = (min + max) / 2.0;
        for (int i = 0; i < 8; i++) points[i + 1] = min + (max - min) * (i + 0.5) / 8.0;
        return points;
    }

    /** Rift size relative to a player-sized body, never below 0.15. */
    public static double riftWidthScale(double width) { return Math.max(0.15, width / 0.6); }
    /**
     * Scaled against a body 1.8 tall, so a height of 0.9 gives 0.5, and anything below 0.27 gives
     * 0.15.
     */
    public static double riftHeightScale(double height) { return Math.max(0.15, height / 1.8); }

    private DeathStepPolicy() { }
}
