/*
 * Pure static helpers that clamp reserve values to 0..CAPACITY and decide additions and spends
 * without holding state; FireHeat passes its stored numbers through them.
 */
package dev.obrorio.totems.fire;

/**
 * Arithmetic of the carried fire reserve.
 */
public final class FireReservePolicy {
	public static final double CAPACITY = 100.0;

	/**
	 * For example, 130 becomes 100, -5 becomes 0 and NaN becomes 0.
	 */
	public static double sanitize(double amount) {
		return Double.isFinite(amount) ? Math.max(0.0, Math.min(CAPACITY, amount)) : 0.0;
	}

	public static double add(double reserve, double amount) {
		double current = sanitize(reserve);
		// NaN, infinities and non-positive additions leave the sanitized reserve unchanged.
		return Double.isFinite(amount) && amount > 0.0 ? sanitize(current + amount) : current;
	}

	public static boolean canSpend(double reserve, double amount) {
		// The 1e-8 tolerance lets a reserve of 24.999999999 still pay a cost of 25.
		return Double.isFinite(amount) && amount >= 0.0 && sanitize(reserve) + 1.0e-8 >= amount;
	}

	public static double afterSpend(double reserve, double amount) {
		return canSpend(reserve, amount) ? Math.max(0.0, sanitize(reserve) - amount) : sanitize(reserve);
	}

	/**
	 * Portion of cost the reserve must cover after main: cost 30 with main 20 gives 10, and a
	 * negative main counts as 0.
	 */
	public static double reserveDebit(double cost, double main) {
		return Math.max(0.0, cost - Math.max(0.0, main));
	}

	private FireReservePolicy() {
	}
}
