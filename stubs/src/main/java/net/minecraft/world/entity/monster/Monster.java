// Stand-in for Minecraft's Monster: only what the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class Monster extends PathfinderMob implements Enemy {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        f_21364_ = 5;
    }

    /** A monster hurt by a living attacker turns on it, as its hurt-by-target goal does (not without AI). */
    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && !m_21525_() && m_6084_() && source.m_7639_() instanceof net.minecraft.world.entity.LivingEntity attacker
                && attacker != this && attacker != m_5448_()) m_6710_(attacker);
        return hurt;
    }
}
