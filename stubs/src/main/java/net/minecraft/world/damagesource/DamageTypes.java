// Stand-in for Minecraft's DamageTypes: only what the mod calls.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    /** The vanilla damage types the stand-in knows, by key; the host registers them from here. */
    Map<ResourceKey<DamageType>, DamageType> VANILLA = new LinkedHashMap<>();

    /** Burning: damage from being set on fire. */
    ResourceKey<DamageType> f_268468_ = type("on_fire");
    ResourceKey<DamageType> f_268530_ = type("f_268530_");
    ResourceKey<DamageType> f_268612_ = type("f_268612_");
    ResourceKey<DamageType> f_268724_ = type("f_268724_");

    /** Types the host's DamageSources hands out (player and mob melee, thrown projectiles). */
    ResourceKey<DamageType> PLAYER = type("player");
    ResourceKey<DamageType> MOB = type("mob");
    ResourceKey<DamageType> THROWN = type("thrown");

    private static ResourceKey<DamageType> type(String path) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", path));
        VANILLA.put(key, new DamageType(key, path));
        return key;
    }
}
