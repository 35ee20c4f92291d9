// Stand-in for Minecraft's Fluid: only what the mod calls.
package net.minecraft.world.level.material;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;

/** A kind of fluid: its full source state and the fluid tags it is in (filled by the host's tag data). */
public abstract class Fluid {
    private final String name;
    private final FluidState source;
    private final Set<TagKey<Fluid>> tags = new HashSet<>();

    protected Fluid(String name, int sourceAmount) {
        this.name = name;
        this.source = new FluidState(this, sourceAmount);
    }

    public FluidState source() { return source; }
    public Set<TagKey<Fluid>> tags() { return tags; }

    @Override public String toString() { return name; }
}
