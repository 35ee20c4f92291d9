// Stand-in for Minecraft's Stat: only what the mod calls.
package net.minecraft.stats;

/** One counted thing: a stat type and the value it counts. */
public class Stat<T> {
    public final StatType<T> type;
    public final T value;

    public Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }
}
