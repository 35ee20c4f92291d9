// Stand-in for Minecraft's Component: only what the mod calls.
package net.minecraft.network.chat;

import java.util.List;

/** A piece of chat text: its own contents and style, followed by its siblings. */
public interface Component {
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null);
    }

    /** Text from a translation key; this stand-in shows the key itself. */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key);
    }

    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    MutableComponent m_6881_();

    /** This component's own text (literal text or translation key), without siblings. */
    String contents();

    Style style();

    List<Component> siblings();

    /** The plain text of this component and all its siblings. */
    default String getString() {
        StringBuilder b = new StringBuilder(contents());
        for (Component sibling : siblings()) b.append(sibling.getString());
        return b.toString();
    }
}
