// Stand-in for Minecraft's ServerLevelAccessor: only what the mod calls.
package net.minecraft.world.level;

/** A level on the server side. */
public interface ServerLevelAccessor extends LevelAccessor {
}
