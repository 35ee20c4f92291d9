/*
 * Draws six limb-like tubes from the player's torso down to the ground. Each limb is one thick
 * segment to an elbow plus an 18-step cubic Bézier to a contact point. The contact comes from
 * JetContactState when it has one, otherwise from a block raycast, otherwise from a swaying point
 * in the air. render builds the body matrix from the interpolated body yaw and sneaking, and
 * renderAttached accepts a caller's body matrix with the inverse of bodyToVision as mesh basis.
 * All tube pieces go through SpiritModels.segment relative to the torso centre.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.obrorio.totems.client.JetContactState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class SpiritJetVisual {
    /**
     * Incremented once for every grounded limb in every render; nothing here resets it.
     */
    public static int contacts;

    /** Local paws are mirrored in X and inverted in Y by the avatar matrix. */
    public static Vec3 torsoRoot(Matrix4f body, int limb) {
        // Even limbs sit at x 0.18, odd at -0.18, and integer division gives rows at y 0.12, 0.36
        // and 0.60; limb 3 maps to (-0.18, 0.36, 0.15625) before the body transform.
        return point(body, new Vec3(limb % 2 == 0 ? 0.180D : -0.180D,
                0.120D + limb / 2 * 0.240D, 0.15625D));
    }

    public static void renderAttached(PoseStack poseStack, MultiBufferSource buffers,
            AbstractClientPlayer player, Matrix4f bodyToVision, Matrix4f body,
            Vec3 firstPersonEye, float partial, float age, float alpha) {
        renderTorso(poseStack, buffers, player, body, firstPersonEye,
                new Matrix4f(bodyToVision).invert(), age, alpha);
    }

    public static void render(PoseStack poseStack, MultiBufferSource buffers,
            AbstractClientPlayer player, Vec3 renderCenter, float partial, float age, float alpha) {
        float bodyYaw = Mth.m_14189_(partial, player.f_20884_, player.f_20883_);
        // The matrix turns by 180 minus the body yaw, flips X and Y, then drops by 1.501, so local
        // limb roots are measured downward from that height.
        var body = new Matrix4f()
                .rotateY((float) Math.toRadians(180F - bodyYaw))
                .scale(-1F, -1F, 1F)
                .translate(0F, -1.501F, 0F);
        if (player.m_6047_()) {
            // Match vanilla PlayerRenderer's sneaking body placement exactly.
            body.translate(0F, 0.2F, 0F).rotateX(0.5F);
        }
        // An identity mesh basis leaves segment ends as world offsets from the interpolated
        // position.
        renderTorso(poseStack, buffers, player, body, player.m_20318_(partial),
                new Matrix4f(), age, alpha);
    }

    private static void renderTorso(PoseStack poseStack, MultiBufferSource buffers,
            AbstractClientPlayer player, Matrix4f body, Vec3 torsoCenter, Matrix4f meshBasis,
            float age, float alpha) {
        // Back and side are the body's +Z and +X axes; direction ignores translation, so they are
        // pure orientation.
        Vec3 back = direction(body, new Vec3(0D, 0D, 1D));
        Vec3 side = direction(body, new Vec3(1D, 0D, 0D));
        for (int i = 0; i < 6; i++) {
            double outward = i % 2 == 0 ? 1D : -1D;
            // Spread grows per limb pair: 0.4, 0.7, 1.0.
            double spread = 0.400D + i / 2 * 0.300D;
            Vec3 start = torsoCenter.m_82549_(torsoRoot(body, i));
            // The ray goes back 0.75 + 0.08i, sideways by the spread and 1.7 down; limb 0 probes
            // 0.75 back, 0.4 out.
            Vec3 lookahead = start.m_82549_(back.m_82490_(0.750D + i * 0.080D))
                    .m_82549_(side.m_82490_(outward * spread)).m_82520_(0D, -1.70D, 0D);
            // Only block colliders stop the ray; fluids are ignored.
            var hit = player.m_9236_().m_45547_(new ClipContext(start, lookahead,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            boolean grounded = hit.m_6662_() == HitResult.Type.BLOCK;
            // Each limb runs 0.15 of a cycle behind the previous one, and a full cycle takes about
            // 13.3 age units.
            double cyclePosition = (age * 0.075D + i * 0.150D) % 1.0D;
            Vec3 actualContact = JetContactState.point(player.m_19879_(), i,
                    Minecraft.m_91087_().m_91296_());
            if (actualContact != null) grounded = true;
            // A block hit is pushed 0.06 along the face's m_82434_ components so the tip rests
            // just off the surface; with no hit the tip sways about 1.1 behind and 0.45 below the
            // root.
            Vec3 contact = actualContact != null ? actualContact : grounded
                    ? hit.m_82450_().m_82520_(hit.m_82434_().m_122429_() * 0.06D,
                            hit.m_82434_().m_122430_() * 0.06D,
                            hit.m_82434_().m_122431_() * 0.06D)
                    : start.m_82549_(back.m_82490_(1.10D + Math.sin(age * 0.15D + i) * 0.2D))
                            .m_82549_(side.m_82490_(outward * spread))
                            .m_82520_(0D, -0.45D + Math.sin(age * 0.17D + i) * 0.2D, 0D);
            // Progress holds at 1 for the first 65% of the cycle, then follows a cosine dip: at
            // cyclePosition 0.825 the argument is π, giving 0.40, and it returns to 1 by the
            // cycle's end.
            double replantProgress = actualContact != null ? 1D : grounded
                    ? cyclePosition < 0.65D ? 1D
                            : 0.70D + 0.30D * Math.cos(((cyclePosition - 0.65D) / 0.35D) * Math.PI * 2D)
                    : 1D;
            contact = start.m_165921_(contact, replantProgress);
            if (grounded) contacts++;
            Vec3 elbow = start.m_82549_(back.m_82490_(0.320D))
                    .m_82549_(side.m_82490_(outward * (0.180D + i / 2 * 0.100D)));
            segment(poseStack, buffers, meshBasis, torsoCenter, start, elbow, 0.115D, alpha);
            start = elbow;
            // control2 sits 0.1 back and 0.4 above the contact, so each curve arrives at the tip
            // from above.
            Vec3 control1 = start.m_82549_(back.m_82490_(0.650D))
                    .m_82549_(side.m_82490_(outward * (0.200D + i / 2 * 0.120D)));
            Vec3 control2 = contact.m_82549_(back.m_82490_(0.100D)).m_82520_(0D, 0.400D, 0D);
            Vec3 previous = start;
            for (int s = 1; s <= 18; s++) {
                // Cubic Bernstein weights over 18 steps; the section tapers from 0.110 at the
                // elbow to 0.065 at the tip.
                double t = s / 18D, inverse = 1D - t;
                Vec3 point = start.m_82490_(inverse * inverse * inverse)
                        .m_82549_(control1.m_82490_(3D * inverse * inverse * t))
                        .m_82549_(control2.m_82490_(3D * inverse * t * t))
                        .m_82549_(contact.m_82490_(t * t * t));
                segment(poseStack, buffers, meshBasis, torsoCenter, previous, point,
                        0.110D - t * 0.045D, alpha);
                previous = point;
            }
        }
    }

    private static void segment(PoseStack poseStack, MultiBufferSource buffers, Matrix4f transform,
            Vec3 center, Vec3 start, Vec3 end, double section, float alpha) {
        // Ends are made relative to the centre before the basis is applied, so a rotation basis
        // turns limbs about the torso centre.
        SpiritModels.segment(poseStack, buffers, point(transform, start.m_82546_(center)),
                point(transform, end.m_82546_(center)), section, 5, alpha);
    }

    private static Vec3 point(Matrix4f transform, Vec3 point) {
        Vector3f transformed = transform.transformPosition(new Vector3f(
                (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_));
        return new Vec3(transformed.x, transformed.y, transformed.z);
    }

    private static Vec3 direction(Matrix4f transform, Vec3 value) {
        Vector3f transformed = transform.transformDirection(new Vector3f(
                (float) value.f_82479_, (float) value.f_82480_, (float) value.f_82481_));
        return new Vec3(transformed.x, transformed.y, transformed.z).m_82541_();
    }

    private SpiritJetVisual() {}
}
