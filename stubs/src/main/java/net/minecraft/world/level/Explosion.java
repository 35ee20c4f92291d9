// Stand-in for Minecraft's Explosion: only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

/** An explosion in a level: where, how strong, the entity exploding and the entity behind it. */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final Entity owner;
    private final double x, y, z;
    private final float radius;

    public Explosion(Level level, Entity source, Entity owner, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    public Level level() { return level; }
    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }
    public float radius() { return radius; }

    /** The entity that exploded, or null. */
    public Entity m_253049_() { return source; }

    /** The entity behind the explosion, or null. */
    public Entity m_252906_() { return owner; }
}
