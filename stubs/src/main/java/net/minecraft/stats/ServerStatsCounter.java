// Stand-in for Minecraft's ServerStatsCounter: only what the mod calls.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

/** A player's stat counts; a stat never counted reads 0. */
public class ServerStatsCounter {
    public final Map<Stat<?>, Integer> values = new HashMap<>();

    public int m_13015_(Stat<?> stat) {
        return values.getOrDefault(stat, 0);
    }
}
