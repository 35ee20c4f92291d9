// Stand-in for Minecraft's Font: only what the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** A monospaced font: every character advances the same width. */
public class Font {
    public static final int ADVANCE = 6;
    public final int f_92710_ = 9;

    public int m_92895_(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(plain(text));
    }

    /** The longest start of the text that fits in the width. */
    public String m_92834_(String text, int maxWidth) {
        int fits = Math.max(0, maxWidth / ADVANCE);
        int count = text.codePointCount(0, text.length());
        return count <= fits ? text : text.substring(0, text.offsetByCodePoints(0, fits));
    }

    /** Wraps text into lines of at most the width, breaking at spaces where it can and at newlines always. */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / ADVANCE);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.codePointCount(0, rest.length()) > perLine) {
                int cut = rest.offsetByCodePoints(0, perLine);
                int space = rest.lastIndexOf(' ', cut);
                int end = space > 0 ? space : cut;
                lines.add(sequence(rest.substring(0, end)));
                rest = rest.substring(space > 0 ? end + 1 : end);
            }
            lines.add(sequence(rest));
        }
        return lines;
    }

    /** Plain text as a sequence of unstyled characters. */
    public static FormattedCharSequence sequence(String text) {
        return sink -> {
            for (int i = 0, index = 0; i < text.length(); index++) {
                int codepoint = text.codePointAt(i);
                if (!sink.m_6411_(index, Style.f_131099_, codepoint)) return false;
                i += Character.charCount(codepoint);
            }
            return true;
        };
    }

    /** The characters of a sequence, without styles. */
    public static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.m_13731_((index, style, codepoint) -> {
            out.appendCodePoint(codepoint);
            return true;
        });
        return out.toString();
    }
}
