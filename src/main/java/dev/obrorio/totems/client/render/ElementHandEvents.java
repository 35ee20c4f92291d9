/*
 * Takes over the local player's first-person hand render while an element hand action is playing.
 * It adds a windup raise and tilt, then draws the arm or arm-with-item through SpiritArmAccess.
 * Fist actions also take the off-hand pass. The main-hand pass draws both arms when the off hand
 * is empty. Drawing goes through a realm or water buffer wrapper when those states are active, and
 * the wrapper is flushed afterwards.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.client.ElementClientState;
import dev.obrorio.totems.client.RealmClientState;
import dev.obrorio.totems.mixin.SpiritArmAccess;
import dev.obrorio.totems.water.FluidBody;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Replaces the first-person hand render while an element hand action is playing. */
@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class ElementHandEvents {

    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        var mc = Minecraft.m_91087_();
        // When any of these holds, the event is left alone and the normal hand render runs.
        if (mc.f_91074_ == null || mc.f_91074_.m_6117_() || FluidBody.weight(mc.f_91074_) > 0.01) return;
        var slash = ElementPose.handAction(mc.f_91074_.m_19879_());
        if (slash == null) return;
        int mode = slash.state().kind();
        // Fists are mode 100 with target 2, or mode 104, or mode 204.
        boolean fists = mode == 100 && slash.state().target() == 2 || mode == 104 || mode == 204;
        boolean mainAnchor = event.getHand() == InteractionHand.MAIN_HAND;
        boolean offAnchor = fists; // fists use both hands: the off-hand arm is drawn too
        // For non-fist actions only the main-hand pass is replaced, so the off hand renders
        // normally.
        if (!mainAnchor && !offAnchor) return;
        event.setCanceled(true);
        // With an empty off hand, the main-hand pass draws both arms.
        if (!mainAnchor && fists && mc.f_91074_.m_21206_().m_41619_()) return;
        var pose = event.getPoseStack();
        // local counts ticks since the action began. Modes 206 and 111 shift the windup time by
        // the direction's z component.
        float local = ClientState.ticks + mc.m_91296_() - slash.start();
        float progress = ElementPose.windup(local + (mode == 206 || mode == 111
                ? (float) slash.state().direction().f_82481_ : 0f));
        var renderer = (SpiritArmAccess) mc.f_91063_.f_109055_;
        boolean realmCast = RealmClientState.spectral(mc.f_91074_);
        boolean realmCastWater = !realmCast && ElementClientState.active(mc.f_91074_.m_19879_(), 203);
        // The realm wrapper takes precedence, and the water wrapper is used only when realm is off
        // and element 203 is active.
        MultiBufferSource castBuffer = realmCast ? RealmBufferSource.wrap(event.getMultiBufferSource())
                : realmCastWater ? WaterBufferSource.wrap(event.getMultiBufferSource()) : event.getMultiBufferSource();
        try (RealmRenderContext.Scope scope = RealmRenderContext.push(realmCast)) {
        // Two passes only for the main-hand pass of a fist action with an empty off hand; the
        // second pass draws the off-hand arm.
        for (int pass = 0; pass < ((mainAnchor && fists && mc.f_91074_.m_21206_().m_41619_()) ? 2 : 1); pass++) {
            var hand = pass == 1 ? InteractionHand.OFF_HAND : event.getHand();
            var arm = hand == InteractionHand.MAIN_HAND ? mc.f_91074_.m_5737_() : mc.f_91074_.m_5737_().m_20828_();
            boolean left = arm == HumanoidArm.LEFT;
            pose.m_85836_();
            // Raise and tilt the arm with the windup.
            pose.m_85837_(left ? -0.06 : 0.06,
                    (mode == 206 || mode == 111 ? 0.4 : 0.18) * progress,
                    (mode == 206 || mode == 111 ? -0.35 : -0.15) * progress);
            pose.m_252781_(Axis.f_252529_.m_252977_(-22 * progress));
            // Mode 202 sways by sin(local·0.12)·9°, and other modes roll a fixed 10°, mirrored for
            // the left arm.
            pose.m_252781_(Axis.f_252403_.m_252977_((float) ((left ? -1 : 1) * (mode == 202 ? Math.sin(local * 0.12) * 9 : 10) * progress)));
            // The pop in finally keeps the pose stack balanced if the arm render throws.
            try {
                if (!mc.f_91074_.m_21120_(hand).m_41619_() && mode != 111)
                    renderer.spiritRenderArmWithItem(mc.f_91074_, event.getPartialTick(), mc.f_91074_.m_146909_(), hand, 0f,
                            mc.f_91074_.m_21120_(hand), 0f, pose, castBuffer, event.getPackedLight());
                else
                    renderer.spiritRenderArm(pose, castBuffer, event.getPackedLight(), 0f, 0f, arm);
            } finally { pose.m_85849_(); }
        }
        } finally {
            if (realmCast) RealmBufferSource.flush();
            if (realmCastWater) WaterBufferSource.flush();
        }
    }

    private ElementHandEvents() {
    }
}
