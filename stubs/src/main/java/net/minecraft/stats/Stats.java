// Stand-in for Minecraft's Stats: only what the mod calls.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public class Stats {
    /** Stats keyed by a custom id (the two ids below). */
    public static final StatType<ResourceLocation> f_12988_ = new StatType<>();
    /** Times the player left the game. */
    public static final ResourceLocation f_12989_ = new ResourceLocation("minecraft", "leave_game");
    /** Ticks the player has played. */
    public static final ResourceLocation f_144255_ = new ResourceLocation("minecraft", "play_time");
}
