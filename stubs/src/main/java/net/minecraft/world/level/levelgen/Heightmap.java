// Stand-in for Minecraft's Heightmap: only what the mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    /** Which blocks a height query counts as the top of a column. */
    public enum Types {
        /** Any block that is not air. */
        WORLD_SURFACE_WG,
        /** Solid blocks only: the floor under water and plants. */
        OCEAN_FLOOR_WG;

        public boolean counts(BlockState state) {
            return this == WORLD_SURFACE_WG ? !state.m_60795_() : state.m_280296_();
        }
    }
}
