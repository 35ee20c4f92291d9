/*
 * Entity movement is adjusted for fluid bodies and the deluge. Collision output passes through
 * Deluge.collide after vanilla resolves it. FluidBody.weight gates two overrides: sprint particles
 * are off above 0.3, and step-up height is raised above 0.8.
 */
package dev.obrorio.totems.mixin;

import dev.obrorio.totems.water.Deluge;
import dev.obrorio.totems.water.FluidBody;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class FluidMotionMixin {
    /** Lets the deluge adjust the resolved collision movement. */
    @Inject(method = "collide", at = @At("RETURN"), cancellable = true)
    private void ice(Vec3 requested, CallbackInfoReturnable<Vec3> ci) {
        // Runs at RETURN, so Deluge.collide receives the already-resolved movement rather than the
        // requested vector, and its result always replaces vanilla's.
        ci.setReturnValue(Deluge.collide((Entity) (Object) this, ci.getReturnValue()));
    }

    /** No sprint dust while in a fluid body. */
    @Inject(method = "canSpawnSprintParticle", at = @At("HEAD"), cancellable = true)
    private void noDust(CallbackInfoReturnable<Boolean> ci) {
        if (FluidBody.weight((Entity) (Object) this) > 0.3) ci.setReturnValue(false);
    }

    /** Higher step-up while mostly in a fluid body. */
    @Inject(method = "maxUpStep", at = @At("RETURN"), cancellable = true)
    private void step(CallbackInfoReturnable<Float> ci) {
        // Math.max keeps any larger vanilla step: a vanilla 0.6 becomes 1.05, while 1.5 stays 1.5.
        // At weight 0.8 or below nothing changes.
        if (FluidBody.weight((Entity) (Object) this) > 0.8)
            ci.setReturnValue(Math.max(ci.getReturnValue(), 1.05f));
    }
}
