// Stand-in for Forge's EntityMobGriefingEvent: only what the mod calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

/** Answered through its Result: DENY forbids the griefing, ALLOW permits it, DEFAULT leaves the rule. */
public class EntityMobGriefingEvent extends EntityEvent {
    public EntityMobGriefingEvent(Entity entity) {
        super(entity);
    }
}
