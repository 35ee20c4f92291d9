// Stand-in for Minecraft's GameRenderer: only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

/** Owns the main camera and the first-person hand renderer. */
public class GameRenderer {
    public final ItemInHandRenderer f_109055_;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.f_109055_ = new ItemInHandRenderer(minecraft);
    }

    public Camera m_109153_() { return mainCamera; }
}
