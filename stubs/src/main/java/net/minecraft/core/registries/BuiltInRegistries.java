// Stand-in for Minecraft's BuiltInRegistries: only what the mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

public class BuiltInRegistries {
    /** Mob effects by id; the host's registry step fills it as effects are registered. */
    public static final Registry<MobEffect> f_256974_ =
            new Registry.Mapped<>(ResourceKey.registry(new ResourceLocation("minecraft", "mob_effect")));
}
