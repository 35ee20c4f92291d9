// Stand-in for Minecraft's Abilities: only what the mod calls.
package net.minecraft.world.entity.player;

/** A player's flight flags and flying speed. */
public class Abilities {
    /** Flying right now. */
    public boolean f_35935_;
    /** May fly. */
    public boolean f_35936_;
    private float flyingSpeed = 0.05F;

    public float m_35942_() {
        return flyingSpeed;
    }

    public void m_35943_(float speed) {
        flyingSpeed = speed;
    }
}
