/*
 * Helpers that inspect what a living entity wears: the first totem in its necklace curio slots,
 * and whether a stack counts as armor.
 */
package dev.obrorio.totems.state;

import dev.obrorio.totems.item.TotemItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public final class BearerEquipment{
 /**
  * Returns the first stack in slots of curio identifier "necklace" whose item is a TotemItem; with
  * no curios inventory or no match it returns ItemStack.f_41583_.
  */
 public static ItemStack necklace(LivingEntity entity){return CuriosApi.getCuriosInventory(entity).map(handler->handler.findCurios("necklace").stream().map(SlotResult::stack).filter(stack->stack.m_41720_() instanceof TotemItem).findFirst().orElse(ItemStack.f_41583_)).orElse(ItemStack.f_41583_);}
 /**
  * Totems never count and ArmorItem or ElytraItem always do; any other item counts once the
  * m_41638_ modifiers of some armor-type slot hold Attributes.f_22284_.
  */
 public static boolean armorCandidate(ItemStack stack){if(stack.m_41619_()||stack.m_41720_() instanceof TotemItem)return false;if(stack.m_41720_() instanceof ArmorItem||stack.m_41720_() instanceof ElytraItem)return true;for(EquipmentSlot slot:EquipmentSlot.values()) if(slot.m_20743_()==EquipmentSlot.Type.ARMOR&&!stack.m_41638_(slot).get(Attributes.f_22284_).isEmpty())return true;return false;}
 private BearerEquipment(){}
}
