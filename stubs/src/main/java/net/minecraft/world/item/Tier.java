// Stand-in for Minecraft's Tier: only what the mod calls.
package net.minecraft.world.item;

public interface Tier {
    /** Mining speed of tools of this tier. */
    float m_6624_();

    /** Harvest level: 0 for wood, rising by one per tier step. */
    int m_6604_();
}
