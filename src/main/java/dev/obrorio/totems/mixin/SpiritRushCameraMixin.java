/*
 * Once the camera is set up for the frame, moves it straight down by the lowering the spirit rush
 * view reports for the focused entity. The x and z coordinates stay unchanged.
 */
package dev.obrorio.totems.mixin;

import dev.obrorio.totems.client.SpiritRushView;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class SpiritRushCameraMixin {
    /**
     * Shadowed eye height values from this and the previous tick, blended below to get the eye
     * height for this frame.
     */
    @Shadow(aliases = "f_90562_") private float eyeHeight;
    @Shadow(aliases = "f_90563_") private float eyeHeightOld;
    @Shadow(aliases = "m_90584_") protected abstract void setPosition(double x, double y, double z);
    @Shadow(aliases = "m_90583_") public abstract Vec3 getPosition();

    @Inject(method = "setup", at = @At("TAIL"))
    private void runningEye(BlockGetter level, Entity focused, boolean detached, boolean inverseView, float partialTick, CallbackInfo callbackInfo) {
        // Mth.lerp blends the old and current eye height by partialTick; for example, old 1.62,
        // current 1.27 and partialTick 0.5 give 1.445.
        double lowering = SpiritRushView.lowering(focused, Mth.m_14179_(partialTick, eyeHeightOld, eyeHeight), partialTick);
        // Zero or negative lowering leaves the camera where vanilla placed it, so this never
        // raises the view.
        if (lowering <= 0.0) return;
        Vec3 position = getPosition();
        setPosition(position.f_82479_, position.f_82480_ - lowering, position.f_82481_);
    }
}
