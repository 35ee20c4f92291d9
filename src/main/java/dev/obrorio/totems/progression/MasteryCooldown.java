/*
 * Scales a cooldown for mastered totems: ultimates keep 80 percent and other actions 70 percent,
 * rounded up, so 100 ticks becomes 70 or 80.
 */
package dev.obrorio.totems.progression;

import dev.obrorio.totems.state.Action;

public final class MasteryCooldown {
    public static int ticks(boolean mastered, Action action, int ticks) {
        if (ticks <= 0) return 0;
        if (!mastered) return ticks;
        double multiplier = action == Action.ULTIMATE ? 0.80 : 0.70;
        return (int) Math.ceil(ticks * multiplier);
    }

    private MasteryCooldown() {
    }
}
