package dev.obrorio.totems.air;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Decides whether the cyclone may lift a block. */
public final class CycloneBlockPolicy {
    public static boolean borrowable(ServerLevel level, BlockPos pos) {
        // Unloaded positions or those outside the world border are never lifted.
        if (!level.isLoaded(pos)
                || !level.hasChunkAt(pos)
                || !level.getWorldBorder().isWithinBounds(pos)) return false;
        // Each neighbour must be loaded and either air or a solid-rendering block with no fluid.
        for (Direction side : Direction.values()) {
            BlockPos nearby = pos.relative(side);
            if (!level.isLoaded(nearby)) return false;
            BlockState state = level.getBlockState(nearby);
            if (!state.isAir() && (!state.getFluidState().isEmpty()
                    || !state.isSolidRender(level, nearby))) return false;
        }
        BlockState state = level.getBlockState(pos);
        // A negative destroy speed marks an unbreakable block. The block above must be air.
        return !state.isAir()
                && !state.hasBlockEntity()
                && state.getMenuProvider(level, pos) == null
                && state.getDestroySpeed(level, pos) >= 0.0F
                && state.getFluidState().isEmpty()
                && state.isSolidRender(level, pos)
                && !(state.getBlock() instanceof FallingBlock)
                && level.getBlockState(pos.above()).isAir();
    }

    private CycloneBlockPolicy() {}
}
