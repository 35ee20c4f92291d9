// Stand-in for Forge's MissingMappingsEvent: only what the mod calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/** Posted when a loaded world names ids that one registry no longer holds. */
public class MissingMappingsEvent extends Event {
    private final ResourceKey<? extends Registry<?>> key;
    private final List<Mapping<?>> mappings;

    public MissingMappingsEvent(ResourceKey<? extends Registry<?>> key, List<? extends Mapping<?>> mappings) {
        this.key = key;
        this.mappings = List.copyOf(mappings);
    }

    public ResourceKey<? extends Registry<?>> getKey() {
        return key;
    }

    /** This event's missing ids of namespace modid, when registryKey names its registry; else none. */
    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        List<Mapping<T>> out = new ArrayList<>();
        if (!registryKey.equals(key)) return out;
        for (Mapping<?> mapping : mappings)
            if (mapping.getKey().m_135827_().equals(modid)) out.add((Mapping<T>) mapping);
        return out;
    }

    public List<Mapping<?>> getAllMappings() {
        return mappings;
    }

    public static class Mapping<T> {
        /**
         * Forge's Action also has IGNORE, WARN and FAIL, but this stub offers only DEFAULT and
         * REMAP, so a missing id can only be left alone or remapped.
         */
        public enum Action { DEFAULT, REMAP }

        private final IForgeRegistry<T> registry;
        private final ResourceLocation key;
        private final int id;
        private Action action = Action.DEFAULT;
        private T target;

        public Mapping(IForgeRegistry<T> registry, ResourceLocation key, int id) {
            this.registry = registry;
            this.key = key;
            this.id = id;
        }

        public ResourceLocation getKey() {
            return key;
        }

        public int getId() {
            return id;
        }

        public IForgeRegistry<T> getRegistry() {
            return registry;
        }

        /** Points the missing id at target from now on. */
        public void remap(T target) {
            if (target == null) throw new IllegalArgumentException("Cannot remap " + key + " to null");
            this.target = target;
            action = Action.REMAP;
        }

        public Action getAction() {
            return action;
        }

        public T getTarget() {
            return target;
        }
    }
}
