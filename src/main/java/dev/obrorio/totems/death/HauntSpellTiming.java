/*
 * Scales timings to two thirds, rounding up. For example, delay(9)=6 and delay(10)=7, and
 * nextAttack shrinks only the remaining wait after now.
 */
package dev.obrorio.totems.death;

public final class HauntSpellTiming {
    public static int delay(int base) {
        return base <= 0 ? 0 : (int) ((2L * base + 2L) / 3L);
    }

    public static int nextAttack(int now, int previous) {
        long remaining = Math.max(0, (long) previous - now);
        return (int) Math.min(Integer.MAX_VALUE, now + (2L * remaining + 2L) / 3L);
    }

    private HauntSpellTiming() {
    }
}
