/*
 * A circle cut into three 120° sectors. Layout sizes it to the screen, hit maps a point to sector
 * 0 to 2 or -1, and the icon positions sit at 53% of the radius in the middle of each sector.
 */
package dev.obrorio.totems.client;

public record BubbleSelectorGeometry(double centerX, double centerY, double radius) {
	public static BubbleSelectorGeometry layout(int w, int h) {
		// At 400×300, room is min(184, 95) = 95, which is capped to a radius of 94.
		double room = Math.min((w - 32) / 2D, (h - 110) / 2D);
		double r = Math.max(12D, Math.min(94D, room));
		return new BubbleSelectorGeometry(w / 2D, h / 2D + 10D, r);
	}

	public BubbleSelectorGeometry scaled(double scale) {
		return new BubbleSelectorGeometry(centerX, centerY, radius * scale);
	}

	public int hit(double x, double y) {
		double dx = x - centerX;
		double dy = y - centerY;
		double distance = Math.hypot(dx, dy);
		if (distance > radius)
			return -1;
		// A 3-pixel hole in the middle belongs to no sector.
		if (distance < 3D)
			return -1;
		double start = Math.toRadians(150D);
		double sector = Math.PI * 2D / 3D;
		// Shifting by 150° makes sector 0 cover atan2 −150° to −30°, the top, where iconX/iconY
		// place icon 0 at −90°.
		double angle = (Math.atan2(dy, dx) + start + Math.PI * 2D) % (Math.PI * 2D);
		double inSector = angle % sector;
		// Points within 1.3 pixels of a sector boundary form gaps.
		if (distance * Math.sin(Math.min(inSector, sector - inSector)) < 1.3D)
			return -1;
		// The min guards against a rounding value of exactly 3.
		return Math.min(2, (int) (angle / sector));
	}

	public double iconX(int i) {
		return centerX + Math.cos(Math.toRadians(-90 + i * 120)) * radius * .53D;
	}

	public double iconY(int i) {
		return centerY + Math.sin(Math.toRadians(-90 + i * 120)) * radius * .53D;
	}

	public static int selection(int ordinal, boolean movement) {
		if (ordinal < 0 || ordinal > 2)
			throw new IllegalArgumentException("Animal ordinal must be 0..2");
		// Movement selections follow the three spirit selections.
		return ordinal + (movement ? 3 : 0);
	}
}
