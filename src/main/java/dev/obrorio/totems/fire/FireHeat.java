/*
 * Keeps a player's fire reserve in persistent data as two parts: a canonical amount capped by the
 * current capacity, and an overflow part, with the two together never above
 * FireReservePolicy.CAPACITY. amount() normalizes and rewrites both entries on every read. get,
 * add, spend and consume all call it first, so each write starts from a normalized reserve.
 */
package dev.obrorio.totems.fire;

import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class FireHeat {
	private static final String RESERVE = "TotemFireReserve";
	private static final String OVERFLOW = "TotemFireReserveOverflow";

	public static double capacity(ServerPlayer player) {
		// Mastery doubles the reserve capacity.
		return TotemService.mastered(player, TotemType.FIRE) ? FireReservePolicy.CAPACITY : 50.0;
	}

	/**
	 * Worked example, unmastered with RESERVE 80 and OVERFLOW 10: overflow is min(10, 100 - 80) =
	 * 10, and canonical 80 exceeds 50, so overflow becomes 40 and canonical 50. After mastery, the
	 * next read folds the 40 back in, giving 90.
	 */
	public static double amount(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		// Reads RESERVE when m_128441_ accepts it, otherwise the TotemFireHeat entry. sanitize
		// clamps either value to 0..CAPACITY and turns NaN or infinity into 0.
		double canonical = FireReservePolicy.sanitize(
				data.m_128441_(RESERVE) ? data.m_128459_(RESERVE) : data.m_128451_("TotemFireHeat"));
		double overflow = Math.min(FireReservePolicy.sanitize(data.m_128459_(OVERFLOW)),
				FireReservePolicy.CAPACITY - canonical);
		if (capacity(player) == FireReservePolicy.CAPACITY) {
			canonical += overflow;
			overflow = 0.0;
		} else if (canonical > capacity(player)) {
			overflow += canonical - capacity(player);
			canonical = capacity(player);
		}
		data.m_128347_(RESERVE, canonical);
		data.m_128347_(OVERFLOW, overflow);
		data.m_128473_("TotemFireHeat");
		return canonical;
	}

	/**
	 * Rounds half up, so a reserve of 12.5 reports 13.
	 */
	public static int get(ServerPlayer player) {
		return (int) Math.round(amount(player));
	}

	/**
	 * Caps the result at capacity, so an unmastered addition past 50 is discarded rather than
	 * moved into overflow.
	 */
	public static void add(ServerPlayer player, int amount) {
		double current = amount(player);
		player.getPersistentData().m_128347_(RESERVE,
				Math.min(capacity(player), FireReservePolicy.add(current, amount)));
	}

	/**
	 * Returns false and writes nothing for a negative or non-finite cost, or one above the
	 * canonical amount; overflow is never drawn on here.
	 */
	public static boolean spend(ServerPlayer player, double cost) {
		double current = amount(player);
		if (!FireReservePolicy.canSpend(current, cost)) {
			return false;
		}
		player.getPersistentData().m_128347_(RESERVE, FireReservePolicy.afterSpend(current, cost));
		return true;
	}

	/**
	 * Zeroes only the canonical amount and returns its rounded value; the overflow entry is kept.
	 */
	public static int consume(ServerPlayer player) {
		int heat = get(player);
		player.getPersistentData().m_128347_(RESERVE, 0.0);
		return heat;
	}

	private FireHeat() {
	}
}
