// Stand-in for Minecraft's ItemInHandRenderer: only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;

/** Draws the first-person hands; it keeps the client it draws for. */
public class ItemInHandRenderer {
    private final Minecraft minecraft;

    public ItemInHandRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }
}
