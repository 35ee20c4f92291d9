/*
 * Before any entity's fire ticks are set, the entity and the requested tick count are passed to
 * RealmIgnition.environmental. The injection never cancels, so the vanilla setter still applies
 * the same value.
 */
package dev.obrorio.totems.mixin;

import dev.obrorio.totems.spirit.RealmIgnition;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class RealmEnvironmentalFireMixin {
    @Inject(method = "setRemainingFireTicks", at = @At("HEAD"))
    private void realmFreshFire(int ticks, CallbackInfo ci) {
        RealmIgnition.environmental((Entity) (Object) this, ticks);
    }
}
