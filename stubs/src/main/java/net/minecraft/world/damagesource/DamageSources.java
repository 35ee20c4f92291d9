// Stand-in for Minecraft's DamageSources: only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the common damage sources, with the types listed in DamageTypes.VANILLA. */
public class DamageSources {
    private Holder<DamageType> holder(ResourceKey<DamageType> key) {
        DamageType type = DamageTypes.VANILLA.get(key);
        return () -> type;
    }

    /** A player's melee hit. */
    public DamageSource m_269075_(Player player) {
        return new DamageSource(holder(DamageTypes.PLAYER), player);
    }

    /** A mob's melee hit. */
    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(holder(DamageTypes.MOB), mob);
    }

    /** A thrown projectile's hit, caused by its owner (which may be null). */
    public DamageSource m_269390_(Entity projectile, Entity owner) {
        return new DamageSource(holder(DamageTypes.THROWN), projectile, owner);
    }

    /** Landing after a fall. */
    public DamageSource fall() {
        return new DamageSource(holder(DamageTypes.FALL));
    }

    /** Burning while set on fire. */
    public DamageSource onFire() {
        return new DamageSource(holder(DamageTypes.f_268468_));
    }

    /** Standing in a fire block. */
    public DamageSource inFire() {
        return new DamageSource(holder(DamageTypes.IN_FIRE));
    }

    /** Being in lava. */
    public DamageSource lava() {
        return new DamageSource(holder(DamageTypes.LAVA));
    }

    /** Running out of air under water. */
    public DamageSource drown() {
        return new DamageSource(holder(DamageTypes.DROWN));
    }

    /** An explosion: source is the entity that exploded, owner the one behind it (either may be null). */
    public DamageSource explosion(Entity source, Entity owner) {
        return new DamageSource(holder(DamageTypes.EXPLOSION), source, owner);
    }
}
