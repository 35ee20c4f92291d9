/*
 * Wraps the player model's animation setup. At the head it calls restore on the death, element,
 * air and flight pose helpers before vanilla sets its angles. At the tail it applies the flight
 * pose, paired attack, air, activation, element and death posing on top of the vanilla result.
 * Because the restores run first, each frame's custom posing starts again from the vanilla setup.
 */
package dev.obrorio.totems.mixin;

import dev.obrorio.totems.client.DeathPoseEvents;
import dev.obrorio.totems.client.render.ActivationVisuals;
import dev.obrorio.totems.client.render.AirVisuals;
import dev.obrorio.totems.client.render.ElementPose;
import dev.obrorio.totems.client.render.SpiritFlightPose;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class SpiritFlightModelMixin {
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("HEAD"))
    private void restore(LivingEntity entity, float walkAnimationPos, float walkAnimationSpeed, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo callbackInfo) {
        // The death, element, air and flight helpers restore in the reverse of their order at the
        // tail.
        DeathPoseEvents.restore((PlayerModel)(Object)this); ElementPose.restore((PlayerModel)(Object)this);
        AirVisuals.restore((PlayerModel)(Object)this); SpiritFlightPose.restore((PlayerModel)(Object)this);
    }

    /**
     * Runs after vanilla posing in a fixed order, so each helper sees the parts as the earlier
     * ones left them, and the death pose runs last.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void flight(LivingEntity entity, float walkAnimationPos, float walkAnimationSpeed, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo callbackInfo) {
        SpiritFlightPose.apply((PlayerModel)(Object)this, entity);
        SpiritFlightPose.pairedAttack((PlayerModel)(Object)this, entity);
        AirVisuals.pose((PlayerModel)(Object)this, entity);
        ActivationVisuals.pose((PlayerModel)(Object)this, entity);
        // The element pose also gets the current frame's partial tick from the client.
        ElementPose.apply(entity, (PlayerModel)(Object)this, Minecraft.m_91087_().m_91296_());
        DeathPoseEvents.apply(entity, (PlayerModel)(Object)this);
    }
}
