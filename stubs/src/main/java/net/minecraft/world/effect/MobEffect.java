// Stand-in for Minecraft's MobEffect: only what the mod calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final MobEffectCategory category;

    public MobEffect(MobEffectCategory category) {
        this.category = category;
    }

    public MobEffectCategory m_19483_() {
        return category;
    }

    /** One tick of the effect on the entity; the effects the stand-in knows do nothing per tick. */
    public void m_6742_(LivingEntity entity, int amplifier) {
    }
}
