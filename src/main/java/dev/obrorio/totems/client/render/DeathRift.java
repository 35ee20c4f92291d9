/*
 * Draws an elliptical rift: a 64-segment filled fan textured with the nether portal sprite from
 * the block atlas, then seven faint purple rings around it. open scales the width and the ring
 * alpha, and at or below 0.001 nothing is drawn. Height is not scaled by open, so opening grows
 * the ellipse sideways only. The shorter overloads pass 1 for both scales, or one scale for both
 * width and height.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

public final class DeathRift {
    /**
     * The core uses the block atlas so sprite UVs index into it; the rim uses a plain white
     * texture so vertex color alone sets its color.
     */
    private static final RenderType CORE = SpiritRenderTypes.dome(InventoryMenu.f_39692_);
    private static final RenderType RIM = SpiritRenderTypes.dome(new ResourceLocation("minecraft", "textures/block/white_concrete.png"));

    public static void render(PoseStack p, MultiBufferSource source, Vec3 at, float time, float open) { render(p, source, at, time, open, 1); }

    public static void render(PoseStack p, MultiBufferSource source, Vec3 at, float time, float open, double scale) {
        render(p, source, at, time, open, scale, scale);
    }

    public static void render(PoseStack p, MultiBufferSource source, Vec3 at, float time, float open, double widthScale, double heightScale) {
        if (open <= .001) return;
        // Example: widthScale 1 and open 0.5 give a half-width of 0.24; heightScale 1 gives a
        // half-height of 1.13, and the center rises by that same amount so the ellipse's bottom
        // touches at.
        double width = .48 * widthScale * open, height = 1.13 * heightScale;
        Vec3 center = at.m_82520_(0, height, 0);
        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91258_(InventoryMenu.f_39692_).apply(new ResourceLocation("minecraft", "block/nether_portal"));
        VertexConsumer v = source.m_6299_(CORE);
        // Each of the 64 steps spans pi/32, covering a full turn. The center is emitted twice, so
        // each group of four vertices makes one triangle of the fan.
        for (int i = 0; i < 64; i++) {
            double a = Math.PI * i / 32, c = Math.PI * (i + 1) / 32;
            point(p, v, center, 0, 0, width, height, sprite, .98f);
            point(p, v, center, Math.cos(a), Math.sin(a), width, height, sprite, .98f);
            point(p, v, center, Math.cos(c), Math.sin(c), width, height, sprite, .98f);
            point(p, v, center, 0, 0, width, height, sprite, .98f);
        }
        v = source.m_6299_(RIM);
        for (int band = 0; band < 7; band++) {
            // Bands start at the ellipse edge (factor 1) and step outward by 0.035, so the seventh
            // band ends at 1.245 times the radii.
            double inner = 1 + band * .035, outer = inner + .035;
            // Alpha falls off quadratically: band 0 gets 0.27*open, band 3 about 0.088*open, band
            // 6 about 0.0055*open.
            float alpha = (float) (.27 * Math.pow(1 - band / 7.0, 2) * open);
            for (int i = 0; i < 64; i++) {
                double a = Math.PI * i / 32, c = Math.PI * (i + 1) / 32;
                // The 0.006 z offset puts the rim just in front of the core plane, so the two
                // layers don't share a depth.
                ElementMeshes.quad(p, v,
                        center.m_82520_(Math.cos(a) * width * inner, Math.sin(a) * height * inner, .006),
                        center.m_82520_(Math.cos(c) * width * inner, Math.sin(c) * height * inner, .006),
                        center.m_82520_(Math.cos(c) * width * outer, Math.sin(c) * height * outer, .006),
                        center.m_82520_(Math.cos(a) * width * outer, Math.sin(a) * height * outer, .006),
                        .38f, .13f, .58f, alpha, 0);
            }
        }
    }

    private static void point(PoseStack p, VertexConsumer v, Vec3 center, double x, double y, double w, double h,
            TextureAtlasSprite sprite, float alpha) {
        var last = p.m_85850_();
        // (x+1)*8 maps -1..1 to the sprite's 0..16 pixel span, and (1-y)*8 flips y so the top of
        // the ellipse samples the top of the sprite. The normal faces +z and light is full-bright.
        v.m_252986_(last.m_252922_(), (float) (center.f_82479_ + x * w), (float) (center.f_82480_ + y * h), (float) center.f_82481_)
                .m_85950_(.30f, .23f, .39f, alpha).m_7421_(sprite.m_118367_((x + 1) * 8), sprite.m_118393_((1 - y) * 8))
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xf000f0).m_252939_(last.m_252943_(), 0, 0, 1).m_5752_();
    }

    private DeathRift() {}
}
