// Stand-in for Minecraft's NarrationElementOutput: only what the mod calls.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Collects what a screen reader would say about a widget, by kind ("title", "usage", ...). */
public interface NarrationElementOutput {
    void add(String kind, Component text);
}
