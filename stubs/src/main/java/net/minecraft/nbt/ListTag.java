// Stand-in for Minecraft's ListTag: only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ListTag extends java.util.AbstractList<Tag> implements Tag {
    private final java.util.List<Tag> list = new java.util.ArrayList<>();
    private byte elementType;

    /** The binary type of the elements, 0 while the list is empty. */
    public byte elementType() {
        return list.isEmpty() ? 0 : elementType;
    }

    public Tag get(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        check(tag);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        check(tag);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    /** All elements share one type. */
    private void check(Tag tag) {
        // A mismatch throws IllegalArgumentException here, where vanilla ListTag throws
        // UnsupportedOperationException.
        if (tag.typeId() == 0) throw new IllegalArgumentException("End tag in a list");
        if (list.isEmpty()) elementType = tag.typeId();
        else if (tag.typeId() != elementType) throw new IllegalArgumentException("Trying to add tag of type " + tag.typeId() + " to list of " + elementType);
    }

    /** The compound at index, or an empty compound when there is none. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override
    public byte typeId() {
        return 9;
    }

    @Override
    public void writePayload(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(list.size());
        for (Tag tag : list) tag.writePayload(out);
    }

    @Override
    public String m_7916_() {
        // Prints in AbstractList style with ", " between elements, where vanilla SNBT joins them
        // with a bare comma.
        return toString();
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.m_6426_());
        return copy;
    }
}
