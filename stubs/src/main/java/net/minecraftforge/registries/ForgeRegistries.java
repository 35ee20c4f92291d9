// Stand-in for Forge's ForgeRegistries: only what the mod calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.eventbus.api.IEventBus;

public class ForgeRegistries {
    /** Every registry by key, in the order made: the registry step fills them in this order. */
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> ALL = new LinkedHashMap<>();

    public static final IForgeRegistry<Block> BLOCKS = make(Keys.BLOCKS);
    public static final IForgeRegistry<Item> ITEMS = make(Keys.ITEMS);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make(Keys.SOUND_EVENTS);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make(Keys.ENTITY_TYPES);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = make(Keys.BLOCK_ENTITY_TYPES);
    public static final IForgeRegistry<Feature<?>> FEATURES = make(Keys.FEATURES);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = make(Keys.MOB_EFFECTS);

    public static final class Keys {
        public static final ResourceKey<Registry<Block>> BLOCKS = key("block");
        public static final ResourceKey<Registry<Item>> ITEMS = key("item");
        public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENTS = key("sound_event");
        public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPES = key("entity_type");
        public static final ResourceKey<Registry<BlockEntityType<?>>> BLOCK_ENTITY_TYPES = key("block_entity_type");
        public static final ResourceKey<Registry<Feature<?>>> FEATURES = key("worldgen/feature");
        public static final ResourceKey<Registry<MobEffect>> MOB_EFFECTS = key("mob_effect");

        private static <T> ResourceKey<Registry<T>> key(String name) {
            return ResourceKey.registry(new ResourceLocation("minecraft", name));
        }

        private Keys() {}
    }

    private static <T> ForgeRegistry<T> make(ResourceKey<Registry<T>> key) {
        ForgeRegistry<T> registry = new ForgeRegistry<>(key);
        ALL.put(key, registry);
        return registry;
    }

    /** The registry for key; a vanilla key with no field here (creative tabs, ...) gets one made. */
    @SuppressWarnings("unchecked")
    public static <T> IForgeRegistry<T> registry(ResourceKey<? extends Registry<T>> key) {
        ForgeRegistry<?> found = ALL.get(key);
        return found != null ? (IForgeRegistry<T>) found : make((ResourceKey<Registry<T>>) key);
    }

    /** The registry step: posts one RegisterEvent per registry on the bus, in the order made. */
    public static void postRegisterEvents(IEventBus bus) {
        // A registry first made while these events run is not in the copy and gets no
        // RegisterEvent, whereas Forge posts one for every registry.
        for (ForgeRegistry<?> registry : new ArrayList<>(ALL.values()))
            bus.post(new RegisterEvent(registry.getRegistryKey(), registry));
    }

    public static List<IForgeRegistry<?>> all() {
        return List.copyOf(ALL.values());
    }

    private ForgeRegistries() {}
}
