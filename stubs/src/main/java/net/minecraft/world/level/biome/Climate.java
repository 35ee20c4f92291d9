// Stand-in for Minecraft's Climate: only what the mod calls.
package net.minecraft.world.level.biome;

public class Climate {
    /** What a biome source samples climate with; the stand-in's sources pick biomes without it. */
    public static class Sampler {
    }
}
