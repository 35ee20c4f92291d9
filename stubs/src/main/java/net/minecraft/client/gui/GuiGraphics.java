// Stand-in for Minecraft's GuiGraphics: only what the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector4f;

/** Records every GUI draw (text, rectangles, items) in screen coordinates, after the pose. */
public class GuiGraphics {
    /** One recorded draw; colours are ARGB. */
    public record Draw(String kind, String text, int x1, int y1, int x2, int y2, int color, int color2) {
        @Override
        public String toString() {
            return switch (kind) {
                case "text" -> String.format(Locale.ROOT, "text %d,%d #%08X \"%s\"", x1, y1, color, text);
                case "item" -> String.format(Locale.ROOT, "item %d,%d %s", x1, y1, text);
                case "gradient" -> String.format(Locale.ROOT, "gradient %d,%d..%d,%d #%08X->#%08X", x1, y1, x2, y2, color, color2);
                default -> String.format(Locale.ROOT, "%s %d,%d..%d,%d #%08X", kind, x1, y1, x2, y2, color);
            };
        }
    }

    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    /**
     * Minecraft's GuiGraphics sends each draw to render buffers; here each call only appends a
     * record to this list, and nothing is drawn.
     */
    private final List<Draw> draws = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public PoseStack m_280168_() { return pose; }

    public MultiBufferSource.BufferSource m_280091_() { return bufferSource; }

    public List<Draw> draws() { return draws; }

    private int[] at(float x, float y) {
        Vector4f v = pose.m_85850_().m_252922_().transform(new Vector4f(x, y, 0F, 1F));
        return new int[]{Math.round(v.x()), Math.round(v.y())};
    }

    private void box(String kind, int x1, int y1, int x2, int y2, int color, int color2) {
        int[] a = at(Math.min(x1, x2), Math.min(y1, y2));
        int[] b = at(Math.max(x1, x2), Math.max(y1, y2));
        draws.add(new Draw(kind, "", a[0], a[1], b[0], b[1], color, color2));
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        box("fill", x1, y1, x2, y2, color, color);
    }

    /** A vertical gradient from the top colour to the bottom colour. */
    public void m_280024_(int x1, int y1, int x2, int y2, int top, int bottom) {
        box("gradient", x1, y1, x2, y2, top, bottom);
    }

    /** A one-pixel frame around the box. */
    public void m_280637_(int x, int y, int width, int height, int color) {
        m_280509_(x, y, x + width, y + 1, color);
        m_280509_(x, y + height - 1, x + width, y + height, color);
        m_280509_(x, y + 1, x + 1, y + height - 1, color);
        m_280509_(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    private int text(Font font, String text, int x, int y, int color) {
        int[] a = at(x, y);
        // Colours without alpha bits draw opaque.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        draws.add(new Draw("text", text, a[0], a[1], a[0] + font.m_92895_(text), a[1] + font.f_92710_, argb, argb));
        return x + font.m_92895_(text);
    }

    /**
     * The shadow flag is ignored: no shadow copy is recorded, where Minecraft draws a darker
     * offset copy when it is true.
     */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return text(font, text, x, y, color);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return text(font, Font.plain(text), x, y, color);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.m_92895_(text) / 2, y, color);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280137_(font, text.getString(), x, y, color);
    }

    /** A 16x16 item icon. */
    public void m_280480_(ItemStack stack, int x, int y) {
        int[] a = at(x, y);
        int[] b = at(x + 16, y + 16);
        // Records the stack's text form instead of rendering its item model as Minecraft does.
        draws.add(new Draw("item", String.valueOf(stack), a[0], a[1], b[0], b[1], 0, 0));
    }
}
