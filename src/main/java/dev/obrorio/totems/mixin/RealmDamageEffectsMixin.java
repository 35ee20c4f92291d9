/*
 * Attaches a provenance tag to each MobEffectInstance and carries it through copy, merge, save and
 * load, then uses it when the effect ticks. setDetailsFrom copies the source's tag. update
 * predicts at HEAD whether the incoming effect wins and applies its tag at RETURN. save writes a
 * non-empty tag under RealmProvenance, and loadSpecifiedEffect reads it back. On each applyEffect,
 * RealmDelayedDamage may suppress the tick; otherwise the tick runs through RealmAttackContext
 * with a source derived for it.
 */
package dev.obrorio.totems.mixin;

import dev.obrorio.totems.spirit.RealmAttackContext;
import dev.obrorio.totems.spirit.RealmDelayedDamage;
import dev.obrorio.totems.spirit.RealmEffectSource;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MobEffectInstance.class)
public abstract class RealmDamageEffectsMixin implements RealmEffectSource {
    /**
     * Starts as an empty tag rather than null, and the setter dereferences its argument, so
     * realmSource() never returns null.
     */
    @Unique private CompoundTag realm$source = new CompoundTag();
    /**
     * Holds the winning replacement's tag between the HEAD and RETURN halves of update; null means
     * the current tag stays.
     */
    @Unique private CompoundTag realm$replacement;

    @Override public CompoundTag realmSource() { return realm$source; }

    @Override public void realmSource(CompoundTag source) {
        realm$source = source.m_6426_();
    }

    @Inject(method = "setDetailsFrom", at = @At("RETURN"))
    private void realmCopy(MobEffectInstance source, CallbackInfo ci) {
        realmSource(((RealmEffectSource) source).realmSource());
    }

    @Inject(method = "update", at = @At("HEAD"))
    private void realmMergeStart(MobEffectInstance replacement, CallbackInfoReturnable<Boolean> ci) {
        MobEffectInstance self = (MobEffectInstance) (Object) this;
        // Higher m_19564_ wins outright. On a tie, the replacement wins if this instance is not
        // m_267577_ and the replacement either is m_267577_ or has a larger m_19557_. For example,
        // with both m_19564_ at 1 and this instance not m_267577_, an m_19557_ of 100 against 200
        // gives replace true.
        boolean replace = replacement.m_19564_() > self.m_19564_() ||
                replacement.m_19564_() == self.m_19564_() && !self.m_267577_() &&
                        (replacement.m_267577_() ||
                                replacement.m_19557_() > self.m_19557_());
        // Computed before update's body runs, so the comparison sees this instance's values as
        // they were on entry.
        realm$replacement = replace ? ((RealmEffectSource) replacement).realmSource().m_6426_() : null;
    }

    @Inject(method = "update", at = @At("RETURN"))
    private void realmMergeEnd(MobEffectInstance replacement, CallbackInfoReturnable<Boolean> ci) {
        // The stashed tag is applied only once update has finished, then reset to null.
        if (realm$replacement != null) { realmSource(realm$replacement); realm$replacement = null; }
    }

    @Inject(method = "save", at = @At("RETURN"))
    private void realmSave(CompoundTag tag, CallbackInfoReturnable<CompoundTag> ci) {
        // Empty tags are not written, so instances without provenance save with no RealmProvenance
        // entry.
        if (!realm$source.m_128456_()) ci.getReturnValue().m_128365_("RealmProvenance", realm$source.m_6426_());
    }

    /**
     * Static because loadSpecifiedEffect is static; the tag is set on the returned instance and
     * skipped when load yields null.
     */
    @Inject(method = "loadSpecifiedEffect", at = @At("RETURN"))
    private static void realmLoad(MobEffect effect, CompoundTag tag, CallbackInfoReturnable<MobEffectInstance> ci) {
        if (ci.getReturnValue() != null)
            ((RealmEffectSource) ci.getReturnValue()).realmSource(tag.m_128469_("RealmProvenance"));
    }

    @Inject(method = "applyEffect(Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("HEAD"), cancellable = true)
    private void realmTick(LivingEntity target, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole applyEffect call, including the redirected tick
        // below.
        if (RealmDelayedDamage.suppressTick(target, (MobEffectInstance) (Object) this)) ci.cancel();
    }

    @Redirect(method = "applyEffect",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/effect/MobEffect;applyEffectTick(Lnet/minecraft/world/entity/LivingEntity;I)V"))
    private void realmCredit(MobEffect effect, LivingEntity target, int amplifier) {
        // The original m_6742_ call runs inside RealmAttackContext.run, paired with the source
        // RealmDelayedDamage.source gives for this target and effect.
        RealmAttackContext.run(RealmDelayedDamage.source(target, (MobEffectInstance) (Object) this),
                () -> effect.m_6742_(target, amplifier));
    }
}
