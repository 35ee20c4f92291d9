package dev.obrorio.totems.air;

/** An air blast is four evenly spaced pulses. */
public final class AirBlastTiming {
    public static final int DURATION = 40;
    public static final int PULSES = 4;
    /**
     * 40 / 4 = 10, so pulses fire at ages 0, 10, 20 and 30.
     */
    public static final int INTERVAL = DURATION / PULSES;

    public static boolean pulse(int age) {
        return age >= 0 && age < DURATION && age % INTERVAL == 0;
    }

    /**
     * Perfected gives 3.5 per pulse, otherwise 2.25.
     */
    public static float damage(boolean perfected) {
        // Total blast damage split evenly across the pulses.
        return (perfected ? 14.0F : 9.0F) / PULSES;
    }

    public static double fraction() {
        return 1.0D / PULSES;
    }

    private AirBlastTiming() {}
}
