// Stand-in for Minecraft's DamageSource: only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final Vec3 sourcePosition;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 sourcePosition) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.sourcePosition = sourcePosition;
    }

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    /** The type's holder. */
    public Holder<DamageType> m_269150_() {
        return type;
    }

    /** The entity that dealt the hit (a projectile, or the attacker itself). */
    public Entity m_7640_() {
        return directEntity;
    }

    /** The entity responsible (a projectile's owner, or the attacker itself). */
    public Entity m_7639_() {
        return causingEntity;
    }

    /** The position given when the source was made; null when none was. */
    public Vec3 m_269181_() {
        return sourcePosition;
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return type.m_203334_().tags().contains(tag);
    }

    public boolean m_276093_(ResourceKey<DamageType> key) {
        return key.equals(type.m_203334_().key);
    }

    @Override
    public String toString() {
        return "DamageSource(" + type.m_203334_() + ")";
    }
}
