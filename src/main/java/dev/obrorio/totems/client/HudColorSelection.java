/*
 * Mutable HSV picker model with two stored anchor colors and a blend position between them, plus
 * State, a range-checked immutable copy used to seed and export it. hue(), shade() and blend()
 * move the current color, store() copies it into an anchor, and rgb() and setColor() convert
 * between HSV fractions and packed 0xRRGGBB.
 */
package dev.obrorio.totems.client;

public final class HudColorSelection {
	public record State(
		double hue,
		double saturation,
		double brightness,
		double mix,
		int colorA,
		int colorB
	) {
		public State {
			// Summing the four doubles lets one isFinite check reject NaN or infinity in any of
			// them; colors with bits above 24 are rejected.
			if (!Double.isFinite(hue + saturation + brightness + mix)
				|| hue < 0
				|| hue > 1
				|| saturation < 0
				|| saturation > 1
				|| brightness < 0
				|| brightness > 1
				|| mix < 0
				|| mix > 1
				|| colorA < 0
				|| colorA > 0xFFFFFF
				|| colorB < 0
				|| colorB > 0xFFFFFF) {
				throw new IllegalArgumentException("Invalid color picker state");
			}
		}
	}

	/**
	 * Field initializers (mix 0.5, the anchors array) run before this body despite being declared
	 * below, so anchors is never null here.
	 */
	public HudColorSelection(final State state) {
		this.hue = state.hue();
		this.saturation = state.saturation();
		this.brightness = state.brightness();
		this.mix = state.mix();
		this.anchors[0] = state.colorA();
		this.anchors[1] = state.colorB();
	}

	public State snapshot() {
		return new State(this.hue, this.saturation, this.brightness, this.mix, this.anchors[0], this.anchors[1]);
	}

	private double hue;

	private double saturation;

	private double brightness;

	private double mix = 0.5;

	private final int[] anchors = new int[2];

	/**
	 * Anchor A is color without its top byte, anchor B is white, and mix stays 0.5.
	 */
	public HudColorSelection(final int color) {
		this.setColor(color);
		this.anchors[0] = color & 0xFFFFFF;
		this.anchors[1] = 0xFFFFFF;
	}

	public double hue() {
		return this.hue;
	}

	public double saturation() {
		return this.saturation;
	}

	public double brightness() {
		return this.brightness;
	}

	public double mix() {
		return this.mix;
	}

	public int color() {
		return rgb(this.hue, this.saturation, this.brightness);
	}

	public int anchor(final int index) {
		return this.anchors[index];
	}

	public void hue(final double value) {
		this.hue = Math.max(0, Math.min(1, value));
	}

	public void shade(final double s, final double v) {
		this.saturation = clamp(s);
		this.brightness = clamp(v);
	}

	public void store(final int index) {
		this.anchors[index] = this.color();
	}

	/**
	 * Channels are interpolated between the anchors, then HSV moves to the result: anchors
	 * 0xFF0000 and 0x0000FF at mix 0.5 give 127.5, rounded to 128, in red and blue, so 0x800080.
	 */
	public void blend(final double amount) {
		this.mix = clamp(amount);
		int color = 0;
		for (int shift : new int[] {16, 8, 0}) {
			final int a = this.anchors[0] >> shift & 255;
			final int b = this.anchors[1] >> shift & 255;
			color |= (int) Math.round(a + (b - a) * this.mix) << shift;
		}
		this.setColor(color);
	}

	public void setColor(final int color) {
		final double r = (color >> 16 & 255) / 255.0;
		final double g = (color >> 8 & 255) / 255.0;
		final double b = (color & 255) / 255.0;
		final double max = Math.max(r, Math.max(g, b));
		final double min = Math.min(r, Math.min(g, b));
		final double range = max - min;
		this.brightness = max;
		// Black gets saturation 0 instead of a division by zero.
		this.saturation = max == 0 ? 0 : range / max;
		// Grays have no hue, so the previous hue is kept.
		if (range == 0) {
			return;
		}
		// Largest channel picks the sector; adding 6 keeps red-led hues with g below b positive:
		// 0xFF0080 gives -0.502 + 6 = 5.498, then / 6 = 0.916.
		this.hue = (max == r ? (g - b) / range + (g < b ? 6 : 0)
			: max == g ? (b - r) / range + 2
				: (r - g) / range + 4) / 6;
	}

	public static int rgb(final double hue, final double saturation, final double brightness) {
		// Only the fractional part is used, so hue 1.0 wraps to red; the integer part of h picks
		// the sector and default covers 5. Hue 0.5 at full s and v gives sector 3, p 0, q 1, so
		// 0x00FFFF.
		final double h = (hue - Math.floor(hue)) * 6;
		final double s = clamp(saturation);
		final double v = clamp(brightness);
		final double p = v * (1 - s);
		final double q = v * (1 - (h - Math.floor(h)) * s);
		final double t = v * (1 - (1 - h + Math.floor(h)) * s);
		final double r;
		final double g;
		final double b;
		switch ((int) h) {
			case 0 -> {
				r = v;
				g = t;
				b = p;
			}
			case 1 -> {
				r = q;
				g = v;
				b = p;
			}
			case 2 -> {
				r = p;
				g = v;
				b = t;
			}
			case 3 -> {
				r = p;
				g = q;
				b = v;
			}
			case 4 -> {
				r = t;
				g = p;
				b = v;
			}
			default -> {
				r = v;
				g = p;
				b = q;
			}
		}
		return (int) Math.round(r * 255) << 16 | (int) Math.round(g * 255) << 8 | (int) Math.round(b * 255);
	}

	private static double clamp(final double value) {
		return Math.max(0, Math.min(1, value));
	}
}
