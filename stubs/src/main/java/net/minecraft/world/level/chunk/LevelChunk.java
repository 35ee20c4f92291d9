// Stand-in for Minecraft's LevelChunk: only what the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A loaded chunk of a level; its blocks live in the level's block map. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private boolean unsaved;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level level() { return level; }
    public ChunkPos pos() { return pos; }
    public boolean isUnsaved() { return unsaved; }

    /** Marks whether the chunk has changes not yet saved. */
    public void m_8092_(boolean unsaved) { this.unsaved = unsaved; }
}
