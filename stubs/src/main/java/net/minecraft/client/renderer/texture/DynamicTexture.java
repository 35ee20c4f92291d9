// Stand-in for Minecraft's DynamicTexture: only what the mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture made from pixels held in memory. */
public class DynamicTexture extends AbstractTexture {
    private NativeImage image;

    public DynamicTexture(NativeImage image) {
        this.image = image;
        m_117963_();
    }

    public NativeImage image() { return image; }

    @Override
    public void close() {
        if (image != null) image.close();
        image = null;
        super.close();
    }
}
