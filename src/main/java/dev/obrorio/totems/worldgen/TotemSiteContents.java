/*
 * Derives a repeatable UUID for a site from the world seed, the site kind and the packed origin,
 * and uses it to rewrite template block-entity tags. Totem stands get that ID and TotemActive set
 * to false; chests lose their Items and get a loot table named after the kind.
 */
package dev.obrorio.totems.worldgen;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/** Gives template block entities a position-derived identity and site-scoped loot. */
public final class TotemSiteContents {
	public static UUID identity(TotemSites.Kind kind, BlockPos origin, long seed) {
		return UUID.nameUUIDFromBytes((seed + ":" + kind.id() + ":" + origin.m_121878_()).getBytes(StandardCharsets.UTF_8));
	}

	public static CompoundTag prepare(TotemSites.Kind kind, CompoundTag tag, BlockPos origin, long seed) {
		CompoundTag result = tag.m_6426_();
		if (result.m_128461_("id").equals("zambesitotems:totem_stand")) {
			CompoundTag item = result.m_128469_("Totem");
			CompoundTag data = item.m_128469_("tag");
			data.m_128379_("TotemActive", false);
			data.m_128362_("TotemID", identity(kind, origin, seed));
			item.m_128365_("tag", data);
			result.m_128365_("Totem", item);
		}
		if (result.m_128461_("id").equals("minecraft:chest")) {
			result.m_128473_("Items");
			result.m_128359_("LootTable", "zambesitotems:chests/" + kind.id() + "_totem");
			// The UUID's low 64 bits become the loot seed, so the same seed, kind and origin give
			// the same loot seed each time.
			result.m_128356_("LootTableSeed", identity(kind, origin, seed).getLeastSignificantBits());
		}
		return result;
	}

	private TotemSiteContents() {}
}
