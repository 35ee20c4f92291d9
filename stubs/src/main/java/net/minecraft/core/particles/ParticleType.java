// Stand-in for Minecraft's ParticleType: only what the mod calls.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final String name;

    public ParticleType(String name) {
        this.name = name;
    }

    /** The particle's id path (e.g. "flame"). */
    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
