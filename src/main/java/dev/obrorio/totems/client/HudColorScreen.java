/*
 * Full-screen HSV color picker for the HUD text of one TotemType. It edits one of two
 * HudColorSelection objects, one for selected rows and one for all rows, and the scope buttons
 * switch which one is live. A mouse press picks a drag target (shade square, hue strip or blend
 * bar), and later drag events feed coordinates to select(), which writes into the live selection.
 * m_88315_ redraws from that selection every frame. Apply passes the scope flag and a snapshot to
 * apply, Reset passes only the flag to reset, and each callback fires only while the worn type
 * still equals type.
 */
package dev.obrorio.totems.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.obrorio.totems.progression.GuideContent;
import dev.obrorio.totems.state.TotemType;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

public final class HudColorScreen extends Screen {
	private final Screen parent;

	private final TotemType type;

	/**
	 * Receives the scope flag (true for all rows) and the final picker state when Apply is
	 * pressed.
	 */
	private final BiConsumer<Boolean, HudColorSelection.State> apply;

	private final Consumer<Boolean> reset;

	private final String target;

	/**
	 * Picker state is kept per scope, so switching scope back and forth keeps the edits made in
	 * each.
	 */
	private final HudColorSelection selectedChoice;

	private final HudColorSelection allChoice;

	private boolean allRows;

	/**
	 * Always either selectedChoice or allChoice; every edit and every drawn marker goes through
	 * it.
	 */
	private HudColorSelection selection;

	private Button selectedScope;

	private Button allScope;

	private Button resetButton;

	/**
	 * Current drag target: 0 none, 1 shade square, 2 hue strip, 3 blend bar; set on press, cleared
	 * on release.
	 */
	private int drag;

	public HudColorScreen(
		final Screen parent,
		final TotemType type,
		final HudColorSelection.State selectedState,
		final HudColorSelection.State allState,
		final boolean initialAll,
		final String target,
		final BiConsumer<Boolean, HudColorSelection.State> apply,
		final Consumer<Boolean> reset
	) {
		super(Component.m_237113_("HUD text color"));
		this.parent = parent;
		this.type = type;
		this.apply = apply;
		this.reset = reset;
		this.target = target;
		this.selectedChoice = new HudColorSelection(selectedState);
		this.allChoice = new HudColorSelection(allState);
		this.allRows = initialAll;
		this.selection = initialAll ? allChoice : selectedChoice;
	}


	/**
	 * Panel is at most 340 wide with 8 px kept on each side; with f_96543_ 400 it is 340, and
	 * left() is (400 - 340) / 2 + 12 = 42.
	 */
	private int panelWidth() {
		return Math.min(340, f_96543_ - 16);
	}

	private int left() {
		return (f_96543_ - panelWidth()) / 2 + 12;
	}

	/**
	 * Side of the shade square, held between 48 and 160; with f_96544_ 240 it is max(48, min(160,
	 * 96)) = 96.
	 */
	private int size() {
		return Math.max(48, Math.min(160, f_96544_ - 144));
	}

	private int top() {
		return 58;
	}

	/**
	 * With left 42 and size 96 the hue strip starts at 146, and right() puts the button column at
	 * 170.
	 */
	private int hueX() {
		return left() + size() + 8;
	}

	private int right() {
		return hueX() + 24;
	}

	/**
	 * The blend bar sits 22 px under the square and is the panel width minus 24, so 316 wide for a
	 * 340 panel.
	 */
	private int blendY() {
		return top() + size() + 22;
	}

