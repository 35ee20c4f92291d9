// Stand-in for Minecraft's ChunkGenerator: only what the mod calls.
package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/**
 * Generates flat terrain: the same layers of blocks in every column from the bottom layer's y up,
 * with one biome source, a sea level and the structure sets it places.
 */
public abstract class ChunkGenerator {
    private final BiomeSource biomeSource;
    private final int bottomY;
    private final List<BlockState> layers;
    private final int seaLevel;
    private final List<Holder<StructureSet>> structureSets;

    protected ChunkGenerator(BiomeSource biomeSource, int bottomY, List<BlockState> layers, int seaLevel,
                             List<Holder<StructureSet>> structureSets) {
        this.biomeSource = biomeSource;
        this.bottomY = bottomY;
        this.layers = List.copyOf(layers);
        this.seaLevel = seaLevel;
        this.structureSets = List.copyOf(structureSets);
    }

    public BiomeSource biomeSource() { return biomeSource; }
    public int bottomY() { return bottomY; }
    public List<BlockState> layers() { return layers; }

    /** The generated state at y of any column. */
    public BlockState stateAt(int y) {
        int i = y - bottomY;
        return i < 0 || i >= layers.size() ? Blocks.f_50016_.m_49966_() : layers.get(i);
    }

    public int m_6337_() { return seaLevel; }

    /** One above the highest generated block of the column that the heightmap type counts. */
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor heights, RandomState randomState) {
        for (int y = heights.m_151558_() - 1; y >= heights.m_141937_(); y--)
            if (type.counts(stateAt(y))) return y + 1;
        return heights.m_141937_();
    }

    /** The generated column at x, z over the build range. */
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor heights, RandomState randomState) {
        BlockState[] column = new BlockState[heights.m_141928_()];
        for (int i = 0; i < column.length; i++) column[i] = stateAt(heights.m_141937_() + i);
        return new NoiseColumn(heights.m_141937_(), column);
    }

    /** The state of this generator's structure sets for a seed. */
    public ChunkGeneratorStructureState m_255169_(HolderGetter<StructureSet> sets, RandomState randomState, long seed) {
        return new ChunkGeneratorStructureState(randomState, biomeSource, seed, structureSets);
    }
}
