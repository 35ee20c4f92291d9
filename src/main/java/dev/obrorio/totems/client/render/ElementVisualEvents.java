/*
 * Draws every active element view once per frame, after particles, by sending each view by its
 * kind number to a fireball-charge, fire, deluge or water renderer. All renderers share one buffer
 * source and a pose stack moved by the negative camera position, so they can place geometry in
 * world coordinates. The pose is restored and the batch flushed in a finally block, even if a
 * renderer throws.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.obrorio.totems.client.ElementClientState;
import dev.obrorio.totems.client.ElementEmitter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Dispatches elemental render paths once particles have been rendered. */
@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class ElementVisualEvents {
    private static final RenderType FIRE = SpiritRenderTypes.dome(new ResourceLocation("zambesitotems", "textures/effect/fire_flow.png"));
    private static final RenderType WATER = SpiritRenderTypes.dome(TextureAtlas.f_118259_);
    /**
     * One buffer source serves every view of the frame, and it is flushed in one place, at the end
     * of world.
     */
    private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource.m_109898_(new BufferBuilder(8192));
    public static int draws;

    @SubscribeEvent
    public static void world(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        // The pose is pushed before the camera translation so that the matching pop in the finally
        // block undoes it.
        pose.m_85836_();
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        try {
            for (ElementClientState.View view : ElementClientState.views()) {
                // Capture runs before the kind dispatch and apart from it, so a kind 111 view with
                // a player owner is captured and is then also drawn as a fireball charge.
                if ((view.state().kind() == 100 || view.state().kind() == 206 || view.state().kind() == 111) && mc.f_91073_.m_6815_(view.state().owner()) instanceof AbstractClientPlayer player)
                    ElementEmitter.capture(player, event.getPartialTick());
                int kind = view.state().kind();
                if (kind == 111) {
                    FireballChargeVisuals.render(pose, BUFFERS, view, event.getPartialTick());
                    draws++;
                } else if (kind >= 100 && kind <= 109) {
                    // Every kind from 100 to 109 is passed here with a FIRE consumer, and
                    // FireVisuals then returns for any kind other than 101.
                    FireVisuals.render(pose, BUFFERS.m_6299_(FIRE), view, event.getPartialTick());
                    draws++;
                } else if (kind >= 200 && kind <= 206) {
                    if (kind == 204) {
                        DelugeVisuals.render(pose, BUFFERS, view, event.getPartialTick());
                        draws++;
                        continue;
                    }
                    Entity owner = mc.f_91073_.m_6815_(view.state().owner());
                    // The tint is sampled at the view origin. The light comes from the owner's
                    // position when the owner is loaded, and from the origin otherwise.
                    int tint = BiomeColors.m_108811_(mc.f_91073_, BlockPos.m_274446_(view.state().origin()));
                    ElementMeshes.material(tint, LevelRenderer.m_109541_(mc.f_91073_, owner == null ? BlockPos.m_274446_(view.state().origin()) : owner.m_20183_()));
                    // Kind 201 gets the flowing water sprite, while any other kind that reaches
                    // this point, such as 203, gets the still one.
                    TextureAtlasSprite sprite = mc.m_91258_(TextureAtlas.f_118259_).apply(new ResourceLocation("minecraft", kind == 201 ? "block/water_flow" : "block/water_still"));
                    // Wrapping the WATER consumer in the sprite maps the mesh's UVs into that
                    // sprite's region of the block atlas.
                    WaterVisuals.render(pose, sprite.m_118381_(BUFFERS.m_6299_(WATER)), view, event.getPartialTick());
                    draws++;
                }
            }
        } finally {
            pose.m_85849_();
            // Flushing in the finally block submits everything the loop queued, even when a
            // renderer throws part way through.
            BUFFERS.m_109911_();
        }
    }
}
