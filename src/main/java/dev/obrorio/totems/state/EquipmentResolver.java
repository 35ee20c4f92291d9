/*
 * Finds the totem stack a player uses, taking a necklace totem before one held in the m_21205_
 * slot.
 */
package dev.obrorio.totems.state;

import dev.obrorio.totems.item.TotemItem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public final class EquipmentResolver {
    public static ItemStack resolve(LivingEntity player) {
        ItemStack necklace = CuriosApi.getCuriosInventory(player).map(handler -> handler.findCurios("necklace").stream().map(SlotResult::stack).filter(stack -> stack.m_41720_() instanceof TotemItem).findFirst().orElse(ItemStack.f_41583_)).orElse(ItemStack.f_41583_);
        if (!necklace.m_41619_()) return necklace;
        // A non-totem held item yields ItemStack.f_41583_, so callers can test the result's item
        // type without null checks.
        return player.m_21205_().m_41720_() instanceof TotemItem ? player.m_21205_() : ItemStack.f_41583_;
    }
}
