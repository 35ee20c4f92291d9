/*
 * Draws totem item stacks through TotemGeometry, naming the model from the item's type in
 * lowercase and adding "_active" when the stack is active; any stack that is not a TotemItem draws
 * nothing.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.obrorio.totems.item.TotemItem;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class TotemItemRenderer extends BlockEntityWithoutLevelRenderer {
  public TotemItemRenderer() { super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_()); }
  @Override public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
    if (stack.m_41720_() instanceof TotemItem totem) TotemGeometry.render(totem.type.name().toLowerCase(Locale.ROOT)+(TotemItem.active(stack)?"_active":""), pose, buffers, light);
  }
}
