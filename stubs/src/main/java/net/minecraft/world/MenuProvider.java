// Stand-in for Minecraft's MenuProvider: only what the mod calls.
package net.minecraft.world;

/** Something that opens a container menu (a block entity with an inventory screen, ...). */
public interface MenuProvider {
}
