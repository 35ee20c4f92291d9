package dev.obrorio.totems.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.Tesselator;

import dev.obrorio.totems.client.render.RealmRenderContext;
import dev.obrorio.totems.client.render.RealmRenderTypes;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;

/**
 * Wraps particles created while the realm's spectral context is active in a
 * {@link SpiritParticle} so they render through the realm pipeline. Particles
 * that are already wrapped, or use the excluded render type, pass through.
 */
public final class RealmParticles {
    public static int created;

    /**
     * Null and already-wrapped particles come back unchanged, so wrapping twice never nests. Only
     * particles made while the spectral context is active, and not of the excluded render type,
     * are wrapped and counted.
     */
    public static Particle wrap(Particle p) {
        if (p == null || p instanceof SpiritParticle) return p;
        if (!RealmRenderContext.spectral()) return p;
        if (p.m_7556_() == ParticleRenderType.f_107433_) return p;
        created++;
        return new SpiritParticle(p);
    }

    /**
     * Delegates to the wrapped particle, ticking it inside a spectral realm
     * scope and drawing it on one of the realm sheets.
     */
    private static final class SpiritParticle extends Particle {
        private final Particle original;

        SpiritParticle(Particle original) {
            // The wrapper sits at the origin of the current client level. Ticking, liveness,
            // bounds and drawing are all taken from the original.
            super(net.minecraft.client.Minecraft.m_91087_().f_91073_, 0, 0, 0);
            this.original = original;
        }

        @Override
        public void m_5989_() {
            // Try-with-resources closes the scope even if the original's tick throws, so the
            // spectral flag cannot leak past this tick.
            try (RealmRenderContext.Scope ignored = RealmRenderContext.push(true)) {
                original.m_5989_();
            }
        }

        @Override
        public boolean m_107276_() {
            return original.m_107276_();
        }

        @Override
        public net.minecraft.world.phys.AABB m_107277_() {
            // The field is final but is set after the super constructor, so it can only be null
            // while that constructor runs. The base box covers that window.
            return original == null ? super.m_107277_() : original.m_107277_();
        }

        @Override
        public void m_5744_(com.mojang.blaze3d.vertex.VertexConsumer buffer,
                net.minecraft.client.Camera camera, float partialTick) {
            original.m_5744_(buffer, camera, partialTick);
        }

        @Override
        public ParticleRenderType m_7556_() {
            // The f_107434_ type passes through unchanged. f_107429_ goes to the terrain sheet and
            // every other type to the particle sheet.
            return original.m_7556_() == ParticleRenderType.f_107434_ ? ParticleRenderType.f_107434_
                    : original.m_7556_() == ParticleRenderType.f_107429_
                    ? TERRAIN : PARTICLES;
        }
    }

    // Realm sheets sampling the particle atlas and the terrain atlas.
    private static final ParticleRenderType PARTICLES = new Sheet(false);
    /**
     * Both sheets are shared by every wrapped particle. Their only state is which atlas they bind.
     */
    private static final ParticleRenderType TERRAIN = new Sheet(true);

    /**
     * Binds the realm particle shader and the chosen atlas, with blending on
     * and depth writes off for the duration of the pass.
     */
    private static final class Sheet implements ParticleRenderType {
        private final boolean terrain;

        Sheet(boolean terrain) {
            this.terrain = terrain;
        }

        @Override
        public void m_6505_(com.mojang.blaze3d.vertex.BufferBuilder builder,
                net.minecraft.client.renderer.texture.TextureManager textures) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Depth writes are switched off here and switched back on only in the end step, so
            // every begin must be paired with an end.
            RenderSystem.depthMask(false);
            RenderSystem.setShader(RealmRenderTypes::particleShader);
            RenderSystem.setShaderTexture(0, terrain
                    ? net.minecraft.client.renderer.texture.TextureAtlas.f_118259_
                    : net.minecraft.client.renderer.texture.TextureAtlas.f_118260_);
            builder.m_166779_(
                    com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS,
                    com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85813_);
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            // The buffered quads are drawn before depth writes are restored, so the whole pass
            // renders without writing depth.
            tesselator.m_85914_();
            RenderSystem.depthMask(true);
        }
    }
}
