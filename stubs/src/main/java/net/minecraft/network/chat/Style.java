// Stand-in for Minecraft's Style: only what the mod calls.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

/** Colour and boldness of a piece of text; null means inherited. */
public class Style {
    public static final Style f_131099_ = new Style(null, null);
    private final Integer color;
    private final Boolean bold;

    private Style(Integer color, Boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    public Style m_131136_(Boolean bold) {
        return new Style(color, bold);
    }

    public Style m_178520_(int rgb) {
        return new Style(rgb, bold);
    }

    /** This style with a formatting code applied (a colour replaces the colour). */
    public Style apply(ChatFormatting format) {
        return format.isColor() ? new Style(format.color(), bold) : format == ChatFormatting.BOLD ? new Style(color, true) : this;
    }

    /** This style's set values over the parent's. */
    public Style over(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold);
    }

    /** The RGB colour, or null when inherited. */
    public Integer color() {
        return color;
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && Objects.equals(s.bold, bold);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "null" : String.format("#%06X", color)) + ", bold=" + bold + "}";
    }
}
