// Stand-in for Minecraft's byte, int and long array tags: only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/** A byte[] (type 7), int[] (type 11) or long[] (type 12) tag. */
final class ArrayTag implements Tag {
    final Object array;

    ArrayTag(Object array) {
        this.array = array;
    }

    @Override
    public byte typeId() {
        return array instanceof byte[] ? (byte) 7 : array instanceof int[] ? (byte) 11 : (byte) 12;
    }

    @Override
    public void writePayload(DataOutput out) throws IOException {
        if (array instanceof byte[] b) {
            out.writeInt(b.length);
            out.write(b);
        } else if (array instanceof int[] a) {
            out.writeInt(a.length);
            for (int v : a) out.writeInt(v);
        } else {
            long[] a = (long[]) array;
            out.writeInt(a.length);
            for (long v : a) out.writeLong(v);
        }
    }

    @Override
    public String m_7916_() {
        return toString();
    }

    @Override
    public Tag m_6426_() {
        if (array instanceof byte[] b) return new ArrayTag(b.clone());
        if (array instanceof int[] a) return new ArrayTag(a.clone());
        return new ArrayTag(((long[]) array).clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArrayTag t && Arrays.deepEquals(new Object[] {array}, new Object[] {t.array});
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[] {array});
    }

    @Override
    public String toString() {
        String body = array instanceof byte[] b ? Arrays.toString(b) : array instanceof int[] a ? Arrays.toString(a) : Arrays.toString((long[]) array);
        // Gives forms such as [B;1, 2] or [L;3], with spaces and no suffixes, where vanilla SNBT
        // writes [B;1B,2B] and [L;3L].
        return (array instanceof byte[] ? "[B;" : array instanceof int[] ? "[I;" : "[L;") + body.substring(1);
    }
}
