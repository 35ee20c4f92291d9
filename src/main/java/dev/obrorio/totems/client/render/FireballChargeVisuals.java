/*
 * Draws a fireball charge as up to FireballCharge.CAPACITY flame-textured spheres at the owner's
 * smoothed hand point, with the newest sphere growing in over FORMATION_TICKS. FireballChargeView
 * supplies the smoothing, the orb radius and the side-by-side placement. In third person, the hand
 * point is also projected to the screen and compared with the palm position that
 * SpiritAttachmentLayer recorded in the same tick, and the result is kept in the static fields.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.client.ElementClientState;
import dev.obrorio.totems.client.ElementEmitter;
import dev.obrorio.totems.fire.FireballCharge;
import dev.obrorio.totems.water.FluidBody;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Flame-textured charge orbs drawn at the owner's hand. */
public final class FireballChargeVisuals {
    /**
     * These hold the owner id and tick of the last palm comparison and its screen distance; the
     * values -1, -1 and infinity mean that no comparison has been made yet.
     */
    public static int palmComparisonOwner = -1;
    public static int palmComparisonTick = -1;
    public static double palmScreenError = Double.POSITIVE_INFINITY;

    private FireballChargeVisuals() {
    }

    /** Renders up to three charge orbs; in third person also records the screen distance to the rendered palm. */
    public static void render(PoseStack pose, MultiBufferSource buffers, ElementClientState.View view, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        Entity owner = mc.f_91073_.m_6815_(view.state().owner());
        if (owner == null) return;
        // The view's direction vector carries data: x is the orb count, and z is a tick offset
        // added to the newest orb's growth time.
        int count = (int) view.state().direction().f_82479_;
        if (count <= 0) return;
        Vec3 look = owner.m_20252_(partial);
        // For players, the hand point is pushed 0.06 along the look vector; other owners fall back
        // to the view origin.
        Vec3 measured = owner instanceof AbstractClientPlayer player ? ElementEmitter.hand(player).m_82549_(look.m_82490_(0.06d)) : view.state().origin();
        float time = ClientState.ticks + partial;
        Vec3 hand = FireballChargeView.hand(owner, measured, time, partial);
        boolean firstPerson = owner == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_();
        if (!firstPerson && owner instanceof AbstractClientPlayer player) {
            var palms = SpiritAttachmentLayer.renderedPalmScreens(owner.m_19879_());
            // Only palms recorded in the current tick are compared, so a recording from an earlier
            // tick never sets the error.
            if (palms != null && palms.tick() == ClientState.ticks) {
                Vector3f projected = pose.m_85850_().m_252922_().transformPosition(new Vector3f((float) hand.f_82479_, (float) hand.f_82480_, (float) hand.f_82481_));
                Vec3 screen = SpiritHandProjection.project(new Vec3(projected.x, projected.y, projected.z), RenderSystem.getProjectionMatrix());
                Vec3 palm = player.m_5737_() == HumanoidArm.LEFT ? palms.left() : palms.right();
                palmScreenError = Math.hypot(screen.f_82479_ - palm.f_82479_, screen.f_82480_ - palm.f_82480_);
                palmComparisonOwner = owner.m_19879_();
                palmComparisonTick = ClientState.ticks;
            }
        }
        // Depth is how far the hand lies in front of the camera along the owner's look. In first
        // person, a depth of 0.02 or less draws nothing.
        double depth = hand.m_82546_(mc.f_91063_.m_109153_().m_90583_()).m_82526_(look);
        if (firstPerson && depth <= 0.02d) return;
        // For example, a first-person depth of 0.4 gives 0.4 × 0.055 = 0.022, which lies inside
        // the 0.002–0.035 clamp; third person uses 0.18.
        double radius = FireballChargeView.radius(firstPerson, depth);
        TextureAtlasSprite sprite = mc.m_91258_(TextureAtlas.f_118259_).apply(new ResourceLocation("minecraft", "block/fire_0"));
        VertexConsumer consumer = sprite.m_118381_(buffers.m_6299_(SpiritRenderTypes.dome(TextureAtlas.f_118259_)));
        ElementMeshes.material(0xFFFFFF, 15728880);
        for (int n = 0; n < Math.min(FireballCharge.CAPACITY, count); n++) {
            // Only the last orb grows. Its size runs from 20% of the radius to the full radius, so
            // an eased growth of 0.5 gives 0.6 × radius.
            float growth = n == count - 1 ? FluidBody.ease((float) (view.state().direction().f_82481_ + time - view.start()) / FireballCharge.FORMATION_TICKS) : 1f;
            Vec3 center = FireballChargeView.orb(hand, look, n, radius);
            ElementMeshes.sphere(pose, consumer, center, radius * (0.2d + growth * 0.8d), time, 0.92f);
        }
    }
}
