/*
 * Draws a second, slightly enlarged copy of an entity's model with front faces culled, so only its
 * inner back faces show as a dark hull around the normal model. Buffers requested in the vertex
 * format checked by vertices are swapped for a render type built from the entity's own texture and
 * wrapped in a Tint with factors 0,0,0,1. A static drawing flag is true for the whole of render,
 * so nested calls return at once and other code can query it through drawing(). The private buffer
 * is flushed inside render, before culling is restored.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.opengl.GL11;

public final class DeathOutline {
    /**
     * A buffer source of its own, so the hull's geometry is flushed on its own, under front-face
     * culling, apart from the caller's buffers.
     */
    private static final MultiBufferSource.BufferSource BUFFER = MultiBufferSource.m_109898_(new BufferBuilder(8192));
    private static boolean drawing;

    public static boolean drawing() { return drawing; }

    public static void render(Entity player, Vec3 camera, float partialTicks, PoseStack p) {
        // Re-entry guard: a render started while an outline is already being drawn returns without
        // drawing anything.
        if (drawing) return;
        drawing = true;
        p.m_85836_();
        try {
            // The pose moves by the camera vector, 0.025 lower, and is then scaled 5.5% wider and
            // 3.5% taller, so the copy encloses the normal model.
            p.m_85837_(camera.f_82479_, camera.f_82480_ - 0.025, camera.f_82481_);
            p.m_85841_(1.055f, 1.035f, 1.055f);
            EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
            EntityRenderer renderer = dispatcher.m_114382_(player);
            ResourceLocation texture = renderer.m_5478_(player);
            // With front faces culled, only the inside of the enlarged model is visible, which
            // reads as an outline behind the real model.
            GL11.glCullFace(GL11.GL_FRONT);
            // 0xf000f0 is the packed full-bright light value, so the hull ignores world lighting.
            dispatcher.m_114384_(player, 0, 0, 0, player.m_146908_(), partialTicks, p, buffers(BUFFER, texture), 0xf000f0);
            // Flushed here, while front culling is still set; drawing it after the finally block
            // would use back-face culling instead.
            BUFFER.m_109911_();
        } finally {
            // Culling, the pose stack and the flag are restored even if rendering throws, so
            // drawing can't stay stuck at true.
            GL11.glCullFace(GL11.GL_BACK);
            p.m_85849_();
            drawing = false;
        }
    }

    public static MultiBufferSource buffers(MultiBufferSource source, ResourceLocation texture) {
        // A Tint with factors 0,0,0,1 zeroes the color channels and keeps alpha, for example
        // 200,150,90,255 becomes 0,0,0,255.
        return type -> vertices(type.m_110508_(), () -> source.m_6299_(type), () -> new Tint(source.m_6299_(RenderType.m_110452_(texture)), 0, 0, 0, 1));
    }

    public static VertexConsumer vertices(VertexFormat format, Supplier<VertexConsumer> original, Supplier<VertexConsumer> hull) {
        // Only the chosen supplier runs, so each call requests exactly one buffer from the source.
        return format == DefaultVertexFormat.f_85812_ ? hull.get() : original.get();
    }

    /**
     * Tint scales integer color channels by fixed float factors and passes all other vertex data
     * through unchanged; the int cast truncates, so 255 times 0.5 gives 127.
     */
    public static final class Tint implements VertexConsumer {
        private final VertexConsumer v; private final float r, g, b, a;

        public Tint(VertexConsumer v, float r, float g, float b, float a) {
            this.v = v; this.r = r; this.g = g; this.b = b; this.a = a;
        }
        /**
         * Chained setters return the wrapper, not the wrapped consumer, so later calls in a chain
         * still pass through the tint.
         */
        @Override public VertexConsumer m_5483_(double x, double y, double z) { v.m_5483_(x, y, z); return this; }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { v.m_6122_((int) (r * this.r), (int) (g * this.g), (int) (b * this.b), (int) (a * this.a)); return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { this.v.m_7421_(u, v); return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { this.v.m_7122_(u, v); return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { this.v.m_7120_(u, v); return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { v.m_5601_(x, y, z); return this; }
        @Override public void m_5752_() { v.m_5752_(); }
        @Override public void m_7404_(int r, int g, int b, int a) { v.m_7404_((int) (r * this.r), (int) (g * this.g), (int) (b * this.b), (int) (a * this.a)); }
        @Override public void m_141991_() { v.m_141991_(); }
    }

    private DeathOutline() {}
}
