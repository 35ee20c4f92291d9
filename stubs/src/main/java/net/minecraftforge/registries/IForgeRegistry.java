// Stand-in for Forge's IForgeRegistry: only what the mod calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {
    ResourceKey<Registry<V>> getRegistryKey();

    /** Adds an entry under its id; the registry step calls this for vanilla and mod entries. */
    void register(ResourceLocation key, V value);

    /** The entry registered under key, or null when none is. */
    V getValue(ResourceLocation key);

    /** The id the value was registered under, or null when it is not registered here. */
    ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation key);

    Set<ResourceLocation> getKeys();

    Collection<V> getValues();
}
