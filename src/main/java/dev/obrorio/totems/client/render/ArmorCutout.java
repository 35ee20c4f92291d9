/*
 * Decides whether a point on a triangular face lands on a visible texel. Barycentric weights
 * locate the point and interpolate its texture coordinates, and the alpha entry there is compared
 * with a threshold of 26.
 */
package dev.obrorio.totems.client.render;

/** Texel containment test for one triangular armor face. */
public final class ArmorCutout {
    public record Point(double x, double y, double u, double v) {}

    public static boolean opaque(double x, double y, Point a, Point b, Point c, int width,
                                 int height, int[] alpha) {
        double denominator = (b.y - c.y) * (a.x - c.x) + (c.x - b.x) * (a.y - c.y);
        // A triangle with near-zero area has no usable weights, so it counts as transparent.
        if (Math.abs(denominator) < 1.0E-9) return false;
        double weightA = ((b.y - c.y) * (x - c.x) + (c.x - b.x) * (y - c.y)) / denominator;
        double weightB = ((c.y - a.y) * (x - c.x) + (a.x - c.x) * (y - c.y)) / denominator;
        double weightC = 1.0 - weightA - weightB;
        if (weightA < -1.0E-5 || weightB < -1.0E-5 || weightC < -1.0E-5) return false;
        double u = weightA * a.u + weightB * b.u + weightC * c.u;
        double v = weightA * a.v + weightB * b.v + weightC * c.v;
        // Clamping keeps a u or v of exactly 1.0 in range: with width 16, floor(16) becomes 15.
        int px = Math.max(0, Math.min(width - 1, (int) Math.floor(u * width)));
        int py = Math.max(0, Math.min(height - 1, (int) Math.floor(v * height)));
        return alpha[py * width + px] >= 26;
    }
}
