// Stand-in for Minecraft's TextureAtlasSprite: only what the mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.resources.ResourceLocation;

/** One named cell of an atlas with its u/v bounds. */
public class TextureAtlasSprite {
    private final ResourceLocation atlas;
    private final ResourceLocation name;
    private final float u0, u1, v0, v1;

    public TextureAtlasSprite(ResourceLocation atlas, ResourceLocation name, float u0, float u1, float v0, float v1) {
        this.atlas = atlas;
        this.name = name;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public ResourceLocation atlasLocation() { return atlas; }

    public ResourceLocation name() { return name; }

    public float m_118409_() { return u0; }

    public float m_118410_() { return u1; }

    public float m_118411_() { return v0; }

    public float m_118412_() { return v1; }

    /** The atlas u for a sprite-local u given in sixteenths. */
    public float m_118367_(double u) {
        return u0 + (u1 - u0) * (float) u / 16F;
    }

    /** The atlas v for a sprite-local v given in sixteenths. */
    public float m_118393_(double v) {
        return v0 + (v1 - v0) * (float) v / 16F;
    }

    /** Wraps a consumer so uv in 0..1 across the sprite lands on the sprite's cell. */
    public VertexConsumer m_118381_(VertexConsumer target) {
        TextureAtlasSprite sprite = this;
        return new VertexConsumer() {
            @Override public VertexConsumer m_5483_(double x, double y, double z) { target.m_5483_(x, y, z); return this; }
            @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { target.m_6122_(r, g, b, a); return this; }
            @Override public VertexConsumer m_7421_(float u, float v) {
                target.m_7421_(sprite.m_118367_(u * 16D), sprite.m_118393_(v * 16D));
                return this;
            }
            @Override public VertexConsumer m_7122_(int u, int v) { target.m_7122_(u, v); return this; }
            @Override public VertexConsumer m_7120_(int u, int v) { target.m_7120_(u, v); return this; }
            @Override public VertexConsumer m_5601_(float x, float y, float z) { target.m_5601_(x, y, z); return this; }
            @Override public void m_5752_() { target.m_5752_(); }
            @Override public void m_7404_(int r, int g, int b, int a) { target.m_7404_(r, g, b, a); }
            @Override public void m_141991_() { target.m_141991_(); }
        };
    }

    @Override
    public String toString() { return "sprite[" + name + "]"; }
}
