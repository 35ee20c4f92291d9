// Stand-in for Minecraft's StatType: only what the mod calls.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

/** A kind of stat; asking twice for the same value gives the same stat. */
public class StatType<T> {
    private final Map<T, Stat<T>> stats = new HashMap<>();

    public Stat<T> m_12902_(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
    }
}
