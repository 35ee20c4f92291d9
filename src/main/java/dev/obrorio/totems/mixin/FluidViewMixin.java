/*
 * Runs before the camera bob on each frame, only when the camera entity is a Player. Element 108
 * cancels the bob outright. A positive FluidBody.weight cancels vanilla and applies a replacement
 * built from the player's walk fields. Otherwise vanilla runs. The replacement path also counts
 * frames and stores its bob amount in ElementMorphEvents.
 */
package dev.obrorio.totems.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.obrorio.totems.client.ElementClientState;
import dev.obrorio.totems.client.ElementMorphEvents;
import dev.obrorio.totems.water.FluidBody;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Camera player in a fluid body: the view bob is replaced by one that
 * scales down with fluid weight. Element 108 turns the bob off entirely. */
@Mixin(GameRenderer.class)
public abstract class FluidViewMixin {
    @Inject(method = "bobView", at = @At("HEAD"), cancellable = true)
    private void smooth(PoseStack pose, float partialTick, CallbackInfo ci) {
        if (!(Minecraft.m_91087_().m_91288_() instanceof Player p)) return;
        if (ElementClientState.active(p.m_19879_(), 108)) { ci.cancel(); return; }
        float fluid = FluidBody.weight(p);
        if (fluid <= 0f) return;
        // smoothedFrames counts each frame on which the replacement bob is applied.
        ElementMorphEvents.smoothedFrames++;
        ci.cancel();
        float speed = p.f_19787_ - p.f_19867_;
        float dist = -(p.f_19787_ + speed * partialTick);
        // Fluid weight scales the interpolated bob linearly: weight 0.25 keeps 75% of it, and
        // weight 1.0 leaves zero bob.
        float bob = Mth.m_14179_(partialTick, p.f_36099_, p.f_36100_) * (1f - fluid);
        ElementMorphEvents.lastLiquidBob = bob;
        // All three transforms share the phase dist and multiply by bob, so they shrink together.
        // The abs calls keep the vertical offset downward and the second tilt non-negative.
        pose.m_85837_(
                Mth.m_14031_(dist * 3.1415927F) * bob * 0.5,
                -Math.abs(Mth.m_14089_(dist * 3.1415927F) * bob),
                0.0);
        pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(dist * 3.1415927F) * bob * 3.0F));
        pose.m_252781_(Axis.f_252529_.m_252977_(Math.abs(Mth.m_14089_(dist * 3.1415927F - 0.2F) * bob) * 5.0F));
    }
}
