// Stand-in for Minecraft's StructurePiece: only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/** One part of a structure: its type, depth in generation and box. */
public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected int genDepth;
    protected BoundingBox boundingBox;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    /** Reads the depth ("GD") and box ("BB") written by save. */
    protected StructurePiece(StructurePieceType type, CompoundTag tag) {
        this.type = type;
        this.genDepth = tag.m_128451_("GD");
        int[] box = tag.m_128465_("BB");
        this.boundingBox = box.length == 6 ? new BoundingBox(box[0], box[1], box[2], box[3], box[4], box[5]) : null;
    }

    public StructurePieceType type() { return type; }
    public BoundingBox boundingBox() { return boundingBox; }

    /** The piece's tag: depth, box and the piece's own data. */
    public final CompoundTag save(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("GD", genDepth);
        if (boundingBox != null) tag.m_128385_("BB", new int[] {boundingBox.m_162395_(), boundingBox.m_162396_(),
                boundingBox.m_162398_(), boundingBox.m_162399_(), boundingBox.m_162400_(), boundingBox.m_162401_()});
        m_183620_(context, tag);
        return tag;
    }

    /** Writes the piece's own data. */
    protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);

    /** Places the part of the piece that lies inside box. */
    public abstract void m_213694_(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
                                   RandomSource random, BoundingBox box, ChunkPos chunk, BlockPos pivot);
}
