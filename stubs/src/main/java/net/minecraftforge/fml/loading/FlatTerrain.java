// Stand-in for the game's flat world generator: the same layers in every column (bedrock, stone,
// dirt, grass on top), written straight into a level's loaded chunks. Host-only.
package net.minecraftforge.fml.loading;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public final class FlatTerrain extends ChunkGenerator {
    /** The overworld's build range. */
    public static final int MIN_Y = -64, HEIGHT = 384;
    /** Layers from MIN_Y up: 1 bedrock, 11 stone, 3 dirt, 1 grass; the surface (first air) is at -48. */
    public static final int STONE = 11, DIRT = 3;
    public static final int SURFACE = MIN_Y + 1 + STONE + DIRT + 1;
    public static final int SEA_LEVEL = -63;

    public FlatTerrain(BiomeSource biomes, List<Holder<StructureSet>> structureSets) {
        super(biomes, MIN_Y, defaultLayers(), SEA_LEVEL, structureSets);
    }

    private static List<BlockState> defaultLayers() {
        List<BlockState> layers = new ArrayList<>();
        layers.add(Blocks.BEDROCK.m_49966_());
        for (int i = 0; i < STONE; i++) layers.add(Blocks.f_50069_.m_49966_());
        for (int i = 0; i < DIRT; i++) layers.add(Blocks.DIRT.m_49966_());
        layers.add(Blocks.GRASS_BLOCK.m_49966_());
        return layers;
    }

    /** Loads the chunks within radius chunks of chunk (0, 0) and fills their columns with the layers. */
    public void generate(Level level, int radius) {
        for (int cx = -radius; cx < radius; cx++)
            for (int cz = -radius; cz < radius; cz++) {
                ChunkPos chunk = new ChunkPos(cx, cz);
                level.m_46745_(new BlockPos(chunk.m_45604_(), MIN_Y, chunk.m_45605_()));
                List<BlockState> layers = layers();
                for (int x = chunk.m_45604_(); x < chunk.m_45604_() + 16; x++)
                    for (int z = chunk.m_45605_(); z < chunk.m_45605_() + 16; z++)
                        for (int i = 0; i < layers.size(); i++)
                            level.blocks().put(new BlockPos(x, MIN_Y + i, z), layers.get(i));
            }
    }
}
