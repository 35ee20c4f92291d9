// Stand-in for Minecraft's ParticleRenderType: only what the mod calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

/** How a group of particles is drawn: begin sets up state and the builder, end draws. */
public interface ParticleRenderType {
    /** Particles from the block atlas. */
    ParticleRenderType f_107429_ = new NamedSheet("terrain_sheet", TextureAtlas.f_118259_);
    /** Particles that draw themselves: no atlas is bound for them. */
    ParticleRenderType f_107433_ = new NamedSheet("custom", null);
    /** Particles that are not drawn. */
    ParticleRenderType f_107434_ = new NamedSheet("no_render", null);
    /** Particles from the particle atlas, blended. */
    ParticleRenderType TRANSLUCENT = new NamedSheet("particle_sheet_translucent", TextureAtlas.f_118260_);

    void m_6505_(BufferBuilder builder, TextureManager textures);

    void m_6294_(Tesselator tesselator);

    /** A sheet that binds one atlas (or none) and draws the particle quads written to it. */
    final class NamedSheet implements ParticleRenderType {
        private final String name;
        private final ResourceLocation atlas;

        NamedSheet(String name, ResourceLocation atlas) {
            this.name = name;
            this.atlas = atlas;
        }

        @Override
        public void m_6505_(BufferBuilder builder, TextureManager textures) {
            if (atlas != null) {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                RenderSystem.depthMask(true);
                RenderSystem.setShaderTexture(0, atlas);
            }
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
        }

        @Override
        public String toString() { return name; }
    }
}
