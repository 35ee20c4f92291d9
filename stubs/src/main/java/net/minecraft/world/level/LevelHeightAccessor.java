// Stand-in for Minecraft's LevelHeightAccessor: only what the mod calls.
package net.minecraft.world.level;

/** The vertical range blocks may be placed in: from the minimum build height, height blocks up. */
public interface LevelHeightAccessor {
    /** The number of block layers. */
    int m_141928_();

    /** The lowest y a block may be at. */
    int m_141937_();

    /** One above the highest y a block may be at. */
    default int m_151558_() { return m_141937_() + m_141928_(); }

    /** Whether y lies in the build range. */
    default boolean insideBuildHeight(int y) { return y >= m_141937_() && y < m_151558_(); }
}
