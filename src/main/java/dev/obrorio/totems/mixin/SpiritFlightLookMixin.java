/*
 * After each call to an entity's turn method, hands the local player to the spirit flight camera
 * so it can limit the resulting rotation.
 */
package dev.obrorio.totems.mixin;

import dev.obrorio.totems.client.SpiritFlightCamera;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class SpiritFlightLookMixin {
    @Inject(method = "turn(DD)V", at = @At("TAIL"))
    private void limit(double yaw, double pitch, CallbackInfo ci) {
        // The type check keeps every other entity, including other players, out of the limit.
        if ((Object) this instanceof LocalPlayer p) SpiritFlightCamera.limitAfterTurn(p);
    }
}
