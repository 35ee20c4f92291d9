// Stand-in for Forge's MobEffectEvent: only what the mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public abstract class MobEffectEvent extends LivingEvent {
    protected MobEffectEvent(LivingEntity entity) {
        super(entity);
    }

    /** An effect is being removed before its time (milk, commands, ...). */
    public static class Remove extends MobEffectEvent {
        private final MobEffect effect;

        public Remove(LivingEntity entity, MobEffect effect) {
            super(entity);
            this.effect = effect;
        }

        public MobEffect getEffect() {
            return effect;
        }
    }
    /** An effect ran out. */
    public static class Expired extends MobEffectEvent {
        private final MobEffectInstance effectInstance;

        public Expired(LivingEntity entity, MobEffectInstance effectInstance) {
            super(entity);
            this.effectInstance = effectInstance;
        }

        public MobEffectInstance getEffectInstance() {
            return effectInstance;
        }
    }
}
