/*
 * Picks the highest finite surface height that lies at most 2.05 above feet and at most 4.05
 * below, or returns empty when none does.
 */
package dev.obrorio.totems.earth;

import java.util.Arrays;
import java.util.OptionalDouble;

public final class SurfSupport {
    public static OptionalDouble highest(double feet, double... surfaces) {
        return Arrays.stream(surfaces).filter(y -> Double.isFinite(y)
                && y - feet <= 2.05 && feet - y <= 4.05).max();
    }
    private SurfSupport() {}
}
