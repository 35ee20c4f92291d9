// Stand-in for Minecraft's Gui: only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

/** The in-game HUD; the host draws its overlays through it each frame. */
public class Gui {
    protected final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** For a HUD made before it is handed a client: uses the running one. */
    protected Gui() {
        this(Minecraft.m_91087_());
    }
}
