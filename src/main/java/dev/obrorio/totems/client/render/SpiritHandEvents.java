/*
 * Client-side handler for the first-person hand render event that decides whether to draw the
 * player's arms itself or leave the default drawing alone. It reads three things for the entity id
 * of f_91074_: unexpired entries in ClientState.visuals whose source is that id (expiry later than
 * ClientState.ticks), SpiritAttachmentLayer.grasping and SpiritFlightPose.shielding. When it takes
 * over, it cancels the event. It then draws the arm with the PlayerRenderer arm methods under the
 * shieldArms matrix, or through SpiritArmAccess.spiritRenderArm with an optional bob and roll. A
 * paired attack with an empty m_21206_ stack draws both arms during the main-hand pass.
 */
package dev.obrorio.totems.client.render;

import com.mojang.math.Axis;

import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.mixin.SpiritArmAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;

@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class SpiritHandEvents {
    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        var mc = Minecraft.m_91087_();
        // With f_91074_ null or m_6117_ true, the event is left untouched and the default hand
        // rendering runs.
        if (mc.f_91074_ == null || mc.f_91074_.m_6117_()) return;
        // Grasping comes from the attachment layer or from an unexpired kind-37 visual sourced
        // from this entity; it later forces swing progress 0.
        boolean grasp = SpiritAttachmentLayer.grasping(mc.f_91074_.m_19879_())
                || ClientState.visuals.stream().anyMatch(v -> v.effect().source() == mc.f_91074_.m_19879_()
                && v.effect().kind() == 37 && v.expiry() > ClientState.ticks);
        // Attack means an unexpired visual of kind 10, 11 or 12 whose direction x is exactly 0.
        boolean attack = ClientState.visuals.stream().anyMatch(v -> v.effect().source() == mc.f_91074_.m_19879_()
                && v.effect().kind() >= 10 && v.effect().kind() <= 12
                && v.effect().direction().f_82479_ == 0 && v.expiry() > ClientState.ticks);
        // Paired attack is the subset of attack visuals whose direction z is also positive.
        boolean pairedAttack = ClientState.visuals.stream().anyMatch(v -> v.effect().source() == mc.f_91074_.m_19879_()
                && v.effect().kind() >= 10 && v.effect().kind() <= 12
                && v.effect().direction().f_82479_ == 0 && v.effect().direction().f_82481_ > 0
                && v.expiry() > ClientState.ticks);
        // Kind 11 with direction x of 1 or 2 also counts as paired, as does shielding.
        boolean paired = pairedAttack || SpiritFlightPose.shielding(mc.f_91074_.m_19879_())
                || ClientState.visuals.stream().anyMatch(v -> v.effect().source() == mc.f_91074_.m_19879_()
                && v.expiry() > ClientState.ticks && v.effect().kind() == 11
                && (v.effect().direction().f_82479_ == 1 || v.effect().direction().f_82479_ == 2));
        // The off-hand pass is cancelled and drawn by nobody here, because the main-hand pass
        // below draws the second arm for this case.
        if (pairedAttack && mc.f_91074_.m_21206_().m_41619_() && event.getHand() == InteractionHand.OFF_HAND) {
            event.setCanceled(true);
            return;
        }
        // A plain attack takes over only the main-hand pass; the off-hand pass stays default
        // unless grasping or paired.
        if (!grasp && !paired && (!attack || event.getHand() != InteractionHand.MAIN_HAND)) return;
        event.setCanceled(true);
        var arm = event.getHand() == InteractionHand.MAIN_HAND
                ? mc.f_91074_.m_5737_() : mc.f_91074_.m_5737_().m_20828_();
        // This outer level is closed in the shielding branch or at the method's end, so every exit
        // after this point pops exactly once.
        event.getPoseStack().m_85836_();
        if (SpiritFlightPose.shielding(mc.f_91074_.m_19879_())) {
            var raised = SpiritHandProjection.shieldArms();
            event.getPoseStack().m_252931_(raised);
            // The normal matrix gets the 3x3 part of the same transform so lighting turns with the
            // raised arms.
            event.getPoseStack().m_85850_().m_252943_().mul(new Matrix3f(raised));
            var renderer = (PlayerRenderer) mc.m_91290_().m_114382_(mc.f_91074_);
            if (arm == HumanoidArm.LEFT) {
                renderer.m_117813_(event.getPoseStack(), event.getMultiBufferSource(),
                        event.getPackedLight(), mc.f_91074_);
            } else {
                renderer.m_117770_(event.getPoseStack(), event.getMultiBufferSource(),
                        event.getPackedLight(), mc.f_91074_);
            }
            event.getPoseStack().m_85849_();
            return;
        }
        // Roll stays 0 unless paired, which also makes the later counter-rotation of -2 * roll a
        // no-op.
        float roll = 0;
        if (paired) {
            float partial = mc.m_91296_();
            var view = SpiritFlightView.get(mc.f_91074_.m_19879_());
            boolean flying = SpiritFlightPose.flying(mc.f_91074_.m_19879_());
            var buffet = ClientState.visuals.stream()
                    .filter(v -> v.effect().source() == mc.f_91074_.m_19879_()
                            && v.effect().kind() == 11 && v.effect().direction().f_82479_ == 1
                            && v.expiry() > ClientState.ticks)
                    .findFirst().orElse(null);
            // In flight the beat is a sine of view.flap(partial), or of f_19797_ * 0.23 without a
            // view; otherwise buffetBeat runs on the ticks elapsed since the buffet started, and
            // with no buffet the beat is 0.
            float beat = flying
                    ? (float) Math.sin(view == null ? mc.f_91074_.f_19797_ * 0.23 : view.flap(partial))
                    : buffet == null ? 0 : (float) SpiritVisualMotion.buffetBeat(
                            ClientState.ticks - buffet.start() + partial);
            // A spiral value of 0 or more stops the bob entirely.
            if (SpiritFlightView.spiral(mc.f_91074_.m_19879_(), partial) >= 0) beat = 0;
            // Example: beat 1 lifts the arm by 0.035 and gives roll 7 for the right arm or -7 for
            // the left; beat -0.5 lowers it by 0.0175 with roll -3.5 or 3.5.
            event.getPoseStack().m_85837_(0, beat * 0.035, 0);
            roll = beat * (arm == HumanoidArm.LEFT ? -7 : 7);
            event.getPoseStack().m_252781_(Axis.f_252403_.m_252977_(roll));
        }
        // The inner level isolates the arm draw, so the second arm starts again from the bobbed
        // and rolled frame.
        event.getPoseStack().m_85836_();
        ((SpiritArmAccess) mc.f_91063_.f_109055_).spiritRenderArm(
                event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(),
                event.getEquipProgress(),
                grasp ? 0 : pairedAttack ? mc.f_91074_.m_21324_(event.getPartialTick())
                        : event.getSwingProgress(), arm);
        event.getPoseStack().m_85849_();
        // Rotating by -2 * roll undoes this arm's roll and applies the mirrored one, and the
        // opposite arm is drawn with the same swing so both arms strike together.
        if (pairedAttack && event.getHand() == InteractionHand.MAIN_HAND
                && mc.f_91074_.m_21206_().m_41619_()) {
            event.getPoseStack().m_85836_();
            event.getPoseStack().m_252781_(Axis.f_252403_.m_252977_(-2 * roll));
            ((SpiritArmAccess) mc.f_91063_.f_109055_)
                    .spiritRenderArm(event.getPoseStack(), event.getMultiBufferSource(),
                            event.getPackedLight(), event.getEquipProgress(),
                            mc.f_91074_.m_21324_(event.getPartialTick()),
                            mc.f_91074_.m_5737_().m_20828_());
            event.getPoseStack().m_85849_();
        }
        event.getPoseStack().m_85849_();
    }

    private SpiritHandEvents() {}
}
