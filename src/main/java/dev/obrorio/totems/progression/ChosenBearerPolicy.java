/*
 * A roll below chance picks the type at the given index; any other roll picks none.
 */
package dev.obrorio.totems.progression;

import dev.obrorio.totems.state.TotemType;

public final class ChosenBearerPolicy {
    private static final TotemType[] TYPES = new TotemType[] {
            TotemType.EARTH, TotemType.SPIRIT, TotemType.AIR, TotemType.FIRE, TotemType.WATER
    };

    private ChosenBearerPolicy() {}

    public static TotemType choose(double chance, double roll, int choice) {
        // Out-of-range or non-finite input throws. For example, chance 0.1, roll 0.05 and choice 2
        // give AIR, while roll 0.1 gives null.
        if (!Double.isFinite(chance) || chance < 0 || chance > 1 || !Double.isFinite(roll)
                || roll < 0 || roll >= 1 || choice < 0 || choice >= TYPES.length)
            throw new IllegalArgumentException("Chosen bearer roll");
        return roll < chance ? TYPES[choice] : null;
    }
}
