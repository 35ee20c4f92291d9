/*
 * Declares a deferred feature registry holding two shrine features that differ only in the boolean
 * passed to ShrineFeature. It also fills attribute sets for two mod entities when the attribute
 * creation event fires. The RegistryObjects resolve only after the deferred register has run.
 */
package dev.obrorio.totems.registry;

import dev.obrorio.totems.entity.StoneGuardianEntity;
import dev.obrorio.totems.progression.ShrineFeature;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModWorldgen {
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(ForgeRegistries.FEATURES, "zambesitotems");
    public static final RegistryObject<Feature<?>> EARTH = FEATURES.register("earth_shrine", () -> new ShrineFeature(false));
    public static final RegistryObject<Feature<?>> SPIRIT = FEATURES.register("spirit_shrine", () -> new ShrineFeature(true));

    /**
     * The wraith reuses the Vex attribute builder with one attribute overridden to 16, and the
     * guardian takes its builder from StoneGuardianEntity; both get() calls need the entity types
     * already registered.
     */
    public static void attributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.DEATH_WRAITH.get(), Vex.m_34040_().m_22268_(Attributes.f_22276_, 16).m_22265_());
        event.put(ModEntities.GUARDIAN.get(), StoneGuardianEntity.attributes().m_22265_());
    }
}
