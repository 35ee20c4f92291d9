package dev.obrorio.totems.death;

/** Shared settling motion for Death actors. */
public final class DeathGroundMotion {
    /**
     * Settled only after 20 ticks of age and with more than 20 ticks still left.
     */
    public static boolean ready(long age, long untilEnd) {
        return age >= 20 && untilEnd > 20;
    }

    /** Eased sink below the ground, rising over the first and sinking over the last 20 ticks. */
    public static double offset(double climbHeight, long age, long untilEnd) {
        double in = Math.min(age / 20.0, untilEnd / 20.0);
        double t = Math.max(0, Math.min(1, in));
        double eased = t * t * (3 - 2 * t);
        // Example: age 10 far from the end gives t 0.5, eased 0.5, so the offset is half of
        // climbHeight plus 0.12, below ground.
        return -(climbHeight + 0.12) * (1 - eased);
    }

    private DeathGroundMotion() { }
}
