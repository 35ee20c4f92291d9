/*
 * Three head injections on Entity override water queries. For entities where
 * WaterProjectiles.unimpeded is true, isInWater returns false and the water height returns 0.0.
 * For those entities isPushedByFluid also returns false, but only where the fluid test against
 * FluidTags.f_13131_ passes. For all other entities ElementFluidVolume.depth decides: a positive
 * depth makes isInWater true and becomes the water height, and zero or less leaves vanilla
 * behaviour.
 */
package dev.obrorio.totems.mixin;

import dev.obrorio.totems.element.ElementFluidVolume;
import dev.obrorio.totems.water.WaterProjectiles;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reports element fluid volumes as water at their measured depth, and
 * keeps unimpeded entities out of water and its current. */
@Mixin(Entity.class)
public abstract class ElementFluidMixin {
    @Inject(method = "isPushedByFluid()Z", at = @At("HEAD"), cancellable = true)
    private void noWaterCurrent(CallbackInfoReturnable<Boolean> ci) {
        Entity e = (Entity) (Object) this;
        // Both conditions are needed; an unimpeded entity where the FluidTags.f_13131_ test fails
        // keeps its vanilla answer.
        if (WaterProjectiles.unimpeded(e) && e.m_9236_().m_6425_(e.m_20183_())
                .m_205070_(FluidTags.f_13131_))
            ci.setReturnValue(false);
    }

    @Inject(method = "isInWater", at = @At("HEAD"), cancellable = true)
    private void water(CallbackInfoReturnable<Boolean> ci) {
        // Unimpeded entities are never in water.
        if (WaterProjectiles.unimpeded((Entity) (Object) this)) {
            ci.setReturnValue(false);
            return;
        }
        if (ElementFluidVolume.depth((Entity) (Object) this) > 0.0) ci.setReturnValue(true);
    }

    @Inject(method = "getFluidHeight", at = @At("HEAD"), cancellable = true)
    private void height(TagKey<Fluid> fluid, CallbackInfoReturnable<Double> ci) {
        // Only the FluidTags.f_13131_ key, compared by reference, is overridden; every other tag
        // goes straight to vanilla.
        if (fluid != FluidTags.f_13131_) return;
        // Unimpeded entities report no water height.
        if (WaterProjectiles.unimpeded((Entity) (Object) this)) {
            ci.setReturnValue(0.0);
            return;
        }
        double depth = ElementFluidVolume.depth((Entity) (Object) this);
        // Depth doubles as the reported height, so a depth of 0.6 returns 0.6; at 0.0 vanilla's
        // own height computation runs.
        if (depth > 0.0) ci.setReturnValue(depth);
    }
}
