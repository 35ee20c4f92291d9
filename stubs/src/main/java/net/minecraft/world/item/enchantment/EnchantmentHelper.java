// Stand-in for Minecraft's EnchantmentHelper: only what the mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Reads enchantments from a stack's tag: an "Enchantments" list of {id, lvl} compounds. */
public class EnchantmentHelper {
    private static final int COMPOUND = 10;

    /** The level of the enchantment on the stack, 0 when absent. */
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        ResourceLocation id = Enchantments.id(enchantment);
        if (id == null || stack.m_41619_() || !stack.m_41782_()) return 0;
        ListTag list = stack.m_41783_().m_128437_("Enchantments", COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            if (id.equals(ResourceLocation.m_135820_(entry.m_128461_("id")))) return entry.m_128451_("lvl");
        }
        return 0;
    }

    /** Whether any equipped stack of the entity carries aqua affinity. */
    public static boolean m_44934_(LivingEntity entity) {
        for (EquipmentSlot slot : EquipmentSlot.values())
            if (m_44843_(Enchantments.AQUA_AFFINITY, entity.m_6844_(slot)) > 0) return true;
        return false;
    }
}
