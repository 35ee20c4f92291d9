// Stand-in for Minecraft's HolderSet: only what the mod calls.
package net.minecraft.core;

import java.util.Collection;
import java.util.List;

/** A set of registry entries (a structure's biomes, ...). */
@FunctionalInterface
public interface HolderSet<T> {
    boolean m_203333_(Holder<T> holder);

    /** The set of exactly these values. */
    static <T> HolderSet<T> of(Collection<? extends T> values) {
        List<T> copy = List.copyOf(values);
        return holder -> copy.contains(holder.m_203334_());
    }
}
