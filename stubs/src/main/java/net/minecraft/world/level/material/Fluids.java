// Stand-in for Minecraft's Fluids: only what the mod calls.
package net.minecraft.world.level.material;

/** The fluids the stand-in knows: none, water and lava. */
public class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", 0) {};
    public static final Fluid WATER = new Fluid("water", FluidState.SOURCE) {};
    public static final Fluid LAVA = new Fluid("lava", FluidState.SOURCE) {};
}
