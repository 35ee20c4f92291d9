// Stand-in for Minecraft's Holder: only what the mod calls.
package net.minecraft.core;

/** Holds a registry value. */
@FunctionalInterface
public interface Holder<T> {
    T m_203334_();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
