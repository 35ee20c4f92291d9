// Stand-in for Minecraft's EntityType: only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

/** A kind of entity: how to make one, its size and category, and the attributes it starts with. */
public class EntityType<T extends Entity> {
    /** The golem the death veil raises. */
    public static final EntityType<IronGolem> f_20460_ = vanilla("iron_golem", IronGolem::new, MobCategory.MISC, 1.4F, 2.7F, null);
    public static final EntityType<Skeleton> f_20524_ = vanilla("skeleton", Skeleton::new, MobCategory.MONSTER, 0.6F, 1.99F, null);
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F, Zombie.m_34328_().m_22265_());
    public static final EntityType<Phantom> f_20509_ = vanilla("phantom", Phantom::new, MobCategory.MONSTER, 0.9F, 0.5F, null);
    /** Nightmare actor kinds 1 and 2; the callers only need distinct hostile mob types, so both are zombie-bodied here. */
    public static final EntityType<Zombie> f_20479_ = vanilla("nightmare_actor_1", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F, Zombie.m_34328_().m_22265_());
    public static final EntityType<Zombie> f_20493_ = vanilla("nightmare_actor_2", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F, Zombie.m_34328_().m_22265_());

    /** The mobs whose kills count as Fire's, Water's and Death's deeds. */
    public static final EntityType<net.minecraft.world.entity.monster.Blaze> BLAZE = vanilla("blaze", net.minecraft.world.entity.monster.Blaze::new, MobCategory.MONSTER, 0.6F, 1.8F, null);
    public static final EntityType<net.minecraft.world.entity.monster.Guardian> GUARDIAN = vanilla("guardian", net.minecraft.world.entity.monster.Guardian::new, MobCategory.MONSTER, 0.85F, 0.85F, null);
    public static final EntityType<net.minecraft.world.entity.monster.EnderMan> ENDERMAN = vanilla("enderman", net.minecraft.world.entity.monster.EnderMan::new, MobCategory.MONSTER, 0.6F, 2.9F, null);
    /** The bobber a fishing rod casts. */
    public static final EntityType<net.minecraft.world.entity.projectile.FishingHook> FISHING_BOBBER = vanilla("fishing_bobber", net.minecraft.world.entity.projectile.FishingHook::new, MobCategory.MISC, 0.25F, 0.25F, null);
    /** The host's player type: players are made by the server's login, never by the type. */
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = vanilla("player", (type, level) -> null, MobCategory.MISC, 0.6F, 1.8F,
            new net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder().m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, 0.1).m_22265_());
    /** The animals the Spirit deeds are fed to (plain names: the mod names only their classes). */
    public static final EntityType<net.minecraft.world.entity.animal.Wolf> WOLF = vanilla("wolf", net.minecraft.world.entity.animal.Wolf::new, MobCategory.MISC, 0.6F, 0.85F, null);
    public static final EntityType<net.minecraft.world.entity.animal.Pig> PIG = vanilla("pig", net.minecraft.world.entity.animal.Pig::new, MobCategory.MISC, 0.9F, 0.9F, null);
    public static final EntityType<net.minecraft.world.entity.animal.Sheep> SHEEP = vanilla("sheep", net.minecraft.world.entity.animal.Sheep::new, MobCategory.MISC, 0.9F, 1.3F, null);
    /** A plain thrown projectile (one of the kinds Air turns away), so the console can summon one. */
    public static final EntityType<net.minecraft.world.entity.projectile.Snowball> SNOWBALL = vanilla("snowball", net.minecraft.world.entity.projectile.Snowball::new, MobCategory.MISC, 0.25F, 0.25F, null);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final int trackingRange;
    private final int updateInterval;
    private final String id;
    private AttributeSupplier attributes;

    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, int trackingRange, int updateInterval, String id) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.trackingRange = trackingRange;
        this.updateInterval = updateInterval;
        this.id = id;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, MobCategory category, float width, float height, AttributeSupplier attributes) {
        EntityType<T> type = Builder.m_20704_(factory, category).m_20699_(width, height).m_20712_("minecraft:" + name);
        type.attributes = attributes;
        return type;
    }

    /** Makes a new entity of this type in the level (not yet added to it). */
    public T m_20615_(Level level) {
        return factory.create(this, level);
    }

    /** The "namespace:path" id given when the type was built. */
    public String id() { return id; }
    public String descriptionId() { return "entity." + id.replace(':', '.'); }
    public MobCategory category() { return category; }
    public EntityDimensions dimensions() { return dimensions; }
    public int trackingRange() { return trackingRange; }
    public int updateInterval() { return updateInterval; }
    /** The attribute set living entities of this type start with (null: the plain living set). */
    public AttributeSupplier attributes() { return attributes; }
    public void attributes(AttributeSupplier attributes) { this.attributes = attributes; }

    @Override
    public String toString() {
        return id;
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private int trackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        public Builder<T> m_20702_(int range) {
            this.trackingRange = range;
            return this;
        }

        public Builder<T> m_20717_(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, dimensions, trackingRange, updateInterval, id);
        }
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
