// Stand-in for Minecraft's BehaviorControl: only what the mod calls.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public interface BehaviorControl<E extends LivingEntity> {
    /** One tick of the running behaviour for the entity at the game time. */
    void m_22558_(ServerLevel level, E entity, long gameTime);
}
