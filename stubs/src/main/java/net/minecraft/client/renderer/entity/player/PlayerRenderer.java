// Stand-in for Minecraft's PlayerRenderer: only what the mod calls.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ModelLayerLocation WIDE = new ModelLayerLocation(new ResourceLocation("minecraft", "player"), "main");
    private static final ModelLayerLocation SLIM = new ModelLayerLocation(new ResourceLocation("minecraft", "player_slim"), "main");

    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        // Minecraft's constructor also adds armour, held-item, cape and elytra layers, but this
        // stub adds none.
        super(context, new PlayerModel<>(context.m_174023_(slim ? SLIM : WIDE), slim), 0.5F);
    }

    /** Forge's player events around the living draw; a cancelled Pre skips the player. */
    @Override
    public void m_7392_(AbstractClientPlayer player, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, partialTick, pose))) return;
        m_117818_(player);
        super.m_7392_(player, entityYaw, partialTick, pose, buffers, light);
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, partialTick, pose));
    }

    /** The model's parts shown for this player: all of them, the outer layers following the inner ones. */
    private void m_117818_(AbstractClientPlayer player) {
        // Minecraft hides skin layers the player switched off and poses the arms and crouch, but
        // here every part shows.
        for (ModelPart part : f_115290_.parts()) part.visible = true;
    }

    @Override
    protected void m_7523_(AbstractClientPlayer player, PoseStack pose, float ageInTicks, float bodyYRot, float partialTick) {
        super.m_7523_(player, pose, ageInTicks, bodyYRot, partialTick);
    }

    @Override
    protected void m_7546_(AbstractClientPlayer player, PoseStack pose, float partialTick) {
        // Minecraft scales players to 0.9375 here, but this stub adds no scaling.
        super.m_7546_(player, pose, partialTick);
    }

    public void m_117770_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
        hand(pose, buffers, light, player, f_115290_.f_102811_, f_115290_.f_103375_);
    }

    public void m_117813_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
        hand(pose, buffers, light, player, f_115290_.f_102812_, f_115290_.f_103374_);
    }

    /** Draws one bare arm and its sleeve, unturned, with the player's skin. */
    private void hand(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, ModelPart arm, ModelPart sleeve) {
        arm.m_171327_(0F, 0F, 0F);
        sleeve.m_104315_(arm);
        // Minecraft draws the sleeve through a separate translucent buffer, but here it shares the
        // arm's.
        VertexConsumer out = buffers.m_6299_(RenderType.m_110452_(player.m_108560_()));
        arm.m_104301_(pose, out, light, OverlayTexture.f_118083_);
        sleeve.m_104301_(pose, out, light, OverlayTexture.f_118083_);
    }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer player) {
        return player.m_108560_();
    }
}
