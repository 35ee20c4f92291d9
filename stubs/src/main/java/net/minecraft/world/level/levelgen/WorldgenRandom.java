// Stand-in for Minecraft's WorldgenRandom: only what the mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/** A random for world generation, reseeded per chunk from the world seed. */
public class WorldgenRandom extends LegacyRandomSource {
    public WorldgenRandom(RandomSource source) {
        super(source instanceof LegacyRandomSource legacy ? legacy.nextLong() : (long) source.m_188503_(Integer.MAX_VALUE));
    }

    /** Seeds from the world seed and a chunk position, so the same chunk always draws the same. */
    public void m_190068_(long worldSeed, int chunkX, int chunkZ) {
        setSeed(worldSeed);
        long a = nextLong(), b = nextLong();
        setSeed((long) chunkX * a ^ (long) chunkZ * b ^ worldSeed);
    }
}
