// Stand-in for Minecraft's ChunkPos: only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A 16 x 16 column of blocks, by chunk coordinates. */
public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** Packs two ints into one long: x in the low half, z in the high half. */
    public static long m_45589_(int x, int z) {
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }

    public long m_45588_() { return m_45589_(f_45578_, f_45579_); }

    /** The lowest block x in the chunk. */
    public int m_45604_() { return f_45578_ << 4; }
    /** The lowest block z in the chunk. */
    public int m_45605_() { return f_45579_ << 4; }
    /** The block x in the middle of the chunk. */
    public int m_151390_() { return m_45604_() + 8; }
    /** The block z in the middle of the chunk. */
    public int m_151393_() { return m_45605_() + 8; }

    @Override public boolean equals(Object o) {
        return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_;
    }

    @Override public int hashCode() { return Long.hashCode(m_45588_()); }

    @Override public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
