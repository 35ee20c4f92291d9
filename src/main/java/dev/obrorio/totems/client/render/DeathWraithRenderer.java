/*
 * Vex renderer whose overridden render and scale methods forward to render and scale, which call
 * the superclass versions with a tinting buffer source and an extra enlargement. Tint keeps red
 * and blue at 80% and green at 40% for colors set through m_6122_; colors given to m_7404_ pass
 * through unchanged.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.VexRenderer;
import net.minecraft.world.entity.monster.Vex;

/** Vex renderer that draws the model tinted and enlarged. */
public final class DeathWraithRenderer extends VexRenderer {
    public DeathWraithRenderer(EntityRendererProvider.Context context) { super(context); }

    /** Renders the vex through a vertex tint. */
    public void render(Vex vex, float entityYaw, float partialTicks, PoseStack p, MultiBufferSource buffer, int light) {
        // Every buffer requested during the superclass render is wrapped, so the tint reaches
        // every layer drawn through this source.
        super.m_7392_(vex, entityYaw, partialTicks, p, type -> new Tint(buffer.m_6299_(type)), light);
    }

    /** Draws the vex at 1.4 times its normal size. */
    protected void scale(Vex vex, PoseStack pose, float partialTicks) {
        // The superclass scaling runs first, and the 1.4 factor multiplies on top of it.
        super.m_7546_(vex, pose, partialTicks);
        pose.m_85841_(1.4f, 1.4f, 1.4f);
    }

    @Override
    public void m_7392_(Vex vex, float entityYaw, float partialTicks, PoseStack p, MultiBufferSource buffer, int light) {
        // Calls from the render dispatcher land here and are routed to render.
        render(vex, entityYaw, partialTicks, p, buffer, light);
    }

    @Override
    protected void m_7546_(Vex vex, PoseStack pose, float partialTicks) {
        scale(vex, pose, partialTicks);
    }

    private static final class Tint implements VertexConsumer {
        final VertexConsumer v;
        Tint(VertexConsumer v) { this.v = v; }
        @Override public VertexConsumer m_5483_(double x, double y, double z) { v.m_5483_(x, y, z); return this; }
        /**
         * Example: 255,255,255 becomes 204,102,204; alpha is unchanged.
         */
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { v.m_6122_((int) (r * .80), (int) (g * .40), (int) (b * .80), a); return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { this.v.m_7421_(u, v); return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { this.v.m_7122_(u, v); return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { this.v.m_7120_(u, v); return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { v.m_5601_(x, y, z); return this; }
        @Override public void m_5752_() { v.m_5752_(); }
        /**
         * This path forwards unchanged, so only colors set through m_6122_ are tinted.
         */
        @Override public void m_7404_(int r, int g, int b, int a) { v.m_7404_(r, g, b, a); }
        @Override public void m_141991_() { v.m_141991_(); }
    }
}
