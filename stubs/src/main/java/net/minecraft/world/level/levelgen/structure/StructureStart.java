// Stand-in for Minecraft's StructureStart: only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

/** One generated structure: its pieces around a chunk. */
public class StructureStart {
    private final Structure structure;
    private final ChunkPos chunk;
    private final int references;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, ChunkPos chunk, int references, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunk = chunk;
        this.references = references;
        this.pieces = List.copyOf(pieces);
    }

    public Structure structure() { return structure; }
    public ChunkPos chunk() { return chunk; }
    public int references() { return references; }
    public List<StructurePiece> pieces() { return pieces; }

    /** A start with at least one piece. */
    public boolean m_73603_() { return !pieces.isEmpty(); }

    /** The box around every piece; only valid starts have one. */
    public BoundingBox m_73601_() {
        if (pieces.isEmpty()) throw new IllegalStateException("An empty structure start has no box");
        BoundingBox box = pieces.get(0).boundingBox();
        for (StructurePiece piece : pieces) box = box.encapsulate(piece.boundingBox());
        return box;
    }
}
