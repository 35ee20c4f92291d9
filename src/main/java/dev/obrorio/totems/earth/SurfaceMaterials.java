/*
 * Classifies blocks for earth abilities and finds the nearest usable earth block to draw from.
 * earth is the strict test used by the ammunition search, raisable a looser one, soft a fixed
 * membership check, and raised swaps a few source blocks for the block to produce from them.
 */
package dev.obrorio.totems.earth;

import dev.obrorio.totems.state.Targeting;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;

public final class SurfaceMaterials {
    public static final int AMMUNITION_RANGE = 24;

    /**
     * Position checks (loaded, m_46739_, world border) come before the block is read. The block
     * must then be in Targeting.NATURAL, not an ore, without a block entity, with a destroy speed
     * that is not negative, free of fluid, and pass m_60838_.
     */
    public static boolean earth(Level level, BlockPos at) {
        if (!level.m_46805_(at) || !level.m_46739_(at)
                || !level.m_6857_().m_61937_(at))
            return false;
        BlockState state = level.m_8055_(at);
        return state.m_204336_(Targeting.NATURAL)
                && !state.m_204336_(Tags.Blocks.ORES) && !state.m_155947_()
                && state.m_60800_(level, at) >= 0.0F
                && state.m_60819_().m_76178_()
                && state.m_60838_(level, at);
    }

    public static Optional<BlockState> ammunition(Level level, BlockPos origin) {
        return ammunitionSource(level,origin).map(SurfaceMaterials::raised);
    }

    public static Optional<BlockState> ammunitionSource(Level level, BlockPos origin) {
        // 577 is one more than the radius squared, so the starting bound admits every in-range
        // position. The strict comparison keeps the first block found among equal distances, which
        // in this y, x, z order is the lowest one.
        BlockPos best = null; double distance = 577; BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Scans a 49-block cube, 117,649 positions, and keeps only positions within the sphere of
        // radius 24.
        for (int y=-AMMUNITION_RANGE;y<=AMMUNITION_RANGE;y++) for (int x=-AMMUNITION_RANGE;x<=AMMUNITION_RANGE;x++) for (int z=-AMMUNITION_RANGE;z<=AMMUNITION_RANGE;z++) {
                double d=x*x+y*y+z*z; if (d>=distance || d>AMMUNITION_RANGE*(double)AMMUNITION_RANGE) continue;
                cursor.m_122178_(origin.m_123341_()+x,origin.m_123342_()+y,origin.m_123343_()+z);
                // cursor is reused for every position, so a match is copied with m_7949_ before
                // cursor moves on.
                if (earth(level,cursor)) { best=cursor.m_7949_(); distance=d; }
            }
        return best==null?Optional.empty():Optional.of(level.m_8055_(best));
    }

    public static boolean soft(BlockState state) {
        return state.m_204336_(BlockTags.f_144274_)||state.m_204336_(BlockTags.f_13029_)||state.m_60713_(Blocks.f_49994_)||state.m_60713_(Blocks.f_50129_)||
                state.m_60713_(Blocks.f_220864_)||state.m_60713_(Blocks.f_220834_)||state.m_60713_(Blocks.f_50135_)||state.m_60713_(Blocks.f_50136_);
    }

    /**
     * Unlike earth, this applies no tag, ore, fluid, loading or border checks.
     */
    public static boolean raisable(Level level, BlockPos at) {
        BlockState state=level.m_8055_(at);
        return !state.m_155947_()&&state.m_60800_(level,at)>=0&&state.m_60838_(level,at);
    }

    /**
     * Three specific blocks share one replacement, two others each get their own, and every other
     * state is returned unchanged.
     */
    public static BlockState raised(BlockState state) {
        if (state.m_60713_(Blocks.f_49992_)) return Blocks.f_50062_.m_49966_();
        if (state.m_60713_(Blocks.f_49993_)) return Blocks.f_50394_.m_49966_();
        if (state.m_60713_(Blocks.f_50440_)||state.m_60713_(Blocks.f_50195_)||state.m_60713_(Blocks.f_50599_)) return Blocks.f_50493_.m_49966_();
        return state;
    }
}
