/*
 * Derives yaw, pitch and roll offsets from time alone, using sines of differing frequencies.
 * Boosting raises the amplitude from 0.05 to 0.28, and roll uses 55% of it.
 */
package dev.obrorio.totems.fire;

/// Deterministic camera shake for Blast Boost.
public final class BlastCameraMotion {
    public record Offset(float yaw, float pitch, float roll) {}

    public static double amplitude(boolean boosting) {
        return boosting ? 0.28 : 0.05;
    }

    public static Offset sample(double time, boolean boosting) {
        double a = amplitude(boosting);
        return new Offset(
                (float) (Math.sin(time * 1.71) * a),
                (float) (Math.sin(time * 2.13 + 0.6) * a),
                (float) (Math.cos(time * 1.49) * a * 0.55));
    }

    private BlastCameraMotion() {}
}
