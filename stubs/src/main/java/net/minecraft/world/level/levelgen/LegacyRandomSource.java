// Stand-in for Minecraft's LegacyRandomSource: only what the mod calls.
package net.minecraft.world.level.levelgen;

import java.util.Random;

import net.minecraft.util.RandomSource;

/** A seeded random source whose draws repeat for the same seed. */
public class LegacyRandomSource implements RandomSource {
    private final Random random;

    public LegacyRandomSource(long seed) { this.random = new Random(seed); }

    public void setSeed(long seed) { random.setSeed(seed); }
    public long nextLong() { return random.nextLong(); }

    @Override public int m_188503_(int bound) { return random.nextInt(bound); }
    @Override public double m_188500_() { return random.nextDouble(); }
    @Override public float m_188501_() { return random.nextFloat(); }
    @Override public double m_188583_() { return random.nextGaussian(); }
}
