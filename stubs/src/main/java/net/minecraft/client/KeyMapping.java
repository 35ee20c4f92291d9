// Stand-in for Minecraft's KeyMapping: only what the mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

/** A named action bound to a key: whether it is held, and presses not yet consumed. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Key key;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.key(keyCode);
        this.category = category;
        ALL.add(this);
    }

    /** Every mapping made so far, in order. */
    public static List<KeyMapping> all() { return Collections.unmodifiableList(ALL); }

    public String name() { return name; }

    public String category() { return category; }

    public InputConstants.Key key() { return key; }

    /** The console presses and releases keys here; each press queues one click. */
    public void setDown(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    public boolean m_90857_() { return down; }

    /** Takes one queued press, if any. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** The bound key's name, as shown to the player. */
    public Component m_90863_() {
        return Component.m_237113_(key.name());
    }

    @Override
    public String toString() { return name + "=" + key; }
}
