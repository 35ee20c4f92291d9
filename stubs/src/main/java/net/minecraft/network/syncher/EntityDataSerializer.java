// Stand-in for Minecraft's EntityDataSerializer: only what the mod calls.
package net.minecraft.network.syncher;

/** The kind of value an entity data slot holds; copy keeps mutable values apart between copies. */
public interface EntityDataSerializer<T> {
    default T copy(T value) {
        return value;
    }
}
