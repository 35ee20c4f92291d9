// Stand-in for Minecraft's BiomeColors: only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class BiomeColors {
    /** The stand-in world has one plain biome; its water colour. */
    public static final int WATER = 0x3F76E4;

    public static int m_108811_(Level level, BlockPos pos) {
        return WATER;
    }
}
