/*
 * Registers eight entity types in the zambesitotems namespace, each built from a constructor
 * reference and a mob category. Only the wraith and the stone guardian are MONSTER; the other six
 * are MISC. The guardian type is what TrialController spawns as defenders in EARTH trials.
 */
package dev.obrorio.totems.registry;

import dev.obrorio.totems.death.DeathWraithEntity;
import dev.obrorio.totems.element.ElementBolt;
import dev.obrorio.totems.entity.BoulderEntity;
import dev.obrorio.totems.entity.CycloneDebrisEntity;
import dev.obrorio.totems.entity.EarthFormationEntity;
import dev.obrorio.totems.entity.PebbleEntity;
import dev.obrorio.totems.entity.StoneGuardianEntity;
import dev.obrorio.totems.water.WaterBall;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    /**
     * Each EntityType is constructed through its supplier at registration, so get() on an entry is
     * only valid after that.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "zambesitotems");

    /**
     * Each builder ends with the full namespaced id, matching the name passed to register.
     */
    public static final RegistryObject<EntityType<CycloneDebrisEntity>> CYCLONE_DEBRIS = ENTITIES.register(
            "cyclone_debris",
            () -> EntityType.Builder.m_20704_(CycloneDebrisEntity::new, MobCategory.MISC)
                    .m_20699_(0.7F, 0.7F)
                    .m_20702_(64)
                    .m_20717_(1)
                    .m_20712_("zambesitotems:cyclone_debris")
    );

    /**
     * Its paired floats, 0.4 and 0.8, are one of only two pairs whose values differ; the
     * guardian's is the other.
     */
    public static final RegistryObject<EntityType<DeathWraithEntity>> DEATH_WRAITH = ENTITIES.register(
            "death_wraith",
            () -> EntityType.Builder.m_20704_(DeathWraithEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.4F, 0.8F)
                    .m_20702_(48)
                    .m_20717_(2)
                    .m_20712_("zambesitotems:death_wraith")
    );

    /**
     * WATER_BALL, ELEMENT_BOLT and PEBBLE give the builder's type argument explicitly; the other
     * entries let it be inferred from the constructor reference.
     */
    public static final RegistryObject<EntityType<WaterBall>> WATER_BALL = ENTITIES.register(
            "water_ball",
            () -> EntityType.Builder.<WaterBall>m_20704_(WaterBall::new, MobCategory.MISC)
                    .m_20699_(0.7F, 0.7F)
                    .m_20702_(48)
                    .m_20717_(1)
                    .m_20712_("zambesitotems:water_ball")
    );

    public static final RegistryObject<EntityType<ElementBolt>> ELEMENT_BOLT = ENTITIES.register(
            "element_bolt",
            () -> EntityType.Builder.<ElementBolt>m_20704_(ElementBolt::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F)
                    .m_20702_(48)
                    .m_20717_(1)
                    .m_20712_("zambesitotems:element_bolt")
    );

    public static final RegistryObject<EntityType<PebbleEntity>> PEBBLE = ENTITIES.register(
            "pebble",
            () -> EntityType.Builder.<PebbleEntity>m_20704_(PebbleEntity::new, MobCategory.MISC)
                    .m_20699_(0.22F, 0.22F)
                    .m_20702_(48)
                    .m_20717_(1)
                    .m_20712_("zambesitotems:pebble")
    );

    public static final RegistryObject<EntityType<EarthFormationEntity>> FORMATION = ENTITIES.register(
            "formation",
            () -> EntityType.Builder.m_20704_(EarthFormationEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20702_(64)
                    .m_20717_(2)
                    .m_20712_("zambesitotems:formation")
    );

    /**
     * This is the only entry without the m_20717_ call, so that setting keeps the builder's
     * default, and the only one passing 32 to m_20702_. TrialController stores an instance in a
     * Zombie variable, so StoneGuardianEntity must be a Zombie type.
     */
    public static final RegistryObject<EntityType<StoneGuardianEntity>> GUARDIAN = ENTITIES.register(
            "stone_guardian",
            () -> EntityType.Builder.m_20704_(StoneGuardianEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 2.2F)
                    .m_20702_(32)
                    .m_20712_("zambesitotems:stone_guardian")
    );

    /**
     * Has the largest paired floats, 2.0 by 2.0.
     */
    public static final RegistryObject<EntityType<BoulderEntity>> BOULDER = ENTITIES.register(
            "boulder",
            () -> EntityType.Builder.m_20704_(BoulderEntity::new, MobCategory.MISC)
                    .m_20699_(2.0F, 2.0F)
                    .m_20702_(64)
                    .m_20717_(1)
                    .m_20712_("zambesitotems:boulder")
    );
}
