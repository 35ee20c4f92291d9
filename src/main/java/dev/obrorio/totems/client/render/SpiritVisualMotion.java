/*
 * Stateless math for spirit animation, driven by an age in ticks and an integer action code: a 0
 * to 1 reveal weight, per-action wing angles, a wingbeat and a selection bob.
 */
package dev.obrorio.totems.client.render;

public final class SpiritVisualMotion {
    /** Eight-tick fade-in, ten-tick fade-out, smoothstepped. */
    public static float revealWeight(float age, float startupRemaining) {
        // The lower ramp wins: age 4 with 10 ticks of startup left gives min(0.5, 1.0) = 0.5,
        // which smoothsteps to 0.5.
        float in = Math.min(age / 8.0F, startupRemaining / 10.0F);
        float x = Math.max(0.0F, Math.min(1.0F, in));
        return x * x * (3.0F - 2.0F * x);
    }

    public static double eagleFlap(int action, float age) {
        if (action == 2) return Math.sin(age * 0.23) * 19.0;
        if (action == 1) return buffetBeat(age) * 48.0;
        if (action == 5) return 6.0 + Math.sin(age * 0.16) * 24.0;
        return 6.0 + Math.sin(age * 0.23) * 24.0;
    }

    public static boolean fullAnimal(int action) {
        return action == 6;
    }

    /** Sine wingbeat with a twenty-tick period. */
    public static double buffetBeat(float age) {
        return Math.sin(age * Math.PI / 10.0);
    }

    /** Slow, small vertical bob. */
    public static double eagleSelectionBob(float age) {
        return Math.sin(age * 0.12) * 0.055;
    }

    private SpiritVisualMotion() {}
}
