/*
 * Stateless helpers for the HUD layout editor: hit and marquee tests on HudLayout.Box, a drag
 * offset clamped so moved boxes stay on screen, the hide-toggle decision for a selection, and
 * removal of bracketed key labels from text.
 */
package dev.obrorio.totems.client;

import java.util.Collection;
import java.util.regex.Pattern;

public final class HudEditing {
	public record EditorPanel(int soundY, int listTop, int listBottom) {
	}

	public static EditorPanel editorPanel(final int height) {
		// The list ends 122 above the bottom but never above 135, e.g. 135 for height 240.
		return new EditorPanel(96, 121, Math.max(135, height - 122));
	}

	/** Bracketed key labels such as "[Shift] " together with the whitespace after them. */
	private static final Pattern CONTROL_KEYS = Pattern.compile("\\[[^\\]\\r\\n]+\\]\\s*");

	/** True when the selection has optional rows and none of them is hidden yet. */
	public static boolean shouldHide(final HudLayout layout, final Collection<String> ids) {
		return ids.stream().anyMatch(id -> !HudLayout.required(id))
			&& ids.stream().filter(id -> !HudLayout.required(id)).noneMatch(id -> layout.get(id).hidden());
	}

	public static boolean hit(final HudLayout.Box b, final double x, final double y) {
		// Boxes under 12 tall get vertical padding up to 12 (height 8 gives 2), plus 3 px on each
		// side.
		final double pad = Math.max(0.0, (12.0 - b.height()) / 2.0);
		return x >= b.x() - 3.0 && x <= b.x() + b.width() + 3.0 && y >= b.y() - pad && y <= b.y() + b.height() + pad;
	}

	public static boolean intersects(final HudLayout.Box b, final double x1, final double y1, final double x2, final double y2) {
		// Min and max of both corners make any drag direction work; touching edges count.
		return b.x() <= Math.max(x1, x2)
			&& b.x() + b.width() >= Math.min(x1, x2)
			&& b.y() <= Math.max(y1, y2)
			&& b.y() + b.height() >= Math.min(y1, y2);
	}

	public static double[] delta(
		final Collection<HudLayout.Box> boxes,
		final double dx,
		final double dy,
		final int width,
		final int height
	) {
		double minX = -width;
		double minY = -height;
		double maxX = width;
		double maxY = height;
		// Each box narrows the range so none leaves the screen: x 10, width 50 on width 320 limits
		// dx to -10..260.
		for (HudLayout.Box b : boxes) {
			minX = Math.max(minX, -b.x());
			minY = Math.max(minY, -b.y());
			maxX = Math.min(maxX, width - b.x() - b.width());
			maxY = Math.min(maxY, height - b.y() - b.height());
		}
		return new double[] {Math.max(minX, Math.min(maxX, dx)), Math.max(minY, Math.min(maxY, dy))};
	}

	/**
	 * "[Shift] Drag" becomes "Drag".
	 */
	public static String withoutKeys(final String text) {
		return CONTROL_KEYS.matcher(text).replaceAll("");
	}

	private HudEditing() {
	}
}
