/*
 * Draws the death views in the world after particles, through one private buffer source and a dome
 * render type. Each view kind gets its own shape: beams with a travelling sphere for kind 1, a
 * pair of rifts for 3, an orbiting small figure for 4, a large rift for 5 and a moving wisp for 6.
 * Other kinds draw nothing. hand supplies beam start points and is also used by DeathSmoke.
 * Everything is drawn in camera-relative space and flushed once at the end of the pass.
 */
package dev.obrorio.totems.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.obrorio.totems.client.render.DeathRift;
import dev.obrorio.totems.client.render.DeathWisps;
import dev.obrorio.totems.client.render.ElementMeshes;
import dev.obrorio.totems.client.render.SpiritAttachmentLayer;
import dev.obrorio.totems.client.render.SpiritRenderTypes;
import dev.obrorio.totems.death.DeathNetwork;
import dev.obrorio.totems.death.DeathStepPolicy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class DeathVisualEvents {
    /**
     * The dome render type used for the beam, sphere and figure meshes and for the kind 6 wisp;
     * rifts take BUFFERS directly.
     */
    private static final RenderType TYPE = SpiritRenderTypes.dome(
            new ResourceLocation("minecraft", "textures/block/white_concrete.png"));
    /**
     * A private batch with its own 8192-byte starting builder, flushed by m_109911_ at the end of
     * each world pass.
     */
    private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource.m_109898_(new BufferBuilder(8192));
    /**
     * Incremented once for each view that reaches the switch, whatever its kind.
     */
    public static int draws;

    /** Position of the player's main (or other) hand; in first person it is pulled to 0.9 blocks from the eye. */
    static Vec3 hand(AbstractClientPlayer player, float partial, boolean other) {
        SpiritAttachmentLayer.Hands hands = SpiritAttachmentLayer.hands(player, partial);
        boolean left = player.m_5737_() == HumanoidArm.LEFT;
        if (other) {
            left = !left;
        }
        Vec3 at = left ? hands.left() : hands.right();
        Minecraft mc = Minecraft.m_91087_();
        // Applies only for the local player in a first-person camera; a hand 0.4 away, say, is
        // moved out to 0.9 along the same direction.
        if (player == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()) {
            Vec3 eye = player.m_20299_(partial);
            Vec3 ray = at.m_82546_(eye);
            // Skips normalising a near-zero ray, which has no usable direction.
            if (ray.m_82556_() > 1.0E-5) {
                at = eye.m_82549_(ray.m_82541_().m_82490_(.9));
            }
        }
        return at;
    }

    @SubscribeEvent
    public static void world(RenderLevelStageEvent event) {
        // Draws once per frame, at the AFTER_PARTICLES stage only.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        PoseStack poseStack = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        poseStack.m_85836_();
        // Subtracting the camera position lets meshes be given world coordinates.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        // The finally block pops the pose and flushes the buffers even if a mesh call throws.
        try {
            // Base colour and light for this pass; kind 6 swaps them and restores them afterward.
            ElementMeshes.material(0x8D70B0, 0xF000F0);
            float time = ClientState.ticks + event.getPartialTick();
            for (DeathClientState.View view : DeathClientState.views()) {
                VertexConsumer consumer = BUFFERS.m_6299_(TYPE);
                DeathNetwork.State state = view.state();
                Entity owner = mc.f_91073_.m_6815_(state.owner());
                // Kinds 3 and 4 draw from origin and target alone, so they still render when the
                // owner is not loaded.
                if (owner == null && state.kind() != 4 && state.kind() != 3) {
                    continue;
                }
                // Age is taken from the view's received() time plus the partial tick, so motion is
                // smooth between ticks.
                float age = state.age() + time - view.received();
                switch (state.kind()) {
                    case 1 -> {
                        // Nothing is drawn for the first 6 ticks; break leaves the switch, but
                        // draws still counts the view.
                        if (age < 6f) {
                            break;
                        }
                        for (int n = 0; n < (state.paired() ? 2 : 1); n++) {
                            Vec3 from = owner instanceof AbstractClientPlayer player
                                    ? hand(player, event.getPartialTick(), n == 1) : state.origin();
                            // Beams follow the owner's current view direction, with their length
                            // taken from the stored direction vector.
                            Vec3 direction = owner.m_20252_(event.getPartialTick())
                                    .m_82490_(state.direction().m_82553_());
                            // Traced at age 9: fade is 1 - 3/11 ≈ 0.73 and t is 0.5, so the sphere
                            // sits halfway along the beam with radius 0.525. Fade reaches 0 at age
                            // 17, and the sphere reaches the end at age 12.
                            float fade = Math.max(0f, 1f - (age - 6f) / 11f);
                            ElementMeshes.tube(poseStack, consumer, from, direction, .12, state.paired() ? .8 : .55,
                                    time, false, .16f * fade);
                            double t = Math.min(1f, (age - 6f) / 6f);
                            ElementMeshes.sphere(poseStack, consumer, from.m_82549_(direction.m_82490_(t)),
                                    .25 + t * .55, 0f, .32f * fade);
                        }
                    }
                    case 3 -> {
                        float t = Math.max(0f, Math.min(1f, age / 16f));
                        // sin(πt) opens the rifts fully at age 8 and closes them at 16.
                        float open = (float) Math.sin(t * Math.PI);
                        Entity actor = mc.f_91073_.m_6815_(state.target());
                        double width = actor == null ? 1.0 : DeathStepPolicy.riftWidthScale(actor.m_20205_());
                        double height = actor == null ? 1.0 : DeathStepPolicy.riftHeightScale(actor.m_20206_());
                        DeathRift.render(poseStack, BUFFERS, state.origin(), time, open, width, height);
                        // The second rift is placed at the stored direction vector, used here as a
                        // position, with its time shifted by 8.
                        DeathRift.render(poseStack, BUFFERS, state.direction(), time + 8f, open, width, height);
                    }
                    case 4 -> {
                        Entity target = mc.f_91073_.m_6815_(state.target());
                        if (target != null) {
                            Vec3 at = target.m_20318_(event.getPartialTick())
                                    .m_82520_(Math.cos(time * .04) * .8, .8, Math.sin(time * .04) * .8);
                            figure(poseStack, consumer, at, .65, .65f);
                        }
                    }
                    case 5 -> {
                        // Opens over the first 20 ticks and closes over the last 20 before age
                        // 480; at age 470, open is 0.5.
                        float open = Math.max(0f, Math.min(1f, Math.min(age / 20f, (480f - age) / 20f)));
                        DeathRift.render(poseStack, BUFFERS, state.origin(), time, open, 2.2);
                    }
                    case 6 -> {
                        // A view counts as moving when it has a receiver or a destination that
                        // differs from its origin.
                        boolean moving = state.target() >= 0 || !state.origin().equals(state.direction());
                        double t = moving ? Math.max(0, Math.min(1, age / 24.0)) : 0;
                        // Smoothstep: t 0.5 stays 0.5, while t 0.25 becomes about 0.16, so the
                        // start and finish are slow.
                        double eased = t * t * (3 - 2 * t);
                        Entity receiver = state.target() < 0 ? null
                                : mc.f_91073_.m_6815_(state.target());
                        Vec3 destination = receiver == null ? state.direction()
                                : receiver.m_20318_(event.getPartialTick()).m_82520_(0, receiver.m_20206_() * .55, 0);
                        Vec3 at = state.origin().m_165921_(destination, eased)
                                .m_82520_(0, Math.sin(time * .1) * .045, 0);
                        // Fades in over 3 ticks and out over the last 5 before remaining.
                        float fade = Math.max(0f, Math.min(1f, Math.min(age / 3f, (state.remaining() - age) / 5f)));
                        ElementMeshes.material(0xFFFFFF, 0xF000F0);
                        DeathWisps.soul(poseStack, consumer, at,
                                moving ? destination.m_82546_(state.origin()) : Vec3.f_82478_, time, fade);
                        ElementMeshes.material(0x8D70B0, 0xF000F0);
                    }
                    default -> {
                    }
                }
                draws++;
            }
        } finally {
            poseStack.m_85849_();
            BUFFERS.m_109911_();
        }
    }

    private static void figure(PoseStack poseStack, VertexConsumer consumer, Vec3 at, double size,
            float alpha) {
        // A zero or negative size or alpha draws nothing.
        if (size <= 0 || alpha <= 0) {
            return;
        }
        // Draws a head sphere at 1.5·size, a body tube rising from 0.3·size, and two arm tubes
        // starting at ±0.22·size and 1.2·size that slant down and out; all of it scales with size.
        ElementMeshes.sphere(poseStack, consumer, at.m_82520_(0, 1.5 * size, 0), .2 * size, 0f, alpha);
        ElementMeshes.tube(poseStack, consumer, at.m_82520_(0, .3 * size, 0),
                new Vec3(0, 1.0 * size, 0), .12 * size, .25 * size, 0f, false, alpha);
        for (int side : new int[] {-1, 1}) {
            ElementMeshes.tube(poseStack, consumer, at.m_82520_(side * .22 * size, 1.2 * size, 0),
                    new Vec3(side * .18 * size, -.65 * size, 0), .08 * size, .025 * size, 0f, false, alpha);
        }
    }
}