	private int blendWidth() {
		return panelWidth() - 24;
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	/**
	 * The two HudColorSelection fields are not recreated here, so picker values persist whenever
	 * the widgets are rebuilt.
	 */
	@Override
	protected void m_7856_() {
		// Scope buttons split the blend width with a 6 px gap, (316 - 6) / 2 = 155 each; the
		// selected-rows label is target trimmed by m_92834_, and the tooltip holds the full text.
		final int scopeWidth = (blendWidth() - 6) / 2;
		this.selectedScope = this.m_142416_(
			Button.m_253074_(
					Component.m_237113_(this.f_96547_.m_92834_(this.target, scopeWidth - 8)),
					b -> this.scope(false)
				)
				.m_252987_(this.left(), 29, scopeWidth, 20)
				.m_253136_()
		);
		this.selectedScope.m_257544_(Tooltip.m_257550_(Component.m_237113_("Color selected rows: " + this.target)));
		this.allScope = this.m_142416_(
			Button.m_253074_(Component.m_237113_("All rows"), b -> this.scope(true))
				.m_252987_(this.left() + scopeWidth + 6, 29, scopeWidth, 20)
				.m_253136_()
		);

		// Column runs from right() to 12 px short of the panel edge, at least 48: (400 + 340) / 2
		// - 170 - 12 = 188; m_88315_ repeats this so the swatches match the buttons.
		final int w = Math.max(48, (this.f_96543_ + this.panelWidth()) / 2 - this.right() - 12);
		final Button a = this.m_142416_(
			Button.m_253074_(Component.m_237113_("Set color A"), b -> this.selection.store(0))
				.m_252987_(this.right(), this.top(), w, 20)
				.m_253136_()
		);
		final Button b = this.m_142416_(
			Button.m_253074_(Component.m_237113_("Set color B"), button -> this.selection.store(1))
				.m_252987_(this.right(), this.top() + 26, w, 20)
				.m_253136_()
		);
		a.m_257544_(Tooltip.m_257550_(Component.m_237113_("Keep the selected shade as the first blend color.")));
		b.m_257544_(Tooltip.m_257550_(Component.m_237113_("Keep the selected shade as the second blend color.")));
		this.resetButton = this.m_142416_(
			Button.m_253074_(Component.m_237113_("Reset selected"), button -> {
					if (HudUnlocks.wornType() == this.type) {
						this.reset.accept(this.allRows);
					}
					this.m_7379_();
				})
				.m_252987_(this.right(), this.top() + 54, w, 20)
				.m_253136_()
		);
		// Must run after resetButton is assigned, because scope() writes both scope buttons and
		// relabels resetButton.
		this.scope(this.allRows);

		this.m_142416_(
			Button.m_253074_(Component.m_237113_("Apply"), button -> {
					if (HudUnlocks.wornType() == this.type) {
						// snapshot() builds a new State from primitive fields, so later edits
						// cannot change what apply received.
						this.apply.accept(this.allRows, this.selection.snapshot());
					}
					this.m_7379_();
				})
				.m_252987_(this.f_96543_ / 2 - 82, this.f_96544_ - 26, 78, 20)
				.m_253136_()
		);
		this.m_142416_(
			Button.m_253074_(Component.m_237113_("Cancel"), button -> this.m_7379_())
				.m_252987_(this.f_96543_ / 2 + 4, this.f_96544_ - 26, 78, 20)
				.m_253136_()
		);
	}

	/**
	 * f_93623_ ends up false on the button for the current scope and true on the other.
	 */
	private void scope(final boolean all) {
		this.allRows = all;
		this.selection = all ? this.allChoice : this.selectedChoice;
		this.selectedScope.f_93623_ = all;
		this.allScope.f_93623_ = !all;
		this.resetButton.m_93666_(Component.m_237113_(all ? "Reset all colors" : "Reset selected"));
	}

	@Override
	public void m_86600_() {
		// Closes the screen as soon as the worn type no longer matches, instead of waiting for
		// Apply.
		if (HudUnlocks.wornType() != this.type) {
			this.m_7379_();
		}
	}

	@Override
	public void m_7379_() {
		this.f_96541_.m_91152_(this.parent);
	}

	@Override
	public void m_88315_(final GuiGraphics g, final int mouseX, final int mouseY, final float partial) {
		g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xE0101824);
		g.m_280137_(this.f_96547_, "HUD colors: " + GuideContent.name(this.type), this.f_96543_ / 2, 12, 0xFFFFFF);
		// White-to-pure-hue horizontally with a transparent-to-black overlay, so x is saturation
		// and lower rows mean lower brightness.
		horizontal(g, this.left(), this.top(), this.size(), this.size(), 0xFFFFFF, HudColorSelection.rgb(this.selection.hue(), 1, 1));
		g.m_280024_(this.left(), this.top(), this.left() + this.size(), this.top() + this.size(), 0x00000000, 0xFF000000);

		// Six gradients between neighbouring sextant hues; i * size is multiplied before dividing,
		// so with size 96 segment 2 spans top+32 to top+48 and the last ends exactly at top+size.
		for (int i = 0; i < 6; i++) {
			final int y0 = this.top() + i * this.size() / 6;
			final int y1 = this.top() + (i + 1) * this.size() / 6;
			g.m_280024_(
				this.hueX(),
				y0,
				this.hueX() + 14,
				y1,
				0xFF000000 | HudColorSelection.rgb(i / 6.0, 1, 1),
				0xFF000000 | HudColorSelection.rgb((i + 1) / 6.0, 1, 1)
			);
		}

		// Saturation 0.5 and brightness 0.25 at size 96 put the marker at left+48, top+72; black
		// behind white keeps it visible on any shade.
		final int sx = this.left() + (int) Math.round(this.selection.saturation() * this.size());
		final int sy = this.top() + (int) Math.round((1 - this.selection.brightness()) * this.size());
		g.m_280637_(sx - 3, sy - 3, 7, 7, 0xFF000000);
		g.m_280637_(sx - 2, sy - 2, 5, 5, 0xFFFFFFFF);
		final int hy = this.top() + (int) Math.round(this.selection.hue() * this.size());
		g.m_280637_(this.hueX() - 2, hy - 2, 18, 5, 0xFFFFFFFF);

		final int sw = Math.max(48, (this.f_96543_ + this.panelWidth()) / 2 - this.right() - 12);
		// 3 px swatches of anchors A and B sit just below their buttons, which end at top+20 and
		// top+46.
		g.m_280509_(this.right(), this.top() + 21, this.right() + sw, this.top() + 24, 0xFF000000 | this.selection.anchor(0));
		g.m_280509_(this.right(), this.top() + 47, this.right() + sw, this.top() + 50, 0xFF000000 | this.selection.anchor(1));
		g.m_280056_(this.f_96547_, "Blend A and B", this.left(), this.blendY() - 13, 0xD5DFEF, false);
		horizontal(g, this.left(), this.blendY(), this.blendWidth(), 12, this.selection.anchor(0), this.selection.anchor(1));
		// Marker offset is mix times bar width, e.g. 0.5 on 316 px gives 158.
		final int blend = this.left() + (int) Math.round(this.selection.mix() * this.blendWidth());
		g.m_280637_(blend - 2, this.blendY() - 2, 5, 16, 0xFFFFFFFF);
		super.m_88315_(g, mouseX, mouseY, partial);
	}

