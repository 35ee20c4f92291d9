/*
 * Draws a fire zone as 24 scaled fire blocks spread over a disc around the view origin, using the
 * block renderer and a buffer source of its own that is flushed after the loop.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.obrorio.totems.client.ElementClientState;
import dev.obrorio.totems.element.ElementNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.Blocks;

/** Fire element rendering. */
public final class FireVisuals {
    private static final MultiBufferSource.BufferSource BLOCKS = MultiBufferSource.m_109898_(new BufferBuilder(8192));

    /** Renders an ignited zone as scaled fire blocks laid out on a golden-angle spiral. */
    public static void render(PoseStack pose, VertexConsumer unused, ElementClientState.View view, float partial) {
        if (view.state().kind() != 101) return;
        Minecraft mc = Minecraft.m_91087_();
        ElementNetwork.ElementState state = view.state();
        for (int n = 0; n < 24; n++) {
            double angle = n * 2.399963;
            // Square-root spacing gives each block an equal share of the disc's area. With scale
            // 4, block 0 sits about 0.58 from the origin and block 23 about 3.96.
            double radius = Math.sqrt((n + 0.5) / 24.0) * state.scale();
            pose.m_85836_();
            // The -0.3 on x and z centres each block, 0.6 wide after scaling, on its spiral point;
            // the caller's camera translation makes these world coordinates.
            pose.m_85837_(state.origin().f_82479_ + Math.cos(angle) * radius - 0.3, state.origin().f_82480_, state.origin().f_82481_ + Math.sin(angle) * radius - 0.3);
            pose.m_85841_(0.6f, 0.75f, 0.6f);
            mc.m_91289_().m_110912_(Blocks.f_50083_.m_49966_(), pose, BLOCKS, 15728880, OverlayTexture.f_118083_);
            pose.m_85849_();
        }
        BLOCKS.m_109911_();
    }

    private FireVisuals() {}
}
