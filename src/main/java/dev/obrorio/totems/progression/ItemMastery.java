/*
 * Stores per-stack mastery in a "TotemMastery" compound on the item's tag and finds the totem
 * stack a player is using. selected checks the stack chosen by EquipmentResolver, and carried
 * searches Curios necklace slots, then the main hand, one inventory list and the offhand. resolved
 * runs LegacyMasteryMigration on the selected stack before ensure reads it. ensure rolls and saves
 * mastered bonuses when the derived values are still at their defaults.
 */
package dev.obrorio.totems.progression;

import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public final class ItemMastery {
    public static ItemMasteryRecord read(ItemStack stack) {
        // Missing keys read as zero or false, and restore then clamps or clears values outside
        // their ranges.
        CompoundTag tag = stack.m_41784_().m_128469_("TotemMastery");
        return ItemMasteryRecord.restore(tag.m_128454_("Wear"), tag.m_128471_("Mastered"),
                tag.m_128451_("Energy"), tag.m_128451_("Armor"));
    }

    /**
     * Replaces the whole compound, so a caller must pass a record read from this stack to keep its
     * other fields; stacks that aren't TotemItems are left untouched.
     */
    public static void write(ItemStack stack, ItemMasteryRecord record) {
        if (!(stack.m_41720_() instanceof TotemItem)) return;
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Version", 1);
        tag.m_128356_("Wear", record.wearMs());
        tag.m_128379_("Mastered", record.mastered());
        tag.m_128405_("Energy", record.storedEnergy());
        tag.m_128405_("Armor", record.storedArmor());
        stack.m_41784_().m_128365_("TotemMastery", tag);
    }

    public static ItemStack selected(ServerPlayer player, TotemType selectedType) {
        ItemStack stack = EquipmentResolver.resolve(player);
        // Returns the empty stack when the resolved equipment isn't a totem of the selected type.
        return matches(stack, selectedType) ? stack : ItemStack.f_41583_;
    }

    public static boolean matches(ItemStack stack, TotemType selectedType) {
        return stack.m_41720_() instanceof TotemItem totem && totem.type == selectedType;
    }

    public static ItemStack carried(ServerPlayer player, TotemType selectedType) {
        // A matching necklace wins; an absent Curios inventory or no matching slot falls through
        // to the hands and inventory.
        ItemStack necklace = CuriosApi.getCuriosInventory(player).map(inventory ->
                inventory.findCurios("necklace").stream().map(SlotResult::stack)
                        .filter(stack -> matches(stack, selectedType)).findFirst().orElse(ItemStack.f_41583_))
                .orElse(ItemStack.f_41583_);
        if (!necklace.m_41619_()) return necklace;
        if (matches(player.m_21205_(), selectedType)) return player.m_21205_();
        for (ItemStack item : player.m_150109_().f_35974_) {
            if (matches(item, selectedType)) return item;
        }
        return matches(player.m_21206_(), selectedType) ? player.m_21206_() : ItemStack.f_41583_;
    }

    public static ItemMasteryRecord resolved(ServerPlayer player, TotemType selectedType) {
        ItemStack stack = selected(player, selectedType);
        if (stack.m_41619_()) return new ItemMasteryRecord();
        // Migration runs first so that ensure reads any values it wrote.
        LegacyMasteryMigration.apply(player, selectedType, stack);
        return ensure(player, stack);
    }

    public static ItemMasteryRecord ensure(ServerPlayer player, ItemStack stack) {
        ItemMasteryRecord record = read(stack);
        // Rolls when either derived value is still at its unmastered default, using two random
        // ints bounded by 100 and 8, and writes at once so the stack keeps the rolled bonuses.
        if (record.mastered() && (record.energyMaximum() == 100 || record.armor() == 6)) {
            record.roll(player.m_217043_().m_188503_(100), player.m_217043_().m_188503_(8));
            write(stack, record);
        }
        return record;
    }

    private ItemMastery() {}
}
