// Stand-in for Minecraft's TraceableEntity: only what the mod calls.
package net.minecraft.world.entity;

/** An entity that can name who caused it (a thrower, shooter or summoner). */
public interface TraceableEntity {
    Entity m_19749_();
}
