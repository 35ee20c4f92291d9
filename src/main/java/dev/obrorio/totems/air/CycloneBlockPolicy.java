/*
 * Decides whether the cyclone may lift the block at a position. The position must pass three level
 * checks, all six neighbours must be loaded and acceptable, and the block itself must pass a chain
 * of state tests with the block above passing m_60795_. The first failed test rejects the block.
 */
package dev.obrorio.totems.air;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Decides whether the cyclone may lift a block. */
public final class CycloneBlockPolicy {
    public static boolean borrowable(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos)
                || !level.m_46805_(pos)
                || !level.m_6857_().m_61937_(pos)) return false;
        // One unloaded neighbour, or one that fails m_60795_ and also fails the fluid or m_60804_
        // test, rejects the block.
        for (Direction side : Direction.values()) {
            BlockPos nearby = pos.m_121945_(side);
            if (!level.m_46749_(nearby)) return false;
            BlockState state = level.m_8055_(nearby);
            if (!state.m_60795_() && (!state.m_60819_().m_76178_()
                    || !state.m_60804_(level, nearby))) return false;
        }
        // A FallingBlock is never lifted, and the block above must pass m_60795_.
        BlockState state = level.m_8055_(pos);
        return !state.m_60795_()
                && !state.m_155947_()
                && state.m_60750_(level, pos) == null
                && state.m_60800_(level, pos) >= 0.0F
                && state.m_60819_().m_76178_()
                && state.m_60804_(level, pos)
                && !(state.m_60734_() instanceof FallingBlock)
                && level.m_8055_(pos.m_7494_()).m_60795_();
    }

    private CycloneBlockPolicy() {}
}
