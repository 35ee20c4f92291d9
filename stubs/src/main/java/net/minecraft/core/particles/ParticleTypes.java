// Stand-in for Minecraft's ParticleTypes: only what the mod calls.
package net.minecraft.core.particles;

/** The vanilla particles the mod spawns, named after how the mod uses them. */
public class ParticleTypes {
    /** Fire bolt trail. */
    public static final SimpleParticleType f_123744_ = new SimpleParticleType("flame");
    /** Trail of a bolt that is not fire. */
    public static final SimpleParticleType f_175821_ = new SimpleParticleType("bolt_trail");
    /** Puffs where an air user lands. */
    public static final SimpleParticleType f_123759_ = new SimpleParticleType("landing_puff");
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("smoke");
    public static final SimpleParticleType f_123765_ = new SimpleParticleType("ink");
    public static final SimpleParticleType f_123769_ = new SimpleParticleType("splash");
    /** Block fragments, textured by the block in the options. */
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>("block");
}
