// Stand-in for Minecraft's MemoryStatus: only what the mod calls.
package net.minecraft.world.entity.ai.memory;

public enum MemoryStatus {
    VALUE_PRESENT,
    VALUE_ABSENT;
}
