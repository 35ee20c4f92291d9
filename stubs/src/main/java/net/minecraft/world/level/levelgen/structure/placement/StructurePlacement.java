// Stand-in for Minecraft's StructurePlacement: only what the mod calls.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/** Decides which chunks a structure set may start in. */
public abstract class StructurePlacement {
    /** Whether a structure of the set may start in chunk (x, z). */
    public abstract boolean m_255071_(ChunkGeneratorStructureState state, int chunkX, int chunkZ);
}
