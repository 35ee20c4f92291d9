// Stand-in for Minecraft's ChatFormatting: only what the mod calls.
package net.minecraft;

/** Text colours and formats; a colour carries its RGB value, a format none. */
public enum ChatFormatting {
    GOLD('6', 0xFFAA00),
    BOLD('l', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    /** The character following the section sign in legacy formatting codes. */
    public char code() {
        return code;
    }

    /** The RGB colour, or null for a format. */
    public Integer color() {
        return color;
    }

    public boolean isColor() {
        return color != null;
    }
}
