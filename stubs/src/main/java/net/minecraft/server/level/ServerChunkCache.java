// Stand-in for Minecraft's ServerChunkCache: only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

/** The server level's chunk source: saves its changed chunks through the chunk map. */
public class ServerChunkCache {
    public final ChunkMap f_8325_;
    /** The generator of the level's terrain, set by the host (what /place generates with). */
    public net.minecraft.world.level.chunk.ChunkGenerator generator;
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.f_8325_ = new ChunkMap(level);
    }

    public ServerLevel level() { return level; }

    /** Saves every loaded chunk with unsaved changes; the flag asks for the write to finish now. */
    public void m_8419_(boolean flush) {
        for (LevelChunk chunk : level.chunks().values())
            if (chunk.isUnsaved()) {
                f_8325_.save(chunk);
                chunk.m_8092_(false);
            }
    }
}
