/*
 * Drives an arm-raise animation for one kind of active visual effect, on the third-person player
 * model and on the first-person hand. view finds the effect for an entity and lift turns its age
 * into a weight through ActivationMotion. pose and draw scale fixed rotations and offsets by that
 * weight. hand decides for each hand event whether to leave vanilla rendering alone, cancel it, or
 * redraw the hand through SpiritArmAccess.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.mixin.SpiritArmAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Visual-only activation arm animation. No movement or gameplay state changes. */
@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class ActivationVisuals {
    /**
     * A linear scan that returns the first visual whose source matches id, whose kind is 80 and
     * whose expiry is still after ClientState.ticks. It returns null when nothing matches, and
     * callers then skip the animation.
     */
    public static ClientState.Visual view(int id) {
        return ClientState.visuals.stream()
                .filter(visual -> visual.effect().source() == id
                        && visual.effect().kind() == 80
                        && visual.expiry() > ClientState.ticks)
                .findFirst()
                .orElse(null);
    }

    private static float lift(ClientState.Visual visual, float partialTick) {
        // Elapsed time includes partialTick so frames between ticks stay smooth, and it is shifted
        // by the effect's direction().f_82480_. For example, ticks 10, partial 0.5, start 8 and
        // offset 0 give 2.5.
        float elapsed = ClientState.ticks + partialTick - visual.start()
                + (float) visual.effect().direction().f_82480_;
        return ActivationMotion.weight(elapsed);
    }

    public static void pose(PlayerModel<?> model, LivingEntity entity) {
        if (SpiritFlightPose.firstPersonHand || entity.m_6117_()) return;
        ClientState.Visual visual = view(entity.m_19879_());
        if (visual == null) return;

        // A direction().f_82479_ of exactly 1.0 marks the dual case, which lifts the arm from
        // m_5737_().m_20828_() instead of m_5737_().
        boolean dual = visual.effect().direction().f_82479_ == 1.0;
        HumanoidArm arm = dual ? entity.m_5737_().m_20828_() : entity.m_5737_();
        ModelPart part = arm == HumanoidArm.LEFT ? model.f_102812_ : model.f_102811_;
        float amount = lift(visual, Minecraft.m_91087_().m_91296_());
        // Rotations scale linearly with amount, so at 0.5 the left arm gets -0.65, 0.4 and -0.125,
        // and the right arm flips the signs of the last two.
        part.f_104203_ = -1.3F * amount;
        part.f_104204_ = (arm == HumanoidArm.LEFT ? 0.8F : -0.8F) * amount;
        part.f_104205_ = (arm == HumanoidArm.LEFT ? -0.25F : 0.25F) * amount;
        // Copy the final arm poses onto f_103374_ and f_103375_ so those parts stay aligned with
        // the lifted arm.
        model.f_103374_.m_104315_(model.f_102812_);
        model.f_103375_.m_104315_(model.f_102811_);
    }

    /**
     * Runs ahead of normal-priority handlers so its cancellation takes effect first.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hand(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91074_.m_6117_()) return;
        ClientState.Visual visual = view(mc.f_91074_.m_19879_());
        if (visual == null) return;
        boolean dual = visual.effect().direction().f_82479_ == 1.0;
        InteractionHand hand = dual ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        // In the dual case with an empty m_21206_() stack, the off-hand pass is suppressed and the
        // arm is instead drawn as a ghost during the main-hand pass below, which still renders
        // normally.
        if (dual && mc.f_91074_.m_21206_().m_41619_() && event.getHand() == InteractionHand.OFF_HAND) {
            event.setCanceled(true);
            return;
        }
        if (event.getHand() != hand) {
            if (dual && mc.f_91074_.m_21206_().m_41619_() && event.getHand() == InteractionHand.MAIN_HAND) {
                draw(event, visual, true);
            }
            return;
        }
        // Replace the vanilla hand with the lifted one; the non-dual case reaches this only for
        // the main hand.
        event.setCanceled(true);
        draw(event, visual, false);
    }

    private static void draw(RenderHandEvent event, ClientState.Visual visual, boolean ghost) {
        Minecraft mc = Minecraft.m_91087_();
        boolean dual = visual.effect().direction().f_82479_ == 1.0;
        HumanoidArm arm = dual ? mc.f_91074_.m_5737_().m_20828_() : mc.f_91074_.m_5737_();
        PoseStack pose = event.getPoseStack();
        float amount = lift(visual, event.getPartialTick());
        // The push and the matching pop keep the offset and rotation out of later hand rendering.
        // At full weight a left arm moves by (0.28, 0.18, 0.15) and turns -40 degrees.
        pose.m_85836_();
        pose.m_85837_((arm == HumanoidArm.LEFT ? 0.28 : -0.28) * amount,
                0.18 * amount, 0.15 * amount);
        pose.m_252781_(Axis.f_252403_.m_252977_((arm == HumanoidArm.LEFT ? -40 : 40) * amount));
        SpiritArmAccess access = (SpiritArmAccess) mc.f_91063_.f_109055_;
        if (ghost || event.getItemStack().m_41619_())
            access.spiritRenderArm(pose, event.getMultiBufferSource(), event.getPackedLight(),
                    0.0F, 0.0F, arm);
        else access.spiritRenderArmWithItem(mc.f_91074_, event.getPartialTick(),
                mc.f_91074_.m_5686_(event.getPartialTick()), event.getHand(), 0.0F,
                event.getItemStack(), 0.0F, pose, event.getMultiBufferSource(),
                event.getPackedLight());
        pose.m_85849_();
    }
}
