/*
 * Maps a percentile from 0 to 99 to an energy capacity, giving 200, 230, 260 or 300 with chances
 * of 60, 25, 10 and 5 percent, and checks a capacity against those four values.
 */
package dev.obrorio.totems.progression;

public final class MasteryEnergy {
    public static int roll(int percentile) {
        if (percentile < 0 || percentile >= 100) throw new IllegalArgumentException("Percentile");
        return percentile < 60 ? 200 : percentile < 85 ? 230 : percentile < 95 ? 260 : 300;
    }

    public static boolean valid(int capacity) {
        return capacity == 200 || capacity == 230 || capacity == 260 || capacity == 300;
    }

    private MasteryEnergy() {
    }
}
