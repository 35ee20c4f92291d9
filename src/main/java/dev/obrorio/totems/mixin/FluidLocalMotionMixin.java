/*
 * Two client-side head injections on LocalPlayer read FluidBody.weight and override vanilla only
 * past a threshold. Above 0.5, isMovingSlowly returns false; above 0.3, canSpawnSprintParticle
 * returns false. At or below those weights vanilla decides. For example, a weight of 0.4 stops
 * sprint particles but still allows slowed movement.
 */
package dev.obrorio.totems.mixin;

import dev.obrorio.totems.water.FluidBody;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Local player in a fluid body: no slowed movement and no sprint dust.
 */
@Mixin(LocalPlayer.class)
public abstract class FluidLocalMotionMixin {
    @Inject(method = "isMovingSlowly", at = @At("HEAD"), cancellable = true)
    private void noCrawlSlow(CallbackInfoReturnable<Boolean> ci) {
        if (FluidBody.weight((Entity) (Object) this) > 0.5) ci.setReturnValue(false);
    }

    @Inject(method = "canSpawnSprintParticle", at = @At("HEAD"), cancellable = true)
    private void noDust(CallbackInfoReturnable<Boolean> ci) {
        if (FluidBody.weight((Entity) (Object) this) > 0.3) ci.setReturnValue(false);
    }
}
