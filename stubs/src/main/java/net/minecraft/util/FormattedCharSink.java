// Stand-in for Minecraft's FormattedCharSink: only what the mod calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Receives styled code points one by one; returning false stops the walk. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean m_6411_(int index, Style style, int codePoint);
}
