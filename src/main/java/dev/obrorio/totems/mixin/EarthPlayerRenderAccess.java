/*
 * Exposes three protected PlayerRenderer steps as public invoker methods, so code outside the
 * renderer can apply a player's model properties, body rotations and scale to a pose stack.
 * Callers cast a PlayerRenderer to this interface to reach them.
 */
package dev.obrorio.totems.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Access to PlayerRenderer's protected model property, rotation and scale steps. */
@Mixin(PlayerRenderer.class)
public interface EarthPlayerRenderAccess {
    @Invoker("setModelProperties")
    void earthProperties(AbstractClientPlayer player);

    @Invoker("setupRotations")
    void earthRotations(AbstractClientPlayer player, PoseStack pose, float idleTime, float bodyYRot, float frame);

    @Invoker("scale")
    void earthScale(AbstractClientPlayer player, PoseStack pose, float frame);
}
