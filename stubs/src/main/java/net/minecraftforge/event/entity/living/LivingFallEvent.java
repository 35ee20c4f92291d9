// Stand-in for Forge's LivingFallEvent: only what the mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

/** Posted when an entity lands; cancelling skips the fall damage. */
public class LivingFallEvent extends LivingEvent {
    private final float distance;
    private float damageMultiplier;

    public LivingFallEvent(LivingEntity entity, float distance, float damageMultiplier) {
        super(entity);
        this.distance = distance;
        this.damageMultiplier = damageMultiplier;
    }

    public float getDistance() {
        return distance;
    }

    public float getDamageMultiplier() {
        return damageMultiplier;
    }

    public void setDamageMultiplier(float multiplier) {
        damageMultiplier = multiplier;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
