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
        // getOrCreateTag gives an untagged stack an empty tag. Missing keys read as 0 or false,
        // and restore normalises them.
        CompoundTag tag = stack.getOrCreateTag().getCompound("TotemMastery");
        return ItemMasteryRecord.restore(tag.getLong("Wear"), tag.getBoolean("Mastered"),
                tag.getInt("Energy"), tag.getInt("Armor"));
    }

    public static void write(ItemStack stack, ItemMasteryRecord record) {
        // A stack that is not a totem is left untouched.
        if (!(stack.getItem() instanceof TotemItem)) return;
        CompoundTag tag = new CompoundTag();
        // The version number is written but never read by read.
        tag.putInt("Version", 1);
        tag.putLong("Wear", record.wearMs());
        tag.putBoolean("Mastered", record.mastered());
        tag.putInt("Energy", record.storedEnergy());
        tag.putInt("Armor", record.storedArmor());
        stack.getOrCreateTag().put("TotemMastery", tag);
    }

    /**
     * This returns EMPTY unless the resolved stack is a totem of the selected type.
     */
    public static ItemStack selected(ServerPlayer player, TotemType selectedType) {
        ItemStack stack = EquipmentResolver.resolve(player);
        return matches(stack, selectedType) ? stack : ItemStack.EMPTY;
    }

    public static boolean matches(ItemStack stack, TotemType selectedType) {
        return stack.getItem() instanceof TotemItem totem && totem.type == selectedType;
    }

    /**
     * Search order is Curios necklace slots, main hand, main inventory, then offhand, and the
     * first matching totem wins.
     */
    public static ItemStack carried(ServerPlayer player, TotemType selectedType) {
        ItemStack cursed = CuriosApi.getCuriosInventory(player).map(inventory ->
                inventory.findCurios("necklace").stream().map(SlotResult::stack)
                        .filter(stack -> matches(stack, selectedType)).findFirst().orElse(ItemStack.EMPTY))
                .orElse(ItemStack.EMPTY);
        if (!cursed.isEmpty()) return cursed;
        if (matches(player.getMainHandItem(), selectedType)) return player.getMainHandItem();
        for (ItemStack item : player.getInventory().items) {
            if (matches(item, selectedType)) return item;
        }
        return matches(player.getOffhandItem(), selectedType) ? player.getOffhandItem() : ItemStack.EMPTY;
    }

    public static ItemMasteryRecord resolved(ServerPlayer player, TotemType selectedType) {
        ItemStack stack = selected(player, selectedType);
        // With no matching totem, a fresh unmastered record is returned and nothing is written.
        if (stack.isEmpty()) return new ItemMasteryRecord();
        // Migration runs before ensure, so migrated mastery also gets its energy and armor rolls.
        LegacyMasteryMigration.apply(player, selectedType, stack);
        return ensure(player, stack);
    }

    public static ItemMasteryRecord ensure(ServerPlayer player, ItemStack stack) {
        ItemMasteryRecord record = read(stack);
        // 100 and 6 are the fallbacks for a mastered record whose stored roll is missing or
        // invalid. roll fills only those values, and the write keeps later calls from rolling
        // again.
        if (record.mastered() && (record.energyMaximum() == 100 || record.armor() == 6)) {
            record.roll(player.getRandom().nextInt(100), player.getRandom().nextInt(8));
            write(stack, record);
        }
        return record;
    }

    private ItemMastery() {}
}
