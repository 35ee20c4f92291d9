/*
 * Shapes loudness over a sound's life: a linear attack and release capped at 1, plus easing toward
 * a target.
 */
package dev.obrorio.totems.audio;

public final class SoundEnvelope {
    public static float gain(int age, int duration, int attack, int release) {
        if (age < 0 || age >= duration) return 0F;
        // With duration 20, attack 3 and release 6: age 0 gives 1/3, age 2 gives 1, and age 17
        // gives 3/6 = 0.5.
        return Math.min(1F, Math.min((age + 1F) / Math.max(1, attack),
                (float) (duration - age) / Math.max(1, release)));
    }

    public static float approach(float current, float target) {
        // Rising eases 30% of the gap per call, while falling eases 24%.
        float step = target > current ? 0.30F : 0.24F;
        return current + (target - current) * step;
    }

    private SoundEnvelope() {}
}
