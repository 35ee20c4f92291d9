// Stand-in for Minecraft's Registry: only what the mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** The id of value, or null when it is not registered here. */
    ResourceLocation m_7981_(T value);

    /** The holder of the entry with this key; throws when there is none. */
    Holder<T> m_246971_(ResourceKey<T> key);

    /** The key naming this registry. */
    ResourceKey<? extends Registry<T>> key();

    /** Adds (or replaces) an entry. */
    void register(ResourceLocation id, T value);

    Optional<T> get(ResourceLocation id);

    /** A registry kept in an insertion-ordered map. */
    final class Mapped<T> implements Registry<T> {
        private final ResourceKey<? extends Registry<T>> key;
        private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
        private final Map<T, ResourceLocation> byValue = new java.util.IdentityHashMap<>();

        public Mapped(ResourceKey<? extends Registry<T>> key) {
            this.key = key;
        }

        @Override
        public ResourceLocation m_7981_(T value) {
            return byValue.get(value);
        }

        @Override
        public Holder<T> m_246971_(ResourceKey<T> entry) {
            T value = byId.get(entry.m_135782_());
            if (value == null) throw new IllegalStateException("Missing key in " + key + ": " + entry);
            return Holder.direct(value);
        }

        @Override
        public ResourceKey<? extends Registry<T>> key() {
            return key;
        }

        @Override
        public void register(ResourceLocation id, T value) {
            T old = byId.put(id, value);
            if (old != null) byValue.remove(old);
            byValue.put(value, id);
        }

        @Override
        public Optional<T> get(ResourceLocation id) {
            return Optional.ofNullable(byId.get(id));
        }

        @Override
        public Iterator<T> iterator() {
            return byId.values().iterator();
        }
    }
}
