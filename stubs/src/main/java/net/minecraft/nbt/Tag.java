// Stand-in for Minecraft's Tag: only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /** The binary type id: 1 byte .. 12 long array, 8 string, 9 list, 10 compound. */
    byte typeId();

    /** Writes the payload (without type or name) in the binary NBT format. */
    void writePayload(DataOutput out) throws IOException;

    String m_7916_();

    Tag m_6426_();
}
