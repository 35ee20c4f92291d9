// Stand-in for Minecraft's DamageTypeTags: only what the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
    /** Falling damage. */
    TagKey<DamageType> f_268549_ = create("is_fall");
    /** Fire and burning damage. */
    TagKey<DamageType> f_268745_ = create("is_fire");
    /** Damage that ignores the hurt cooldown. */
    TagKey<DamageType> f_273918_ = create("bypasses_cooldown");

    private static TagKey<DamageType> create(String name) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }
}
