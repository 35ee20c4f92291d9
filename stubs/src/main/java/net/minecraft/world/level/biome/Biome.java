// Stand-in for Minecraft's Biome: only what the mod calls.
package net.minecraft.world.level.biome;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** A biome, known by its id, with the biome tags it is in (filled by the host's tag data). */
public class Biome {
    private final ResourceLocation id;
    private final Set<ResourceLocation> tags = new HashSet<>();

    public Biome(ResourceLocation id) { this.id = id; }

    public ResourceLocation id() { return id; }
    public Set<ResourceLocation> tags() { return tags; }

    @Override public String toString() { return "Biome{" + id + "}"; }
}
