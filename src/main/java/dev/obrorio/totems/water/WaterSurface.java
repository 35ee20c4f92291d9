package dev.obrorio.totems.water;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Vertex helpers for water surfaces laid over terrain or ridden as a wave. */
public final class WaterSurface {
    /**
     * Longitude 0 to 1 spans -1.425 to +1.425 along the forward direction.
     */
    public static final double LENGTH = 2.85;
    public static final int GRID = 24;

    public static Vec3 terrainVertex(Entity owner, Vec3 center, double x, double z) {
        Vec3 ray = center.m_82520_(x, 0.10, z);
        // Unloaded positions keep the center height, 0.025 above it.
        if (!owner.m_9236_().m_46805_(BlockPos.m_274446_(ray))) {
            return new Vec3(ray.f_82479_, center.f_82480_ + 0.025, ray.f_82481_);
        }
        // Snap onto an upward-facing block surface below; otherwise keep the center height.
        BlockHitResult hit = owner.m_9236_().m_45547_(new ClipContext(ray, ray.m_82520_(0.0, -1.2, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
        double y = hit.m_6662_() == HitResult.Type.BLOCK && !hit.m_82436_()
                && hit.m_82434_().m_122430_() > 0
                ? hit.m_82450_().f_82480_ + 0.025 : center.f_82480_ + 0.025;
        return new Vec3(center.f_82479_ + x, y, center.f_82481_ + z);
    }

    /** A vertex of the ridden wave: the surface rises toward the middle of its
     *  width, with a crest moving along the forward direction over time. */
    public static Vec3 rideVertex(Vec3 center, Vec3 look, double half, double height, double time, double latitude, double longitude) {
        Vec3 forward = look.m_82542_(1.0, 0.0, 1.0).m_82541_();
        // Falls back to +Z when the flattened look is too short to use.
        if (forward.m_82556_() < 0.01) forward = new Vec3(0.0, 0.0, 1.0);
        Vec3 side = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_);
        // 0 at both edges, 1 in the middle.
        double rim = Math.sin(latitude * Math.PI);
        // Two crests across the length, drifting 0.2 radians per unit of time.
        double crest = 0.5 + 0.5 * Math.sin(longitude * Math.PI * 4.0 - time * 0.2);
        return center.m_82549_(side.m_82490_((latitude * 2.0 - 1.0) * half))
                .m_82549_(forward.m_82490_((longitude - 0.5) * LENGTH))
                .m_82520_(0.0, 0.22 + rim * (0.18 + crest * height), 0.0);
    }

    private WaterSurface() {}
}
