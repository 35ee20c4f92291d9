// Stand-in for Minecraft's RandomSpreadStructurePlacement: only what the mod calls.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/**
 * One candidate chunk per spacing x spacing region of chunks, placed at a seeded offset of up to
 * spacing - separation chunks from the region's corner.
 */
public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;
    private final int salt;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
    }

    public int m_205003_() { return spacing; }
    public int separation() { return separation; }
    public int salt() { return salt; }

    /** The candidate chunk of the region holding chunk (x, z). */
    public ChunkPos m_227008_(long seed, int chunkX, int chunkZ) {
        int regionX = Math.floorDiv(chunkX, spacing), regionZ = Math.floorDiv(chunkZ, spacing);
        Random random = new Random(regionX * 341873128712L + regionZ * 132897987541L + seed + salt);
        int range = Math.max(1, spacing - separation);
        return new ChunkPos(regionX * spacing + random.nextInt(range), regionZ * spacing + random.nextInt(range));
    }

    @Override public boolean m_255071_(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        ChunkPos candidate = m_227008_(state.seed(), chunkX, chunkZ);
        return candidate.f_45578_ == chunkX && candidate.f_45579_ == chunkZ;
    }
}
