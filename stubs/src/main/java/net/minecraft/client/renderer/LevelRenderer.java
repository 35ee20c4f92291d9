// Stand-in for Minecraft's LevelRenderer: only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    /**
     * Packed light at a position. The stand-in world keeps no light engine and is lit as open
     * daylight everywhere: full sky and block light.
     */
    public static int m_109541_(Level level, BlockPos pos) {
        return LightTexture.m_109885_(15, 15);
    }
}
