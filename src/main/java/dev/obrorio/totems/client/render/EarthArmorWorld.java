/*
 * Draws the local player's earthen armor into the world while its assembly animation is running,
 * during the after-entities stage. It rebuilds the player model's pose from the player's current
 * state, just as an entity draw would. It then positions the pose stack relative to the camera and
 * runs `EarthenArmorLayer` once, with `worldFirstPerson` set. The static flag and the
 * `firstPersonDraws` counter are state shared with that layer.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.obrorio.totems.client.ArmorAnimation;
import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.mixin.EarthPlayerRenderAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class EarthArmorWorld {
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Runs only at the after-entities stage, only when a local player exists, and only when
        // the options' camera check passes. Every other frame returns before any work is done.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || mc.f_91074_ == null ||
            !mc.f_91066_.m_92176_().m_90612_()) return;
        LocalPlayer player = mc.f_91074_;
        ArmorAnimation animation = ClientState.armors.get(player.m_19879_());
        float partial = event.getPartialTick();
        if (animation == null) return;
        float progress = animation.assembly(ClientState.ticks + partial);
        // Progress of 0 or below means assembly has not begun, and 1 or above means it is done.
        // Both cases are skipped, so this draw only covers the animation in between.
        if (progress <= 0f || progress >= 1f) return;
        PlayerRenderer renderer = (PlayerRenderer) mc.m_91290_().m_114382_(player);
        EarthPlayerRenderAccess access = (EarthPlayerRenderAccess) renderer;
        // The accessor sets up the renderer's player-dependent properties before the model fields
        // below are filled and the model is animated.
        access.earthProperties(player);
        PlayerModel<AbstractClientPlayer> model = renderer.m_7200_();
        model.f_102608_ = player.m_21324_(partial);
        model.f_102609_ = player.m_20159_() && player.m_20202_() != null && player.m_20202_().shouldRiderSit();
        model.f_102610_ = player.m_6162_();
        // Limb swing values are zeroed while the player is dead or riding, and the amount is
        // capped at 1, so the armor does not swing in those states.
        float amount = player.m_6084_() && !player.m_20159_()
            ? Math.min(1f, player.f_267362_.m_267711_(partial)) : 0f;
        float swing = player.m_6084_() && !player.m_20159_() ? player.f_267362_.m_267590_(partial) : 0f;
        model.m_6839_(player, swing, amount, partial);
        // Body yaw is interpolated first, because the head turn passed to the model is the
        // interpolated head yaw minus this yaw, wrapped by `Mth`.
        float yaw = Mth.m_14189_(partial, player.f_20884_, player.f_20883_);
        model.m_6973_(player, swing, amount, player.f_19797_ + partial,
            Mth.m_14177_(Mth.m_14189_(partial, player.f_20886_, player.f_20885_) - yaw),
            player.m_5686_(partial));
        PoseStack pose = event.getPoseStack();
        // The position is relative to the camera and includes the renderer's own offset, since the
        // event's pose stack is in camera-relative space.
        Vec3 pos = player.m_20318_(partial)
            .m_82546_(event.getCamera().m_90583_())
            .m_82549_(renderer.m_7860_(player, partial));
        pose.m_85836_();
        pose.m_85837_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // The matrix is captured for `ArmorRenderSpace` after translation but before rotation, so
        // it holds the player's camera-relative base position.
        ArmorRenderSpace.capture(player, pose.m_85850_().m_252922_());
        access.earthRotations(player, pose, player.f_19797_ + partial, yaw, partial);
        // The Y and X axes are flipped, then the model is shifted down 1.501, which puts the
        // model's coordinate space onto the player's feet.
        pose.m_85841_(-1f, -1f, 1f);
        access.earthScale(player, pose, partial);
        pose.m_85837_(0.0D, -1.501D, 0.0D);
        EarthenArmorLayer.worldFirstPerson = true;
        // The flag is cleared and the pose is restored in `finally`, so an exception in the layer
        // cannot leave the flag set or the stack unbalanced. The counter goes up only when the
        // draw completes.
        try {
            new EarthenArmorLayer(renderer,
                player.m_108564_().equals("slim")).m_6494_(pose, mc.m_91269_().m_110104_(),
                15728880, player, swing, amount, partial,
                player.f_19797_ + partial, 0f, 0f);
            EarthenArmorLayer.firstPersonDraws++;
        } finally {
            EarthenArmorLayer.worldFirstPerson = false;
            pose.m_85849_();
        }
        // This runs after the pose has been restored, and only when the draw did not throw.
        mc.m_91269_().m_110104_().m_109911_();
    }
}
