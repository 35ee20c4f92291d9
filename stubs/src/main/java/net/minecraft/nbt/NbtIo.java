// Stand-in for Minecraft's NbtIo: only what the mod calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    /** Writes the compound as gzip-compressed binary NBT with an empty root name. */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
            write(tag, out);
        }
    }

    /** Writes an unnamed root compound in binary NBT to a stream. */
    public static void write(CompoundTag tag, java.io.DataOutput out) throws IOException {
        out.writeByte(tag.typeId());
        out.writeUTF("");
        tag.writePayload(out);
    }

    /** Reads an unnamed root compound written by write. */
    public static CompoundTag read(DataInput in) throws IOException {
        if (in.readByte() != 10) throw new IOException("Root tag must be a compound");
        in.readUTF();
        return (CompoundTag) readPayload(in, 10, 0);
    }

    /** Reads a root compound from binary NBT, gzip-compressed or not. */
    public static CompoundTag read(File file) throws IOException {
        // Unlike Minecraft's read(File), which reads uncompressed data only and gives null for a
        // missing file, this stub also takes gzip data, spotted by its first two bytes, and throws
        // for a missing file.
        try (InputStream raw = new BufferedInputStream(new FileInputStream(file))) {
            raw.mark(2);
            boolean gzip = raw.read() == 0x1f && raw.read() == 0x8b;
            raw.reset();
            return read((DataInput) new DataInputStream(gzip ? new GZIPInputStream(raw) : raw));
        }
    }

    private static Tag readPayload(DataInput in, int type, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT nested too deeply");
        switch (type) {
            case 1: return NumericTag.of(1, in.readByte());
            case 2: return NumericTag.of(2, in.readShort());
            case 3: return NumericTag.of(3, in.readInt());
            case 4: return NumericTag.of(4, in.readLong());
            case 5: return NumericTag.of(5, in.readFloat());
            case 6: return NumericTag.of(6, in.readDouble());
            // Types 7, 11 and 12 all become ArrayTag here, where Minecraft has ByteArrayTag,
            // IntArrayTag and LongArrayTag.
            case 7: { byte[] a = new byte[in.readInt()]; in.readFully(a); return new ArrayTag(a); }
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                int element = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readPayload(in, element, depth + 1));
                return list;
            }
            case 10: {
                CompoundTag compound = new CompoundTag();
                for (int t = in.readByte(); t != 0; t = in.readByte()) {
                    String name = in.readUTF();
                    compound.m_128365_(name, readPayload(in, t, depth + 1));
                }
                return compound;
            }
            case 11: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new ArrayTag(a); }
            case 12: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new ArrayTag(a); }
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
