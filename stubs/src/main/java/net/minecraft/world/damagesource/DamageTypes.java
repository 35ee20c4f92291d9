// Stand-in for Minecraft's DamageTypes: only what the mod calls.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public interface DamageTypes {
    /** The vanilla damage types the stand-in knows, by key; the host registers them from here. */
    Map<ResourceKey<DamageType>, DamageType> VANILLA = new LinkedHashMap<>();

    /** Burning: damage from being set on fire. */
    ResourceKey<DamageType> f_268468_ = type("on_fire", DamageTypeTags.f_268745_);
    ResourceKey<DamageType> f_268530_ = type("f_268530_");
    ResourceKey<DamageType> f_268612_ = type("f_268612_");
    ResourceKey<DamageType> f_268724_ = type("f_268724_");

    /** Types the host's DamageSources hands out (player and mob melee, thrown projectiles). */
    ResourceKey<DamageType> PLAYER = type("player");
    ResourceKey<DamageType> MOB = type("mob");
    ResourceKey<DamageType> THROWN = type("thrown");
    /** Types the host's own hooks hand out: landing from a fall, explosions, standing in fire or lava, drowning. */
    ResourceKey<DamageType> FALL = type("fall", DamageTypeTags.f_268549_);
    ResourceKey<DamageType> EXPLOSION = type("explosion");
    ResourceKey<DamageType> IN_FIRE = type("in_fire", DamageTypeTags.f_268745_);
    ResourceKey<DamageType> LAVA = type("lava", DamageTypeTags.f_268745_);
    ResourceKey<DamageType> DROWN = type("drown");

    /** A vanilla type in the given damage type tags. */
    @SafeVarargs
    private static ResourceKey<DamageType> type(String path, TagKey<DamageType>... tags) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", path));
        DamageType type = new DamageType(key, path);
        for (TagKey<DamageType> tag : tags) type.tags().add(tag);
        VANILLA.put(key, type);
        return key;
    }
}