	/** Draws an opaque quad whose color fades from left to right. */
	private static void horizontal(final GuiGraphics g, final int x, final int y, final int width, final int height, final int left, final int right) {
		// Vertices go top-right, top-left, bottom-left, bottom-right; alpha is fixed at 255, so
		// only the low 24 bits of left and right matter.
		final Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();
		final VertexConsumer v = g.m_280091_().m_6299_(RenderType.m_285907_());
		v.m_252986_(matrix, x + width, y, 0.0F).m_6122_(right >> 16 & 255, right >> 8 & 255, right & 255, 255).m_5752_();
		v.m_252986_(matrix, x, y, 0.0F).m_6122_(left >> 16 & 255, left >> 8 & 255, left & 255, 255).m_5752_();
		v.m_252986_(matrix, x, y + height, 0.0F).m_6122_(left >> 16 & 255, left >> 8 & 255, left & 255, 255).m_5752_();
		v.m_252986_(matrix, x + width, y + height, 0.0F).m_6122_(right >> 16 & 255, right >> 8 & 255, right & 255, 255).m_5752_();
	}

	private boolean inside(final double x, final double y, final int left, final int top, final int width, final int height) {
		// Edges are inclusive, so the area is one pixel wider and taller than width by height.
		return x >= left && x <= left + width && y >= top && y <= top + height;
	}

	private void select(final double x, final double y) {
		if (this.drag == 1) {
			// Pointer position becomes a fraction of the control and the setters clamp it, so
			// dragging past an edge pins 0 or 1; x = left + 24 at size 96 gives saturation 0.25.
			this.selection.shade((x - this.left()) / this.size(), 1 - (y - this.top()) / this.size());
		} else if (this.drag == 2) {
			this.selection.hue((y - this.top()) / this.size());
		} else if (this.drag == 3) {
			this.selection.blend((x - this.left()) / this.blendWidth());
		}
	}

	@Override
	public boolean m_6375_(final double x, final double y, final int button) {
		// Only button 0 starts a drag; the blend hit box reaches 3 px beyond the 12 px bar on both
		// sides.
		if (button == 0) {
			if (this.inside(x, y, this.left(), this.top(), this.size(), this.size())) {
				this.drag = 1;
			} else if (this.inside(x, y, this.hueX(), this.top(), 14, this.size())) {
				this.drag = 2;
			} else if (this.inside(x, y, this.left(), this.blendY() - 3, this.blendWidth(), 18)) {
				this.drag = 3;
			}
			// A press inside a control applies at once and is consumed; otherwise the widgets get
			// it through super.
			if (this.drag != 0) {
				this.select(x, y);
				return true;
			}
		}
		return super.m_6375_(x, y, button);
	}

	@Override
	public boolean m_7979_(final double x, final double y, final int button, final double dx, final double dy) {
		if (this.drag != 0) {
			this.select(x, y);
			return true;
		}
		return super.m_7979_(x, y, button, dx, dy);
	}

	@Override
	public boolean m_6348_(final double x, final double y, final int button) {
		// Release is consumed while dragging so the widgets don't see it.
		if (this.drag != 0) {
			this.drag = 0;
			return true;
		}
		return super.m_6348_(x, y, button);
	}
}
