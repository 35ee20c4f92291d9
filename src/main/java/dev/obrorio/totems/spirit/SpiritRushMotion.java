package dev.obrorio.totems.spirit;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/** Ground-contact check for Spirit Rush motion. */
public final class SpiritRushMotion {

    /** True when on the ground, or when not rising and a collision lies just below the feet. */
    public static boolean supported(Entity e) {
        if (e.m_20096_()) return true;
        // A rising entity is never treated as supported.
        if (e.m_20184_().f_82480_ > 0.01) return false;
        AABB b = e.m_20191_();
        // Thin slab from 0.08 below the feet up to just above them. The 0.02 side inset keeps wall
        // contact alone from counting as support.
        return !e.m_9236_().m_45756_(e, new AABB(b.f_82288_ + 0.02, b.f_82289_ - 0.08, b.f_82290_ + 0.02,
                b.f_82291_ - 0.02, b.f_82289_ + 0.001, b.f_82293_ - 0.02));
    }

    private SpiritRushMotion() {
    }
}
