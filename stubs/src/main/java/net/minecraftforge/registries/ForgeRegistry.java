// Stand-in for Forge's ForgeRegistry: only what the mod calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry as two maps: id to value in registration order, and value (by identity) to id. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> ids = new IdentityHashMap<>();
    /** Old ids that a missing-mapping remap points at a registered entry. */
    private final Map<ResourceLocation, ResourceLocation> aliases = new LinkedHashMap<>();

    ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public void register(ResourceLocation id, V value) {
        if (id == null || value == null) throw new IllegalArgumentException("Null id or value in " + key.m_135782_());
        if (values.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.m_135782_());
        if (ids.containsKey(value)) throw new IllegalStateException("Value already registered as " + ids.get(value) + " in " + key.m_135782_());
        values.put(id, value);
        ids.put(value, id);
    }

    @Override
    public V getValue(ResourceLocation id) {
        // An unknown id gives null here, even for blocks and items, where Forge's registry falls
        // back to its default entry instead.
        V value = values.get(id);
        if (value == null && id != null && aliases.containsKey(id)) value = values.get(aliases.get(id));
        return value;
    }

    /** From now on the old id answers with the entry registered under target. */
    public void addAlias(ResourceLocation old, ResourceLocation target) {
        if (!values.containsKey(target)) throw new IllegalArgumentException("Alias target " + target + " is not in " + key.m_135782_());
        if (values.containsKey(old)) throw new IllegalArgumentException(old + " is registered in " + key.m_135782_() + "; it cannot be an alias");
        aliases.put(old, target);
    }

    public Map<ResourceLocation, ResourceLocation> aliases() {
        return Collections.unmodifiableMap(aliases);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return ids.get(value);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return values.containsKey(id) || aliases.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(values.keySet());
    }

    @Override
    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(values.values());
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.m_135782_() + ", " + values.size() + " entries]";
    }
}
