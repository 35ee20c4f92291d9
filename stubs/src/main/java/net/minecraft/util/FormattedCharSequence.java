// Stand-in for Minecraft's FormattedCharSequence: only what the mod calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A styled line of text that feeds its code points to a sink. */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence f_13691_ = sink -> true;

    /** Feeds every code point in order; false when the sink stopped early. */
    boolean m_13731_(FormattedCharSink sink);

    /** The text in one style. */
    static FormattedCharSequence of(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.m_6411_(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    /** The plain text the sequence feeds. */
    default String plainText() {
        StringBuilder b = new StringBuilder();
        m_13731_((index, style, cp) -> {
            b.appendCodePoint(cp);
            return true;
        });
        return b.toString();
    }
}
