/*
 * Stores a per-owner dismissal counter in the level's saved data under one fixed name. dismiss
 * bumps an owner's count and epoch reads it back. load and m_7176_ convert the map to and from an
 * "Owners" list of Id/Epoch rows.
 */
package dev.obrorio.totems.earth;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class EarthDismissals extends SavedData {
    private final Map<UUID, Long> epochs = new HashMap<>();

    private static EarthDismissals data(ServerLevel level) {
        return level.m_8895_().m_164861_(EarthDismissals::load, EarthDismissals::new, "zambesitotems_earth_dismissals");
    }
    /**
     * A null owner yields 0 without looking up the saved data, and an owner never dismissed also
     * reads as 0.
     */
    public static long epoch(ServerLevel level, UUID owner) {
        return owner == null ? 0L : data(level).epochs.getOrDefault(owner, 0L);
    }
    public static void dismiss(ServerLevel level, UUID owner) {
        EarthDismissals d = data(level);
        // merge stores 1 for a new owner and otherwise adds 1, so counts only ever grow.
        d.epochs.merge(owner, 1L, Long::sum);
        d.m_77762_();
    }

    private static EarthDismissals load(CompoundTag tag) {
        EarthDismissals d = new EarthDismissals();
        // Type 10 selects compound entries; rows without a UUID Id are skipped rather than failing
        // the load.
        for (Tag entry : tag.m_128437_("Owners", 10)) if (((CompoundTag) entry).m_128403_("Id")) d.epochs.put(((CompoundTag) entry).m_128342_("Id"), ((CompoundTag) entry).m_128454_("Epoch"));
        return d;
    }
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag rows = new ListTag(); epochs.forEach((id, epoch) -> {CompoundTag row=new CompoundTag(); row.m_128362_("Id", id); row.m_128356_("Epoch", epoch); rows.add(row);}); tag.m_128365_("Owners", rows); return tag;
    }
}
