/*
 * Draws cyclones on the client from CycloneClientState views. pointArms aims both third-person
 * arms at a caster's cyclone. hands replaces first-person hand rendering with arms aimed at it.
 * render draws each stage-1 cyclone as two layers of spiral bands. All geometry goes into one
 * private buffer, and render calls BUFFER.m_109911_() once after all cyclones.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.obrorio.totems.air.CycloneController;
import dev.obrorio.totems.air.CycloneVolume;
import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.client.CycloneClientState;
import dev.obrorio.totems.mixin.SpiritArmAccess;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Cyclone arm poses, first-person hands and the animated translucent volume. */
@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class CycloneVisuals {
    /**
     * Quad corners in drawing order. Each pair also serves as the vertex's texture coordinate and
     * selects the height and angle step.
     */
    private static final int[][] CORNERS = { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 } };
    private static final RenderType WIND = SpiritRenderTypes.dome(
            new ResourceLocation("zambesitotems", "textures/effect/air_gust.png"));
    /**
     * A private buffer, separate from the frame's shared buffers, started with an 8192-byte
     * builder and finished by the call at the end of render.
     */
    private static final MultiBufferSource.BufferSource BUFFER =
            MultiBufferSource.m_109898_(new BufferBuilder(8192));

    public static void pointArms(PlayerModel<?> model, LivingEntity caster) {
        CycloneClientState.View view = CycloneClientState.get(caster.m_19879_());
        if (view == null) return;
        float partial = Minecraft.m_91087_().m_91296_();
        // The target is the cyclone's interpolated centre, taken relative to a point 1.4 above the
        // caster's interpolated position.
        Vec3 target = view.center(partial).m_82546_(caster.m_20318_(partial).m_82520_(0.0, 1.4, 0.0));
        double bodyYaw = Math.toRadians(Mth.m_14189_(partial, caster.f_20884_, caster.f_20883_));
        // Turns the offset by the interpolated body yaw so the arm angles follow the body's
        // rotation.
        double localX = target.f_82479_ * Math.cos(bodyYaw) + target.f_82481_ * Math.sin(bodyYaw);
        double localZ = target.f_82479_ * Math.sin(bodyYaw) - target.f_82481_ * Math.cos(bodyYaw);
        double length = target.m_82553_();
        // A target this close has no usable direction, so the model keeps its existing pose.
        if (length < 0.01) return;
        // The rotation maps +Y onto the local target, with its second component negated and tilted
        // by AirVisuals.leanAngle. Its ZYX Euler angles are applied to both arms.
        Quaternionf rotation = new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F),
                new Vector3f((float) localX, (float) -target.f_82480_, (float) localZ)
                        .rotateX(-(float) Math.toRadians(AirVisuals.leanAngle(
                                caster.m_20148_(), ClientState.ticks + partial)))
                        .normalize());
        var angles = rotation.getEulerAnglesZYX(new Vector3f());
        model.f_102811_.m_171327_(angles.x, angles.y, angles.z); model.f_102812_.m_171327_(angles.x, angles.y, angles.z);
        model.f_103375_.m_104315_(model.f_102811_);
        model.f_103374_.m_104315_(model.f_102812_);
    }

    public static void hands(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        CycloneClientState.View view = CycloneClientState.get(mc.f_91074_.m_19879_());
        if (view == null) return;
        // Every hand pass is canceled while the player has a cyclone view. An empty off hand is
        // then skipped here, because the main-hand pass draws that arm.
        event.setCanceled(true);
        if (event.getHand() == InteractionHand.OFF_HAND && event.getItemStack().m_41619_()) return;
        PoseStack pose = event.getPoseStack();
        // Rotate the eye-to-cyclone vector into camera space so the arms point at the cyclone.
        Vec3 target = view.center(event.getPartialTick()).m_82546_(mc.f_91074_.m_20299_(event.getPartialTick()));
        if (target.m_82556_() < 0.0001) target = mc.f_91074_.m_20154_();
        Vector3f direction = new Vector3f((float) target.f_82479_, (float) target.f_82480_, (float) target.f_82481_);
        // The conjugated camera rotation brings the world-space offset into camera space, and a
        // half turn about Y follows before rotation maps -Z onto it.
        direction.rotate(new Quaternionf(mc.f_91063_.m_109153_().m_253121_()).conjugate())
                .rotateY((float) Math.PI);
        Quaternionf rotation = new Quaternionf().rotationTo(new Vector3f(0.0F, 0.0F, -1.0F), direction.normalize());
        SpiritArmAccess arms = (SpiritArmAccess) mc.f_91063_.f_109055_;
        HumanoidArm arm = event.getHand() == InteractionHand.MAIN_HAND
                ? mc.f_91074_.m_5737_() : mc.f_91074_.m_5737_().m_20828_();
        pose.m_85836_();
        // Raise slightly, aim with rotation, then step 0.12 to the arm's side and 0.2 along the
        // aimed -Z; the second arm below repeats this.
        pose.m_85837_(0.0, 0.1, 0.0);
        pose.m_252781_(rotation);
        pose.m_85837_(arm == HumanoidArm.LEFT ? 0.12 : -0.12, 0.0, -0.2);
        if (event.getItemStack().m_41619_()) {
            arms.spiritRenderArm(pose, event.getMultiBufferSource(), event.getPackedLight(),
                    event.getEquipProgress(), event.getSwingProgress(), arm);
        } else {
            arms.spiritRenderArmWithItem(mc.f_91074_, event.getPartialTick(),
                    mc.f_91074_.m_5686_(event.getPartialTick()), event.getHand(),
                    event.getSwingProgress(), event.getItemStack(), event.getEquipProgress(),
                    pose, event.getMultiBufferSource(), event.getPackedLight());
        }
        pose.m_85849_();

        // With an empty off hand, the off arm is drawn alongside the main hand as well.
        if (event.getHand() == InteractionHand.MAIN_HAND && mc.f_91074_.m_21206_().m_41619_()) {
            arm = mc.f_91074_.m_5737_().m_20828_();
            pose.m_85836_();
            pose.m_85837_(0.0, 0.1, 0.0);
            pose.m_252781_(rotation);
            pose.m_85837_(arm == HumanoidArm.LEFT ? 0.12 : -0.12, 0.0, -0.2);
            arms.spiritRenderArm(pose, event.getMultiBufferSource(), event.getPackedLight(), 0.0F, 0.0F, arm);
            pose.m_85849_();
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Only the AFTER_PARTICLES stage draws, so each frame renders the volume once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        float time = ClientState.ticks + event.getPartialTick();
        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();

        // Draw a layered spiral for every active cyclone.
        for (var entry : List.copyOf(CycloneClientState.VIEWS.entrySet())) {
            CycloneClientState.View view = CycloneClientState.get(entry.getKey());
            if (view == null || view.state().stage() != 1) continue;
            Vec3 center = view.center(event.getPartialTick()).m_82546_(camera);
            pose.m_85836_();
            pose.m_85837_(center.f_82479_, center.f_82480_, center.f_82481_);
            VertexConsumer write = BUFFER.m_6299_(WIND);
            // Opacity fades over the last 12 units of remaining time: remaining 6 gives 0.5, and
            // anything at or above 12 stays fully visible.
            float fade = Math.min(1.0F, view.state().remaining() / 12.0F);
            // Each cyclone adds 12 × 2 × 48 × 6 = 6912 quads, or 27648 vertices.
            for (int spiral = 0; spiral < 12; spiral++) {
                for (int layer = 0; layer < 2; layer++) {
                    for (int v = 0; v < 48; v++) {
                        for (int u = 0; u < 6; u++) {
                            // Make the two layers flow in opposite directions; the second layer
                            // sits at a slightly smaller radius.
                            double angle = time * (layer == 0 ? 0.12 : -0.075)
                                    + spiral * Math.PI / 6.0 + v * 0.24 + u * 0.13;
                            double y0 = v * CycloneController.HEIGHT / 48.0;
                            CycloneVolume.radiusAt(y0);
                            for (int[] corner : CORNERS) {
                                double y = y0 + corner[1] * CycloneController.HEIGHT / 48.0;
                                double a = angle + corner[0] * 0.13;
                                // The radius follows CycloneVolume.radiusAt at each vertex's own
                                // height, and the second layer uses 0.88 of it.
                                double r = CycloneVolume.radiusAt(y) * (layer == 0 ? 1.0 : 0.88);
                                // Fade each band toward its edges.
                                float bandAlpha = fade * 0.22F * (float) Math.sin(Math.PI * (u + corner[0]) / 6.0);
                                write.m_252986_(pose.m_85850_().m_252922_(), (float) (Math.cos(a) * r), (float) y, (float) (Math.sin(a) * r))
                                        .m_85950_(0.86F, 0.94F, 1.0F, bandAlpha)
                                        .m_7421_(corner[0], corner[1]).m_86008_(OverlayTexture.f_118083_)
                                        .m_85969_(15_728_880).m_252939_(pose.m_85850_().m_252943_(), 0.0F, 1.0F, 0.0F)
                                        .m_5752_();
                            }
                        }
                    }
                }
            }
            pose.m_85849_();
        }
        // One call after the loop finishes everything written to BUFFER for all cyclones this
        // frame.
        BUFFER.m_109911_();
    }

    private CycloneVisuals() {}
}
