// Stand-in for Minecraft's HolderGetter: only what the mod calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** Looks up the entries of one registry by id (what a level hands to NbtUtils for blocks). */
@FunctionalInterface
public interface HolderGetter<T> {
    Optional<T> lookup(ResourceLocation id);
}
