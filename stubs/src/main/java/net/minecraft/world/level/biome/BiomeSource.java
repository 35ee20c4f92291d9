// Stand-in for Minecraft's BiomeSource: only what the mod calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

/** Gives the biome at a quarter-block position: the stand-in's source has one biome everywhere. */
public class BiomeSource {
    private final Holder<Biome> biome;

    public BiomeSource(Holder<Biome> biome) { this.biome = biome; }

    public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) { return biome; }
}
