/*
 * Picks where a vacuum is centred. The base is either the picked block face or a point straight
 * ahead snapped to the ground. The method then looks for the highest spot up to 3 blocks above the
 * base where a small box is free of block collisions. It returns null if a needed chunk is
 * unloaded or no height fits.
 */
package dev.obrorio.totems.air;

import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class VacuumPlacement {
    public static Vec3 center(ServerPlayer p, HitResult picked) {
        Vec3 base;
        if (picked instanceof BlockHitResult hit && picked.m_6662_() == HitResult.Type.BLOCK) {
            // Only the horizontal part of the face normal is used, so a hit on a top face stays at
            // the hit point, while a side hit moves 0.2 blocks out from the wall.
            Vec3i normal = hit.m_82434_().m_122436_();
            base = picked.m_82450_().m_82520_(
                    normal.m_123341_() * 0.20D, 0D, normal.m_123343_() * 0.20D);
        } else {
            base = p.m_146892_().m_82549_(p.m_20154_().m_82490_(
                    TotemService.mastered(p, TotemType.AIR) ? 28D : 14D));
            if (!p.m_9236_().m_46805_(BlockPos.m_274446_(base))) return null;
            // Casts from 0.5 above to 6 below, so the point drops onto ground within that range;
            // if nothing is hit, it stays in mid-air.
            BlockHitResult ground = p.m_9236_().m_45547_(new ClipContext(
                    base.m_82520_(0D, .5D, 0D), base.m_82520_(0D, -6D, 0D),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
            if (ground.m_6662_() == HitResult.Type.BLOCK) base = ground.m_82450_();
        }
        BlockHitResult roof = p.m_9236_().m_45547_(new ClipContext(
                base.m_82520_(0D, .2D, 0D), base.m_82520_(0D, 3.2D, 0D),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // The 0.2 gap keeps the search below the roof. Example: a roof 2.0 above the base gives a
        // ceiling of 1.8, and the loop tries 1.8, 1.65 and so on down to about 0.3; the 0.29 bound
        // lets that last step through despite rounding.
        double ceiling = roof.m_6662_() == HitResult.Type.BLOCK
                ? Math.min(3D, roof.m_82450_().f_82480_ - base.f_82480_ - .2D) : 3D;
        for (double lift = ceiling; lift >= 0.29D; lift -= 0.15D) {
            Vec3 at = base.m_82520_(0D, lift, 0D);
            if (!p.m_9236_().m_46805_(BlockPos.m_274446_(at))) return null;
            // Returns the first height at which a 0.36-wide cube around the point collides with no
            // block.
            if (!p.m_9236_().m_186434_(p, new AABB(at, at).m_82400_(.18D)).iterator().hasNext()) return at;
        }
        return null;
    }
    private VacuumPlacement() {}
}
