// Stand-in for Minecraft's ItemInHandRenderer: only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;

/** Draws the first-person hands; it keeps the client it draws for. */
public class ItemInHandRenderer {
    private final Minecraft minecraft;

    public ItemInHandRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** RenderHandEvent for the main and then the off hand; an uncancelled hand is drawn with its item. */
    public void m_109314_(float partialTick, PoseStack pose, MultiBufferSource.BufferSource buffers, LocalPlayer player, int light) {
        float xRot = player.m_5686_(partialTick);
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            float swing = hand == InteractionHand.MAIN_HAND ? player.m_21324_(partialTick) : 0F;
            pose.m_85836_();
            if (!MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, pose, buffers, light, partialTick, swing, 0F, stack)))
                m_109371_(player, partialTick, xRot, hand, swing, stack, 0F, pose, buffers, light);
            pose.m_85849_();
        }
    }

    /** One hand: its item through the item's own renderer, or the bare arm for an empty main hand. */
    private void m_109371_(AbstractClientPlayer player, float partialTick, float xRot, InteractionHand hand, float swing,
                           ItemStack stack, float equip, PoseStack pose, MultiBufferSource buffers, int light) {
        boolean right = (hand == InteractionHand.MAIN_HAND) == (player.m_5737_() == HumanoidArm.RIGHT);
        if (stack.m_41619_()) {
            if (hand == InteractionHand.MAIN_HAND) m_109346_(pose, buffers, light, equip, swing, right ? HumanoidArm.RIGHT : HumanoidArm.LEFT);
            return;
        }
        BlockEntityWithoutLevelRenderer custom = IClientItemExtensions.of(stack.m_41720_()).getCustomRenderer();
        if (custom == null) return;
        pose.m_85836_();
        pose.m_85837_(right ? 0.56D : -0.56D, -0.52D, -0.72D);
        custom.m_108829_(stack, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                pose, buffers, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    /** The local player's bare arm on the given side, through its renderer. */
    private void m_109346_(PoseStack pose, MultiBufferSource buffers, int light, float equip, float swing, HumanoidArm arm) {
        if (!(minecraft.m_91290_().m_114382_(minecraft.f_91074_) instanceof PlayerRenderer renderer)) return;
        pose.m_85836_();
        pose.m_85837_(arm == HumanoidArm.RIGHT ? 0.56D : -0.56D, -0.52D, -0.72D);
        if (arm == HumanoidArm.RIGHT) renderer.m_117770_(pose, buffers, light, minecraft.f_91074_);
        else renderer.m_117813_(pose, buffers, light, minecraft.f_91074_);
        pose.m_85849_();
    }
}
