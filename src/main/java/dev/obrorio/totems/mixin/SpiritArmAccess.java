/*
 * Gives mod code invokers for two private methods of the item-in-hand renderer, so it can draw a
 * first-person arm holding an item or a bare player arm.
 */
package dev.obrorio.totems.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ItemInHandRenderer.class)
public interface SpiritArmAccess {
    /**
     * Arguments pass straight through to renderArmWithItem in the same order; the caller supplies
     * the pose stack, buffer source and packed light.
     */
    @Invoker("renderArmWithItem") void spiritRenderArmWithItem(AbstractClientPlayer player, float partialTick,
                                                               float pitch, InteractionHand hand, float swingProgress,
                                                               ItemStack stack, float equippedProgress,
                                                               PoseStack poseStack, MultiBufferSource buffer, int light);
    /**
     * Calls renderPlayerArm for the given arm side, with no item involved.
     */
    @Invoker("renderPlayerArm") void spiritRenderArm(PoseStack poseStack, MultiBufferSource buffer, int light,
                                                     float equippedProgress, float swingProgress, HumanoidArm arm);
}
