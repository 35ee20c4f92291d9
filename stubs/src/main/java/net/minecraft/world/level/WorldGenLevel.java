// Stand-in for Minecraft's WorldGenLevel: only what the mod calls.
package net.minecraft.world.level;

/** A level features and structures are generated into. */
public interface WorldGenLevel extends ServerLevelAccessor {
}
