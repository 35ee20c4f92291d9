// Stand-in for Minecraft's QuartPos: only what the mod calls.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    /** Block coordinate to quarter (4-block) coordinate. */
    public static int m_175400_(int block) {
        return block >> 2;
    }
}
