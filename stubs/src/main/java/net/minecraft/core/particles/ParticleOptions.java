// Stand-in for Minecraft's ParticleOptions: only what the mod calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    /** The kind of particle these options describe. */
    ParticleType<?> type();
}
