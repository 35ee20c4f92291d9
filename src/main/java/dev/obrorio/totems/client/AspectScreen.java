/*
 * Shows a round three-sector picker, one sector per Aspect. Initialisation computes the geometry
 * and adds one AnimalButton per Aspect ordinal. Each frame eases the displayed geometry and
 * opacity in, dims the background, draws a title, advances every button's hover value and then
 * lets the widgets draw. Hit tests and drawing both use the scaled displayed geometry, so the
 * clickable area matches what is visible during the intro. A click sends an Action.MODE press
 * carrying the selection number and then calls m_7379_.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.Aspect;
import dev.obrorio.totems.state.InputPhase;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AspectScreen extends Screen {
	/**
	 * TINT and NAMES are indexed by the button index, which equals the Aspect ordinal, so only
	 * three entries exist per table.
	 */
	private static final int[] TINT = {0xE3EBF1, 0xFFE18B, 0x79C9F4};
	private static final String[] NAMES = {"Wolf", "Eagle", "Squid"};
	private BubbleSelectorGeometry layout;
	private BubbleSelectorGeometry displayed;
	/**
	 * Sized for three buttons; an Aspect with a fourth value would overflow this array during
	 * initialisation.
	 */
	private final AnimalButton[] animals = new AnimalButton[3];
	private Button spiritTab;
	private Button movementTab;
	private boolean movement;
	private long openedAt;
	private long lastFrame;
	private float opacity = 1F;

	public AspectScreen() {
		super(Component.m_237113_("Animal Channel"));
	}

	@Override
	protected void m_7856_() {
		layout = BubbleSelectorGeometry.layout(f_96543_, f_96544_);
		displayed = layout;
		openedAt = lastFrame = System.nanoTime();
		spiritTab = movementTab = null;
		movement = false;
		for (Aspect aspect : Aspect.values()) {
			int i = aspect.ordinal();
			animals[i] = m_142416_(new AnimalButton(i));
		}
		setMovement(movement);
	}

	private void setMovement(boolean m) {
		// Movement selection is disabled: the spirit set is always shown.
		movement = false;
		if (spiritTab != null) {
			spiritTab.m_93666_(Component.m_237113_(movement ? "Spirit" : "• Spirit"));
			movementTab.m_93666_(Component.m_237113_(movement ? "• Movement" : "Movement"));
		}
		for (AnimalButton animal : animals)
			if (animal != null)
				animal.m_93666_(Component.m_237113_((movement ? "Movement: " : "Spirit: ") + NAMES[animal.index]));
	}

	@Override
	public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
		long now = System.nanoTime();
		double age = (now - openedAt) / 1_000_000_000D;
		// Over the first 0.24 seconds p goes 0 to 1 and a cubic ease-out is applied. At 0.12 s, p
		// is 0.5, eased is 0.875, scale is 0.9825 and opacity is about 0.92.
		double p = Math.min(1D, age / .24D);
		double eased = 1D - Math.pow(1D - p, 3D);
		displayed = layout.scaled(.86D + .14D * eased);
		opacity = (float) (.35D + .65D * eased);
		// Frame time is capped at 0.1 s so a stalled frame cannot jump hover straight to its
		// target.
		float delta = (float) Math.min(.1D, (now - lastFrame) / 1_000_000_000D);
		lastFrame = now;
		g.m_280509_(0, 0, f_96543_, f_96544_, 0x54070D19);
		// The title sits 25 pixels above the top of the unscaled circle, so it does not move
		// during the intro.
		g.m_280653_(f_96547_, Component.m_237113_("Choose your spirit"), f_96543_ / 2,
				(int) (layout.centerY() - layout.radius()) - 25, -1);
		for (AnimalButton animal : animals)
			animal.advance(mx, my, delta);
		// Buttons are advanced before the widgets draw, so each draw uses this frame's hover
		// value.
		super.m_88315_(g, mx, my, pt);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	private int color(int rgb, float alpha) {
		// The alpha is multiplied by the screen opacity and clamped to 0..255 in the top byte. rgb
		// must have an empty top byte. Alpha 1 at opacity 0.5 gives 0x80.
		return (Math.max(0, Math.min(255, Math.round(alpha * opacity * 255F))) << 24) | rgb;
	}

	private static int mix(int a, int b, float t) {
		// Linear blend per channel: t 0 gives a, and t 1 gives b. For black and white at 0.5, each
		// channel is 128, giving 0x808080.
		int r = Math.round(((a >> 16) & 255) * (1F - t) + ((b >> 16) & 255) * t);
		int gr = Math.round(((a >> 8) & 255) * (1F - t) + ((b >> 8) & 255) * t);
		int bl = Math.round((a & 255) * (1F - t) + (b & 255) * t);
		return (r << 16) | (gr << 8) | bl;
	}

	private static void disk(GuiGraphics g, double cx, double cy, double r, int color) {
		// Each row is sampled at its pixel centre, and the half-width is sqrt(r² − dy²).
		for (int y = (int) Math.floor(cy - r); y <= Math.ceil(cy + r); y++) {
			double dy = y + .5D - cy;
			if (Math.abs(dy) > r)
				continue;
			double span = Math.sqrt(r * r - dy * dy);
			g.m_280509_((int) Math.ceil(cx - span), y, (int) Math.ceil(cx + span), y + 1, color);
		}
	}

	/**
	 * Index 0 and index 1 have their own shapes, and any other index draws the third. Coordinates
	 * are around the origin, so the caller translates and scales. The dark colour is fully opaque
	 * and ignores the screen opacity.
	 */
	private static void icon(GuiGraphics g, int index, int color) {
		int dark = 0xFF16243A;
		if (index == 0) {
			polygon(g, color, -14, -13, -5, -8, 0, -10, 5, -8, 14, -13, 12, 1, 6, 9, 0, 13, -6, 9, -12, 1);
			polygon(g, dark, -7, -1, -3, 1, -6, 3);
			polygon(g, dark, 7, -1, 3, 1, 6, 3);
			polygon(g, dark, -3, 6, 3, 6, 0, 9);
		} else if (index == 1) {
			polygon(g, color, -19, -9, -8, -5, -3, 0, -2, -7, 2, -10, 7, -7, 3, -5, 3, 0, 8, -5, 19, -9, 15, 0, 8, 4,
					3, 6, 0, 12, -3, 6, -8, 4, -15, 0);
			polygon(g, dark, 1, -7, 4, -7, 2, -5);
		} else {
			disk(g, 0, -4, 9, color);
			g.m_280509_(-9, -4, 9, 3, color);
			for (int i = -2; i <= 2; i++)
				polygon(g, color, i * 4 - 1, 1, i * 4 + 2, 1, i * 5 + 2, 10, i * 5, 14, i * 5 - 2, 11);
			g.m_280509_(-5, -4, -2, -1, dark);
			g.m_280509_(2, -4, 5, -1, dark);
		}
	}

	// Scanline fill of a polygon given as x,y pairs.
	private static void polygon(GuiGraphics g, int color, int... points) {
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		for (int i = 1; i < points.length; i += 2) {
			minY = Math.min(minY, points[i]);
			maxY = Math.max(maxY, points[i]);
		}
		// Each edge crosses a scanline at most once, so one slot per vertex is enough.
		double[] hits = new double[points.length / 2];
		for (int y = minY; y < maxY; y++) {
			int count = 0;
			for (int i = 0; i < points.length; i += 2) {
				// Wrapping to index 0 closes the outline with the last edge.
				int next = (i + 2) % points.length;
				double y1 = points[i + 1];
				double y2 = points[next + 1];
				double row = y + .5D;
				// The half-open test counts a shared vertex only once and skips horizontal edges,
				// so the division never has y1 equal to y2.
				if ((y1 <= row && y2 > row) || (y2 <= row && y1 > row))
					hits[count++] = points[i] + (row - y1) / (y2 - y1) * (points[next] - points[i]);
			}
			Arrays.sort(hits, 0, count);
			// Sorted crossings are filled in pairs (even-odd rule).
			for (int i = 0; i + 1 < count; i += 2)
				g.m_280509_((int) Math.ceil(hits[i]), y, (int) Math.ceil(hits[i + 1]), y + 1, color);
		}
	}

	private final class AnimalButton extends AbstractButton {
		private final int index;
		private float hover;

		AnimalButton(int i) {
			// The 40×40 rectangle only roughly surrounds the icon. Clicking and hovering use the
			// overridden sector tests instead.
			super((int) layout.iconX(i) - 20, (int) layout.iconY(i) - 18, 40, 40, Component.m_237113_(NAMES[i]));
			index = i;
		}

		void advance(int mx, int my, float dt) {
			boolean wanted = displayed.hit(mx, my) == index || m_93696_();
			// Frame-rate-independent easing toward 0 or 1. At dt 0.016 it closes about 21% of the
			// gap.
			hover += ((wanted ? 1F : 0F) - hover) * (1F - (float) Math.exp(-dt * 15F));
		}

		@Override
		protected boolean m_93680_(double mx, double my) {
			return f_93623_ && f_93624_ && displayed.hit(mx, my) == index;
		}

		@Override
		public boolean m_5953_(double mx, double my) {
			return f_93624_ && displayed.hit(mx, my) == index;
		}

		@Override
		public void m_5691_() {
			ClientSetup.send(Action.MODE, InputPhase.PRESS,
					BubbleSelectorGeometry.selection(index, false));
			m_7379_();
		}

		@Override
		protected void m_168797_(NarrationElementOutput out) {
			m_168802_(out);
		}

		@Override
		protected void m_87963_(GuiGraphics g, int mx, int my, float pt) {
			// Hover follows the bubble sector rather than the rectangular widget bounds.
			f_93622_ = displayed.hit(mx, my) == index;
			int base = mix(0x152238, TINT[index], .28F);
			int fill = color(mix(base, TINT[index], hover * .36F), 1F);
			int r = (int) Math.ceil(displayed.radius());
			int cx = (int) displayed.centerX();
			int cy = (int) displayed.centerY();
			// Scans the bounding square at pixel centres and emits a run wherever the point lies
			// in this sector. x goes one past the edge so a run touching the right side still
			// closes.
			for (int y = cy - r; y <= cy + r; y++) {
				int span = Integer.MIN_VALUE;
				for (int x = cx - r; x <= cx + r + 1; x++) {
					boolean inside = displayed.hit(x + .5D, y + .5D) == index;
					if (inside && span == Integer.MIN_VALUE)
						span = x;
					if (!inside && span != Integer.MIN_VALUE) {
						g.m_280509_(span, y, x, y + 1, fill);
						span = Integer.MIN_VALUE;
					}
				}
			}
			// The icon scale is radius/74 capped at 1, growing up to 6% with hover. A radius of 37
			// gives 0.5.
			float icon = (float) Math.min(1D, displayed.radius() / 74D) * (1F + hover * .06F);
			double ix = displayed.iconX(index);
			double iy = displayed.iconY(index);
			// Paired with m_85849_ after the icon, so the translate and scale affect only the
			// icon.
			g.m_280168_().m_85836_();
			g.m_280168_().m_85837_(ix, iy - 4D, 0D);
			g.m_280168_().m_85841_(icon, icon, 1F);
			AspectScreen.icon(g, index, color(mix(TINT[index], 0xFFFFFF, hover * .6F), 1F));
			g.m_280168_().m_85849_();
			g.m_280653_(f_96547_, Component.m_237113_(NAMES[index]), (int) ix, (int) (iy + 13F * icon),
					color(mix(TINT[index], 0xFFFFFF, hover), 1F));
			if (m_93696_())
				g.m_280509_((int) ix - 12, (int) (iy + 24F * icon), (int) ix + 12, (int) (iy + 24F * icon) + 1,
						color(TINT[index], 1F));
		}
	}
}
