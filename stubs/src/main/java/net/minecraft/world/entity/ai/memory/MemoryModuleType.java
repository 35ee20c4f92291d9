// Stand-in for Minecraft's MemoryModuleType: only what the mod calls.
package net.minecraft.world.entity.ai.memory;

/** A kind of thing a brain can remember, holding values of type U. */
public class MemoryModuleType<U> {
    /** Set while a mob waits before its next attack; its time to live is the wait. */
    public static final MemoryModuleType<Boolean> f_26373_ = new MemoryModuleType<>("attack_cooling_down");

    private final String name;

    public MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
