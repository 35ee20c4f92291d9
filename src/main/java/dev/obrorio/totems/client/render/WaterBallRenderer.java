/*
 * Draws a WaterBall entity as a small water sphere. It takes the still-water sprite from the block
 * atlas and a biome-dependent colour at the ball's position, then passes that colour and the light
 * value to ElementMeshes.material. Finally it writes a sphere through a sprite-wrapped consumer of
 * the SpiritRenderTypes dome type and then calls the parent class.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.obrorio.totems.water.WaterBall;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class WaterBallRenderer extends EntityRenderer<WaterBall> {
    public WaterBallRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(WaterBall entity) {
        return TextureAtlas.f_118259_;
    }

    @Override
    public void m_7392_(WaterBall ball, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        Minecraft minecraft = Minecraft.m_91087_();
        TextureAtlasSprite sprite = minecraft.m_91258_(TextureAtlas.f_118259_)
                .apply(new ResourceLocation("minecraft", "block/water_still"));
        // The colour is sampled from BiomeColors at the ball's block position, so two balls in
        // different biomes can be tinted differently.
        int tint = BiomeColors.m_108811_(ball.m_9236_(), ball.m_20183_());
        ElementMeshes.material(tint, light);
        VertexConsumer consumer = sprite.m_118381_(buffers.m_6299_(SpiritRenderTypes.dome(TextureAtlas.f_118259_)));
        // The sphere sits at the current pose origin with radius 0.24; f_19797_ plus the partial
        // tick gives a continuous time value between ticks.
        ElementMeshes.sphere(pose, consumer, Vec3.f_82478_, 0.24F, ball.f_19797_ + partial, 0.94F);
        super.m_7392_(ball, yaw, partial, pose, buffers, light);
    }
}
