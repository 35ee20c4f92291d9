/*
 * Stores burst-charge state in the player's persistent data, under TotemMasteryCharges and then
 * per key, and converts between that tag and BurstCharges. Each public helper loads the state,
 * applies one change against the current clock value and saves it back. Even the query remaining
 * writes the state back. When TotemCooldownsDisabled is set, get returns a fresh three-charge
 * object instead of reading storage.
 */
package dev.obrorio.totems.progression;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

public final class MasteryCharges {
    public static BurstCharges get(ServerPlayer player, String key) {
        if (player.getPersistentData().m_128471_("TotemCooldownsDisabled")) return new BurstCharges(3);
        CompoundTag data = player.getPersistentData().m_128469_("TotemMasteryCharges").m_128469_(key);
        ArrayList<UUID> victims = new ArrayList<>();
        // 8 is the NBT string tag id
        for (Tag value : data.m_128437_("Victims", 8)) {
            try {
                // An entry that is not a valid UUID string is skipped, so one bad entry does not
                // fail the whole load.
                victims.add(UUID.fromString(value.m_7916_()));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // A missing Ready entry is passed on as -1, which keeps it apart from any stored value.
        return BurstCharges.restore(3, new BurstCharges.Saved(data.m_128451_("Used"),
                data.m_128441_("Ready") ? data.m_128454_("Ready") : -1L,
                victims));
    }

    public static void save(ServerPlayer player, String key, BurstCharges charges) {
        CompoundTag root = player.getPersistentData().m_128469_("TotemMasteryCharges");
        // A new compound is built on every save, so the entry for this key is replaced as a whole
        // rather than merged.
        CompoundTag data = new CompoundTag();
        BurstCharges.Saved saved = charges.save();
        data.m_128405_("Used", saved.used());
        data.m_128356_("Ready", saved.ready());
        ListTag victims = new ListTag();
        for (UUID victim : saved.victims()) victims.add(StringTag.m_129297_(victim.toString()));
        data.m_128365_("Victims", victims);
        root.m_128365_(key, data);
        player.getPersistentData().m_128365_("TotemMasteryCharges", root);
    }

    public static long clock(ServerPlayer player) {
        return player.f_8924_.m_129783_().m_46467_();
    }

    public static int remaining(ServerPlayer player, String key) {
        BurstCharges charges = get(player, key);
        int remaining = charges.remaining(clock(player));
        // The state is saved back after the query so that any change remaining makes for this
        // clock value persists.
        save(player, key, charges);
        return remaining;
    }

    public static void reduce(ServerPlayer player, String key, int divisor) {
        BurstCharges charges = get(player, key);
        charges.reduceCooldown(clock(player), divisor);
        save(player, key, charges);
    }

    public static void halve(ServerPlayer player, String key) {
        BurstCharges charges = get(player, key);
        charges.halveCooldown(clock(player));
        save(player, key, charges);
    }

    private MasteryCharges() {
    }
}
