/*
 * FluidSwim.travel gets first say over a living entity's travel call. A true result cancels
 * vanilla travel, so any movement must come from FluidSwim itself; false lets vanilla run with the
 * unchanged input.
 */
package dev.obrorio.totems.mixin;

import dev.obrorio.totems.water.FluidSwim;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class FluidSwimMixin {
    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    private void fluidSwim(Vec3 input, CallbackInfo ci) {
        if (FluidSwim.travel((LivingEntity) (Object) this)) ci.cancel();
    }
}
