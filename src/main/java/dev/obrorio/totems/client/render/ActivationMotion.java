package dev.obrorio.totems.client.render;

public final class ActivationMotion {
    public static float weight(double age) {
        if (age <= 0 || age >= 12.0) return 0;
        // Eases in over the first 8 ticks, then back out over the remaining 4.
        double progress = age < 8.0
                ? age / 8.0
                : (age - 8.0)
                / (12.0 - 8.0);
        // Smoothstep, 3p² − 2p³. At age 4, p is 0.5, giving 0.5.
        double eased = progress * progress * (3 - 2 * progress);
        return (float) (age < 8.0 ? eased : 1 - eased);
    }

    private ActivationMotion() {
    }
}
