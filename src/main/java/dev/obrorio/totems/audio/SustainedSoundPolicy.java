/*
 * Pure helpers for looping sounds: a linear fade-in, a linear fade-out from a starting gain, and
 * detection of a new fireball load.
 */
package dev.obrorio.totems.audio;

public final class SustainedSoundPolicy {
    public static float attack(int age, int ticks) {
        return ticks <= 0 ? 1F : Math.min(1F, (age + 1F) / ticks);
    }

    public static float release(float start, int age, int ticks) {
        return start * Math.max(0F, 1F - (float) age / Math.max(1, ticks));
    }

    public static boolean newFireballLoad(double previousAge, double previousCount,
                                          double age, double count) {
        // A new load is seen when age drops below its previous value or count rises.
        return age < previousAge || count > previousCount;
    }

    private SustainedSoundPolicy() {}
}
