/*
 * Renders each carried debris entity as a small tumbling block of its material.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.obrorio.totems.entity.CycloneDebrisEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

/** Simple tumbling block fill for Cyclone's carried debris. */
public final class CycloneDebrisRenderer extends EntityRenderer<CycloneDebrisEntity> {
    public CycloneDebrisRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public void m_7392_(CycloneDebrisEntity entity, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        // The angles grow with the entity's tick count plus partialTick, at 11 and 7 degrees per
        // tick about two axes, so the tumble stays smooth between ticks.
        pose.m_252781_(Axis.f_252436_.m_252977_((entity.f_19797_ + partialTick) * 11.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_((entity.f_19797_ + partialTick) * 7.0F));
        // Draws a cube 0.7 on each side, centred on the entity's origin.
        PixelCuboid.material(entity.material(), pose, buffers, light,
                -0.35, -0.35, -0.35, 0.7, 0.7, 0.7);
        pose.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(CycloneDebrisEntity entity) {
        // Returns the shared TextureAtlas.f_118259_ location.
        return TextureAtlas.f_118259_;
    }
}
