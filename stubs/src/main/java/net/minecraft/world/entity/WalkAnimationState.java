// Stand-in for Minecraft's WalkAnimationState: only what the mod calls.
package net.minecraft.world.entity;

/** The leg-swing animation of a walking body: how fast it moves and how far it has swung. */
public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void m_267771_(float speed) {
        this.speed = speed;
    }

    /** Eases the speed toward the movement by the factor and advances the swing. */
    public void m_267566_(float movement, float factor) {
        speedOld = speed;
        speed += (movement - speed) * factor;
        position += speed;
    }

    /** The swing speed between last tick and now. */
    public float m_267711_(float partial) {
        return speedOld + (speed - speedOld) * partial;
    }

    /** How far the legs have swung, between last tick and now. */
    public float m_267590_(float partial) {
        return position - speed * (1F - partial);
    }
}
