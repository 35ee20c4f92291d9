// Stand-in for Minecraft's ConcentricRingsStructurePlacement: only what the mod calls.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/**
 * count starts on rings around the origin: ring k (from 0) lies (1 + 2k) * distance chunks out and
 * holds spread * (k + 1) starts at even angles, turned by a seeded angle per ring.
 */
public class ConcentricRingsStructurePlacement extends StructurePlacement {
    private final int distance;
    private final int spread;
    private final int count;

    public ConcentricRingsStructurePlacement(int distance, int spread, int count) {
        this.distance = distance;
        this.spread = spread;
        this.count = count;
    }

    /** The chunks of every start, worked out from the seed. */
    public List<ChunkPos> positions(long seed) {
        List<ChunkPos> out = new ArrayList<>();
        Random random = new Random(seed);
        for (int ring = 0; out.size() < count; ring++) {
            int onRing = Math.max(1, spread * (ring + 1));
            double turn = random.nextDouble() * Math.PI * 2;
            double radius = (1 + 2 * ring) * (double) distance;
            for (int i = 0; i < onRing && out.size() < count; i++) {
                double angle = turn + i * Math.PI * 2 / onRing;
                out.add(new ChunkPos((int) Math.round(Math.cos(angle) * radius), (int) Math.round(Math.sin(angle) * radius)));
            }
        }
        return out;
    }

    @Override public boolean m_255071_(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        List<ChunkPos> ring = state.m_255182_(this);
        return ring != null && ring.contains(new ChunkPos(chunkX, chunkZ));
    }
}
