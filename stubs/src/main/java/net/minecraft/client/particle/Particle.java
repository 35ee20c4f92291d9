// Stand-in for Minecraft's Particle: only what the mod calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.AABB;

/** A short-lived point that moves with its motion, falls by its gravity and dies of age. */
public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected float rCol = 1F, gCol = 1F, bCol = 1F, alpha = 1F;
    protected float size = 0.2F;
    protected boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
        // Fixed at 20 ticks here, whereas Minecraft gives each particle a random lifetime.
        this.lifetime = 20;
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        // The motion is kept exactly as given, whereas Minecraft adds a random spread to it.
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void m_5989_() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            m_107274_();
            return;
        }
        yd -= 0.04D * gravity;
        // The particle moves straight through blocks, with none of Minecraft's collision or ground
        // slowdown.
        x += xd;
        y += yd;
        z += zd;
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    public void m_107264_(double x, double y, double z) {
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
    }

    public void m_172260_(double xd, double yd, double zd) {
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public abstract void m_5744_(VertexConsumer buffer, Camera camera, float partialTick);

    public abstract ParticleRenderType m_7556_();

    public void m_107274_() { removed = true; }

    public boolean m_107276_() { return !removed; }

    public AABB m_107277_() {
        double half = size / 2D;
        return new AABB(x - half, y, z - half, x + half, y + size, z + half);
    }

    public void m_107253_(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    public Particle m_6569_(float factor) {
        size *= factor;
        return this;
    }

    public int m_107273_() { return lifetime; }

    public void m_107257_(int lifetime) { this.lifetime = lifetime; }

    public double x() { return x; }

    public double y() { return y; }

    public double z() { return z; }

    public int age() { return age; }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s at %.2f %.2f %.2f age %d/%d", getClass().getSimpleName(), x, y, z, age, lifetime);
    }
}
