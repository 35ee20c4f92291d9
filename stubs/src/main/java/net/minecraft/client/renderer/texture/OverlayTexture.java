// Stand-in for Minecraft's OverlayTexture: only what the mod calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** Packed overlay coordinates (u in the low half, v in the high half) meaning no hurt or white flash. */
    public static final int f_118083_ = 10 << 16;
}
