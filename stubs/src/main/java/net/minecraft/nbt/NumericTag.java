// Stand-in for Minecraft's NumericTag: only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public abstract class NumericTag implements Tag {
    private final byte type;
    private final Number value;

    protected NumericTag(int type, Number value) {
        this.type = (byte) type;
        this.value = value;
    }

    /** A numeric tag of the given binary type (1 byte, 2 short, 3 int, 4 long, 5 float, 6 double). */
    static NumericTag of(int type, Number value) {
        // Types 1 to 5 get an anonymous subclass and only type 6 a DoubleTag, unlike Minecraft,
        // where each numeric type has its own class such as ByteTag or IntTag.
        return type == 6 ? DoubleTag.m_128500_(value.doubleValue()) : new NumericTag(type, value) { };
    }

    Number number() {
        return value;
    }

    public double m_7061_() {
        return value.doubleValue();
    }

    @Override
    public byte typeId() {
        return type;
    }

    @Override
    public void writePayload(DataOutput out) throws IOException {
        switch (type) {
            case 1 -> out.writeByte(value.byteValue());
            case 2 -> out.writeShort(value.shortValue());
            case 3 -> out.writeInt(value.intValue());
            case 4 -> out.writeLong(value.longValue());
            case 5 -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override
    public String m_7916_() {
        return value.toString();
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.type == type && n.value.equals(value);
    }

    @Override
    public int hashCode() {
        return type * 31 + value.hashCode();
    }

    @Override
    public String toString() {
        String suffix = switch (type) { case 1 -> "b"; case 2 -> "s"; case 4 -> "L"; case 5 -> "f"; case 6 -> "d"; default -> ""; };
        return value + suffix;
    }
}
