/*
 * Wraps each first-person arm-and-item draw inside renderHandsWithItems. The player is first
 * checked for the spectral realm state. Only if that fails is it checked for element 203 or water
 * pass-through visibility. The case found picks a wrapping buffer source, realm taking priority.
 * The real draw goes through the shadowed renderArmWithItem inside a RealmRenderContext scope, and
 * the matching wrapper is flushed afterward.
 */
package dev.obrorio.totems.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.obrorio.totems.client.ElementClientState;
import dev.obrorio.totems.client.RealmClientState;
import dev.obrorio.totems.client.render.RealmBufferSource;
import dev.obrorio.totems.client.render.RealmRenderContext;
import dev.obrorio.totems.client.render.WaterBufferSource;
import dev.obrorio.totems.water.WaterPassThrough;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ItemInHandRenderer.class)
public abstract class RealmFirstPersonMixin {
    /**
     * Shadow with an empty body, so calls bind to the target's renderArmWithItem; aliases covers
     * the m_109371_ name.
     */
    @Shadow(aliases = "m_109371_") private void renderArmWithItem(
            AbstractClientPlayer player, float partialTick, float xRot,
            InteractionHand hand, float swing, ItemStack stack, float equip,
            PoseStack pose, MultiBufferSource buffers, int combinedLight) {}

    @Redirect(method = "renderHandsWithItems",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderArmWithItem(Lnet/minecraft/client/player/AbstractClientPlayer;FFLnet/minecraft/world/InteractionHand;FLnet/minecraft/world/item/ItemStack;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"))
    private void realmHand(ItemInHandRenderer renderer, AbstractClientPlayer player, float partialTick,
                           float xRot, InteractionHand hand, float swing, ItemStack stack, float equip,
                           PoseStack pose, MultiBufferSource buffers, int combinedLight) {
        boolean realm = RealmClientState.spectral(player);
        // realm and fluid are exclusive, so at most one wrapper is used and flushed per call.
        boolean fluid = !realm && (ElementClientState.active(player.m_19879_(), 203)
                || WaterPassThrough.visible(player));
        // The scope is pushed with the realm flag even when it is false, and try-with-resources
        // closes it on every exit, exceptions included.
        try (RealmRenderContext.Scope ignored = RealmRenderContext.push(realm)) {
            renderArmWithItem(player, partialTick, xRot, hand, swing, stack, equip, pose,
                    realm ? RealmBufferSource.wrap(buffers) : fluid ? WaterBufferSource.wrap(buffers) : buffers,
                    // full brightness for the spectral hand
                    realm ? 15728880 : combinedLight);
        } finally {
            // These run in finally, after the scope has closed, so each flush follows its draw
            // whether or not the draw threw.
            if (realm) RealmBufferSource.flush();
            if (fluid) WaterBufferSource.flush();
        }
    }
}
