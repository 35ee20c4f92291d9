// Stand-in for the game's built-in registries: puts the vanilla entries the stand-in knows into the
// Forge registries before the mod's register events. Host-only.
package net.minecraftforge.fml.loading;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

final class VanillaEntries {
    private VanillaEntries() {}

    /** Blocks, items, effects, entity types, sound events and the chest's block entity type. */
    static void fill() {
        Blocks.all().forEach(ForgeRegistries.BLOCKS::register);
        Items.VANILLA.forEach(ForgeRegistries.ITEMS::register);
        MobEffects.VANILLA.forEach((id, effect) -> {
            ForgeRegistries.MOB_EFFECTS.register(id, effect);
            BuiltInRegistries.f_256974_.register(id, effect);
        });
        for (Object value : constants(EntityType.class, EntityType.class)) {
            EntityType<?> type = (EntityType<?>) value;
            add(ForgeRegistries.ENTITY_TYPES, new ResourceLocation(type.id()), type);
        }
        for (Object value : constants(SoundEvents.class, SoundEvent.class)) {
            SoundEvent sound = (SoundEvent) value;
            add(ForgeRegistries.SOUND_EVENTS, sound.location(), sound);
        }
        ForgeRegistries.BLOCK_ENTITY_TYPES.register(new ResourceLocation("minecraft", "chest"), Blocks.CHEST_ENTITY);
    }

    private static <T> void add(IForgeRegistry<T> registry, ResourceLocation id, T value) {
        if (!registry.containsKey(id) && registry.getKey(value) == null) registry.register(id, value);
    }

    /** The public static fields of owner holding a value of type, in declaration order. */
    private static java.util.List<Object> constants(Class<?> owner, Class<?> type) {
        java.util.List<Object> out = new java.util.ArrayList<>();
        for (Field field : owner.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || !type.isAssignableFrom(field.getType())) continue;
            try {
                Object value = field.get(null);
                if (value != null) out.add(value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }
}
