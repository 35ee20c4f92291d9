/*
 * Draws a per-element HUD energy bar out of filled rectangles. The overloads chain down to the
 * full form, defaulting reserve to 0 and mastered to true. FIRE first draws a smaller reserve
 * gauge and shifts x past it. Every type then shares a dark frame and a fill width from fillWidth,
 * and each type draws its own decoration inside the switch.
 */
package dev.obrorio.totems.client.render;

import dev.obrorio.totems.state.TotemType;

import net.minecraft.client.gui.GuiGraphics;

public final class TotemEnergyBar {
    /**
     * Mastered fire gets a gauge twice as wide, 36 pixels instead of 18.
     */
    public static int reserveWidth(boolean mastered) { return mastered ? 36 : 18; }

    public static void draw(
            GuiGraphics g, TotemType type, int x, int y, int barW, double energy, double maximum
    ) {
        draw(g, type, x, y, barW, energy, maximum, 0);
    }

    public static void draw(
            GuiGraphics g, TotemType type, int x, int y, int baseW, double energy,
            double maximum, int reserve
    ) {
        draw(g, type, x, y, baseW, energy, maximum, reserve, true);
    }

    public static void draw(
            GuiGraphics g, TotemType type, int x, int y, int baseW,
            double energy, double maximum, int reserve, boolean mastered
    ) {
        if (type == TotemType.FIRE) {
            // Fire draws an extra reserve gauge in front of the main bar.
            int reserveW = reserveWidth(mastered);
            // The reserve scale follows mastery. Unmastered, a reserve of 25 out of 50 fills 18 *
            // 25 / 50 = 9 pixels. Mastered, the same 25 out of 100 fills 36 * 25 / 100 = 9 pixels
            // too.
            int filled = fillWidth(reserveW, reserve, mastered ? 100.0 : 50.0);
            g.m_280509_(x - 2, y - 2, x + reserveW + 2, y + 8, 0xd51c2226);
            g.m_280509_(x, y, x + filled, y + 6, 0xff9e1119);
            g.m_280509_(x, y + 1, x + filled, y + 3, 0xffe42a1d);
            // A flame tick is placed every 7 pixels, clipped so that none runs past the filled
            // part.
            for (int flame = 2; flame < filled; flame += 7) {
                g.m_280509_(x + flame, y - 1, x + Math.min(flame + 2, filled), y + 2, 0xffff7946);
            }
            // Moves the main bar to the right of the gauge plus a 4-pixel gap, which is 40 pixels
            // when mastered.
            x += reserveW + 4;
        }
        int barW = baseW;
        int filled = fillWidth(barW, energy, maximum);
        // Dark backing frame.
        g.m_280509_(x - 2, y - 2, x + barW + 2, y + 8, 0xd51c2226);
        switch (type) {
            case EARTH -> {
                // Stone lips plus crack lines across the bar.
                g.m_280509_(x - 2, y - 2, x + barW + 2, y, 0xff746952);
                g.m_280509_(x - 2, y + 6, x + barW + 2, y + 8, 0xff4b483b);
                g.m_280509_(x, y, x + filled, y + 6, accent(type));
                // Cracks are spaced across the whole bar width, not only the filled part, so they
                // also show on the empty track.
                for (int crack = 10; crack < barW; crack += 10) {
                    g.m_280509_(x + crack, y, x + crack + 1, y + 6, 0xa5334330);
                }
            }
            case AIR -> {
                // Cloud streaks plus accent ticks at both ends.
                g.m_280509_(x, y, x + filled, y + 6, 0xff70c6e5);
                g.m_280509_(x, y, x + filled, y + 1, 0xffe7fbff);
                for (int puff = 0; puff < barW; puff += 16) {
                    // Each puff is up to 10 pixels long and is cut at the fill edge. The end >
                    // puff check skips puffs that start beyond the fill.
                    int end = Math.min(filled, puff + 10);
                    if (end > puff) {
                        g.m_280509_(x + puff, y + 3, x + end, y + 4, 0xffb8efff);
                    }
                }
                g.m_280509_(x, y + 1, x + 3, y + 2, accent(type));
                g.m_280509_(x + barW - 3, y + 4, x + barW, y + 5, accent(type));
            }
            case FIRE -> {
                // Flame tongues along the top edge.
                g.m_280509_(x, y, x + filled, y + 6, 0xffd7441c);
                g.m_280509_(x, y, x + filled, y + 2, 0xffffc34d);
                for (int flame = 4; flame < filled; flame += 12) {
                    g.m_280509_(x + flame, y - 1, x + Math.min(flame + 3, filled), y + 1, 0xffffe69a);
                }
                g.m_280509_(x, y + 6, x + filled, y + 7, 0xff7e2518);
            }
            case WATER -> {
                // Alternating wave crests over a deep channel.
                g.m_280509_(x, y, x + filled, y + 6, 0xff246bd1);
                for (int drop = 0; drop < filled; drop += 8) {
                    // Crests at multiples of 16 start one pixel higher than the crests between
                    // them, which gives the alternating wave.
                    int dropY = y + ((drop % 16 == 0) ? 0 : 1);
                    g.m_280509_(x + drop, dropY, x + Math.min(drop + 8, filled), y + 2, 0xffa1e9ff);
                }
                g.m_280509_(x, y + 5, x + filled, y + 6, 0xff52b9ed);
            }
            case SPIRIT -> {
                // Accent bezel with side caps.
                g.m_280509_(x, y, x + filled, y + 6, 0xffb39bd4);
                g.m_280509_(x - 2, y - 2, x + barW + 2, y - 1, accent(type));
                g.m_280509_(x - 2, y + 7, x + barW + 2, y + 8, accent(type));
                g.m_280509_(x, y, x + filled, y + 1, 0xfffff4d9);
                g.m_280509_(x - 4, y + 1, x - 2, y + 5, accent(type));
                g.m_280509_(x + barW + 2, y + 1, x + barW + 4, y + 5, accent(type));
            }
            case DEATH -> {
                // Edge glow over the body, with segment marks.
                g.m_280509_(x, y, x + filled, y + 6, 0xff514161);
                g.m_280509_(x, y, x + filled, y + 1, 0xffd3bbea);
                for (int soul = 5; soul < filled; soul += 12) {
                    g.m_280509_(x + soul, y + 2, x + Math.min(soul + 2, filled), y + 5, 0xffb39acb);
                }
            }
        }
    }

    public static int fillWidth(int width, double energy, double maximum) {
        // A non-positive maximum, or an energy or maximum that is NaN or infinite, yields an empty
        // bar instead of dividing by zero or rounding NaN.
        if (maximum <= 0.0 || !Double.isFinite(energy + maximum)) return 0;
        // Energy is clamped to the range 0 to maximum before scaling. Width 40 with energy 25 of
        // 100 gives 10, and energy 150 still gives the full 40.
        return Math.max(
                0,
                Math.min(width, (int) Math.round(width * Math.max(0.0, Math.min(maximum, energy)) / maximum))
        );
    }

    public static int accent(TotemType type) {
        return switch (type) {
            case EARTH -> 0xff90cc65;
            case AIR -> 0xffa5e9ff;
            case FIRE -> 0xffff953d;
            case WATER -> 0xff65bfff;
            case SPIRIT -> 0xffffda78;
            case DEATH -> 0xffbaa0e8;
        };
    }

    private TotemEnergyBar() {}
}
