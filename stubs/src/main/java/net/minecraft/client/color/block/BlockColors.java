// Stand-in for Minecraft's BlockColors: only what the mod calls.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Tint colours by block; a block with none registered is untinted white. */
public class BlockColors {
    private final Map<Block, Integer> colors = new HashMap<>();

    public void register(Block block, int rgb) {
        colors.put(block, rgb);
    }

    public int m_92577_(BlockState state, Level level, BlockPos pos, int tintIndex) {
        return colors.getOrDefault(state.m_60734_(), 0xFFFFFF);
    }
}
