// Stand-in for Minecraft's CrossbowAttack: only what the mod calls.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Loading and firing a crossbow; here it only counts the ticks it was driven. */
public class CrossbowAttack<E extends Mob, T extends LivingEntity> implements BehaviorControl<E> {
    private long lastTick = -1;
    private int ticks;

    @Override
    public void m_22558_(ServerLevel level, E entity, long gameTime) {
        lastTick = gameTime;
        ticks++;
    }

    public int ticks() {
        return ticks;
    }

    public long lastTick() {
        return lastTick;
    }
}
