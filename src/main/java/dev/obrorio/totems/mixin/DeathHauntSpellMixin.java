/*
 * Once the illager spell-use goal's start method has returned, its warmup delay and next attack
 * tick are rewritten through HauntSpellTiming. The accessors read and write the goal's two private
 * timing fields and reach its enclosing caster. hauntWarmup and hauntNextAttack expose the current
 * values through the HauntSpellClock interface. The rewrite runs only when HauntCombat.accelerated
 * passes for the caster, the caster's m_5448_() is non-null and DeathAllies.allowed accepts caster
 * and that value.
 */
package dev.obrorio.totems.mixin;

import dev.obrorio.totems.death.DeathAllies;
import dev.obrorio.totems.death.HauntCombat;
import dev.obrorio.totems.death.HauntSpellClock;
import dev.obrorio.totems.death.HauntSpellTiming;

import net.minecraft.world.entity.monster.SpellcasterIllager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Haunt combat: when a spellcasting illager under accelerated haunt combat
 * starts casting at an allowed target, its wind-up delay and next attack
 * time are set together here.
 */
@Mixin(targets = "net.minecraft.world.entity.monster.SpellcasterIllager$SpellcasterUseSpellGoal")
public abstract class DeathHauntSpellMixin implements HauntSpellClock {
    @Accessor("attackWarmupDelay")
    protected abstract int hauntGetWarmup();

    @Accessor("attackWarmupDelay")
    protected abstract void hauntSetWarmup(int value);

    @Accessor("nextAttackTickCount")
    protected abstract int hauntGetNext();

    @Accessor("nextAttackTickCount")
    protected abstract void hauntSetNext(int value);

    /**
     * this$0 is the synthetic outer-instance field of the inner goal class, so it yields the
     * illager that owns this goal.
     */
    @Accessor("this$0")
    protected abstract SpellcasterIllager hauntGetCaster();

    @Override public int hauntWarmup() {
        return hauntGetWarmup();
    }

    @Override public int hauntNextAttack() {
        return hauntGetNext();
    }

    /**
     * Injecting at RETURN means vanilla start has already stored both fields, so HauntSpellTiming
     * takes those vanilla values as input.
     */
    @Inject(method = "start", at = @At("RETURN"))
    private void hauntCombatSpellClock(CallbackInfo ci) {
        var caster = hauntGetCaster();
        if (!HauntCombat.accelerated(caster) || caster.m_5448_() == null
                || !DeathAllies.allowed(caster, caster.m_5448_())) return;
        hauntSetWarmup(HauntSpellTiming.delay(hauntGetWarmup()));
        // The new next-attack tick is derived from the caster's f_19797_ and the value start just
        // stored.
        hauntSetNext(HauntSpellTiming.nextAttack(caster.f_19797_, hauntGetNext()));
    }
}
