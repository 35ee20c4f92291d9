// Stand-in for Minecraft's RelativeMovement: only what the mod calls.
package net.minecraft.world.entity;

/** Which parts of a teleport are relative to the current value instead of absolute. */
public enum RelativeMovement {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT;
}
