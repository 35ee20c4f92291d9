/*
 * Applies one Nightmare strike by delegating to ElementDamage.hitUsing with the owner's cast,
 * fixed arguments 2.0 and 40, and this class's damage type. It returns that call's result, which
 * the session uses to confirm or roll back the actor's attack.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.element.ElementDamage;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;

public final class NightmareHitPolicy {
    /**
     * Built once as a registry key for the damage-type registry.
     */
    private static final ResourceKey<DamageType> TYPE = ResourceKey
            .m_135785_(Registries.f_268580_,
                    new ResourceLocation("zambesitotems:nightmare_strike"));

    public static boolean hit(ServerPlayer owner,
            ElementDamage.Cast cast,
            LivingEntity victim) {
        return ElementDamage
                .hitUsing(owner, cast, victim, 2.0F, 40, TYPE);
    }

    private NightmareHitPolicy() {
    }
}
