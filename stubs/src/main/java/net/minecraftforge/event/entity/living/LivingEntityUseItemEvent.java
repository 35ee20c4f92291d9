// Stand-in for Forge's LivingEntityUseItemEvent: only what the mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityUseItemEvent extends LivingEvent {
    protected LivingEntityUseItemEvent(LivingEntity entity) {
        super(entity);
    }

    /** Posted when an entity starts using an item; cancelling stops the use. */
    public static class Start extends LivingEntityUseItemEvent {
        public Start(LivingEntity entity) {
            super(entity);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
