// Stand-in for Minecraft's Input: only what the mod calls.
package net.minecraft.client.player;

/** The local player's movement input for this tick, as read from the movement keys. */
public class Input {
    /** Sideways impulse (left positive) and forward impulse, -1 to 1. */
    public float f_108566_, f_108567_;
    /** Forward, back, left and right keys held. */
    public boolean f_108568_, f_108569_, f_108570_, f_108571_;
    /** Jump and sneak held. */
    public boolean f_108572_, f_108573_;
}
