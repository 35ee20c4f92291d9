package dev.obrorio.totems.client;

/**
 * Holds only the static mode mapping and cannot be instantiated.
 */
public final class HudDetectedState {
	/** Returns 0 when not awakened, 1 when awakened but inactive, 3 when mastered, otherwise 2. */
	public static int mode(final boolean awakened, final boolean active, final boolean mastered) {
		if (!awakened) {
			return 0;
		}
		if (!active) {
			return 1;
		}
		return mastered ? 3 : 2;
	}

	private HudDetectedState() {
	}
}
