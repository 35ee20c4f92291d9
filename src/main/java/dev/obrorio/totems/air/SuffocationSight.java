/*
 * Decides whether a player can see a living target for suffocation: the target must pass the
 * targeting and realm checks, and the eye-to-eye line must be unblocked.
 */
package dev.obrorio.totems.air;

import dev.obrorio.totems.spirit.RealmDelayedDamage;
import dev.obrorio.totems.state.Targeting;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class SuffocationSight {
    public static boolean visible(ServerPlayer p, LivingEntity target) {
        if (!Targeting.eligible(p, target)
                || RealmDelayedDamage.denied(target, p)) return false;
        Vec3 eye = p.m_146892_();
        Vec3 end = target.m_146892_();
        // Fails when the point that loadedEnd returns stops more than 0.01 blocks short of the
        // target's eye (squared distance 1e-4).
        if (CycloneController.loadedEnd(p.m_284548_(), eye, end).m_82557_(end) > 1.0E-4) return false;
        // The ray checks block collision shapes only and ignores fluids, so water does not block
        // sight.
        return p.m_9236_().m_45547_(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p
        )).m_6662_() != HitResult.Type.BLOCK;
    }
    private SuffocationSight() {}
}
