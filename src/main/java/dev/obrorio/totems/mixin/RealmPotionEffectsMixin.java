/*
 * Screens effects added to a living entity through both the normal and the forced add paths. The
 * add is blocked when RealmDelayedDamage.harmful accepts the effect's m_19544_ and denied rejects
 * the target and source. In that case addEffect returns false and forceAddEffect is cancelled.
 * Otherwise the effect is passed to markEffect before vanilla continues.
 */
package dev.obrorio.totems.mixin;

import dev.obrorio.totems.spirit.RealmDelayedDamage;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class RealmPotionEffectsMixin {
    @Inject(method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("HEAD"), cancellable = true)
    private void realmEffect(MobEffectInstance effect, Entity source,
                             CallbackInfoReturnable<Boolean> ci) {
        LivingEntity target = (LivingEntity) (Object) this;
        // denied is consulted only for harmful effects, so any non-harmful effect is always marked
        // and continues to vanilla.
        if (RealmDelayedDamage.harmful(effect.m_19544_()) && RealmDelayedDamage.denied(target, source))
            ci.setReturnValue(false);
        else RealmDelayedDamage.markEffect(target, source, effect);
    }

    @Inject(method = "forceAddEffect", at = @At("HEAD"), cancellable = true)
    private void realmForced(MobEffectInstance effect, Entity source, CallbackInfo ci) {
        LivingEntity target = (LivingEntity) (Object) this;
        // Same rule as addEffect; forceAddEffect returns nothing, so cancelling is the only way to
        // block it.
        if (RealmDelayedDamage.harmful(effect.m_19544_()) && RealmDelayedDamage.denied(target, source))
            ci.cancel();
        else RealmDelayedDamage.markEffect(target, source, effect);
    }
}
