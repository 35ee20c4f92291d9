/*
 * Moves a player's legacy mastery data for one totem type onto the matching carried item, at most
 * once per type. The method returns early unless the selected stack matches the type, saved data
 * exists under the type's name, it is not yet marked Consumed and a carried item is found. After
 * that it writes the Consumed flag back into the player's persistent data, so any later call for
 * that type returns early.
 */
package dev.obrorio.totems.progression;

import dev.obrorio.totems.state.TotemType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class LegacyMasteryMigration {
    public static void apply(ServerPlayer player, TotemType type, ItemStack selected) {
        if (!ItemMastery.matches(selected, type)) return;

        CompoundTag root = player.getPersistentData().m_128469_("TotemLegacyMastery");
        if (!root.m_128441_(type.name())) return;

        CompoundTag saved = root.m_128469_(type.name());
        if (saved.m_128471_("Consumed")) return;

        ItemStack target = ItemMastery.carried(player, type);
        if (target.m_41619_()) return;

        // Only seed the item from the legacy player data if it has no mastery of its own yet
        if (!target.m_41784_().m_128441_("TotemMastery")) {
            ItemMasteryRecord record = ItemMasteryRecord.restore(
                    saved.m_128454_("Wear"),
                    saved.m_128471_("Mastered"),
                    saved.m_128451_("MasteryEnergy"),
                    0);
            record.roll(player.m_217043_().m_188503_(100), player.m_217043_().m_188503_(8));
            ItemMastery.write(target, record);
        }

        // The data is marked consumed even when the item already had its own mastery, so the
        // legacy values can never be applied afterwards.
        saved.m_128379_("Consumed", true);
        root.m_128365_(type.name(), saved);
        player.getPersistentData().m_128365_("TotemLegacyMastery", root);
    }

    private LegacyMasteryMigration() {}
}
