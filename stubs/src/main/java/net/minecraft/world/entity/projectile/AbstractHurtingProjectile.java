// Stand-in for Minecraft's AbstractHurtingProjectile: only what the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A powered projectile (a fireball): its power is added to its motion every tick, without gravity. */
public abstract class AbstractHurtingProjectile extends Projectile {
    public double f_36813_;
    public double f_36814_;
    public double f_36815_;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        fly(1.0, 0.0);
        if (!m_213877_()) m_20256_(m_20184_().m_82520_(f_36813_, f_36814_, f_36815_).m_82490_(m_20069_() ? 0.8 : 0.95));
    }
}
