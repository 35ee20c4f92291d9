// Stand-in for Minecraft's StructureType: only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

/** A kind of structure: the codec its JSON definitions are read with. */
@FunctionalInterface
public interface StructureType<S extends Structure> {
    Codec<S> codec();
}
