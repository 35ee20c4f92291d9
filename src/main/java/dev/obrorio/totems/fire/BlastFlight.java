package dev.obrorio.totems.fire;

/// Oracle for the airborne half of Blast Boost: duration and the lean-aware body pose.
public final class BlastFlight {
    public static long until(long start, boolean mastered) {
        // A mastered flight has no time limit.
        return mastered ? Long.MAX_VALUE : start + 80L;
    }

    public static boolean ended(long now, long start, long until, boolean grounded, boolean airborne) {
        // Landing ends the flight only once it has been airborne or at least four ticks have
        // passed, so the launch tick cannot end it.
        return now >= until || (grounded && (airborne || now - start >= 4L));
    }

    /// Forward lean in degrees, 90 being horizontal. Negative pitch tilts up to
    /// 45 degrees back toward upright; positive pitch straightens the body, and
    /// that lean fades out smoothly as clearance drops below ten blocks.
    public static double lean(float pitch, double clearance) {
        double angle = pitch < 0.0F
                ? 90.0 + Math.max(-90.0F, pitch) * 0.5
                : 90.0F - Math.min(90.0F, pitch);
        if (pitch > 0.0F) {
            double t = Math.max(0.0, Math.min(1.0, clearance / 10.0));
            // At a clearance of 5, t is 0.5 and the lean is halved. At 10 or more, it is
            // unchanged.
            angle *= t * t * (3.0 - 2.0 * t);
        }
        return angle;
    }

    private BlastFlight() {}
}
