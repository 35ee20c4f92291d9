/*
 * A zombie subclass whose attribute builder sets 40 health, 0.2 speed, 6 attack damage, 6 armor
 * and 0.75 knockback resistance on top of the zombie defaults, and which returns false for zombie
 * sunlight sensitivity.
 */
package dev.obrorio.totems.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

public class StoneGuardianEntity extends Zombie {
    public StoneGuardianEntity(final EntityType<? extends Zombie> type, final Level level) { super(type, level); }
    public static AttributeSupplier.Builder attributes() { return Zombie.m_34328_()
        .m_22268_(Attributes.f_22276_, 40).m_22268_(Attributes.f_22279_, .2).m_22268_(Attributes.f_22281_, 6)
        .m_22268_(Attributes.f_22284_, 6).m_22268_(Attributes.f_22278_, .75); }
    protected boolean m_5884_() { return false; }
}
