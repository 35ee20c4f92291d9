// Stand-in for Minecraft's LevelAccessor: only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** A level blocks can be written to. */
public interface LevelAccessor extends BlockGetter {
    /** Whether this is a client's copy of the level. */
    boolean m_5776_();

    /**
     * Sets the block state at pos; false when nothing changed or pos is outside the build range.
     * The flags go with the update notice; neighbours' shapes are updated in every case.
     */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    /** One above the highest block of the column that the heightmap type counts. */
    default int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--)
            if (type.counts(m_8055_(new BlockPos(x, y, z)))) return y + 1;
        return m_141937_();
    }
}
