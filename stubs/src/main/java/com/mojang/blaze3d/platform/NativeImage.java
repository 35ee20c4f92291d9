// Stand-in for Minecraft's NativeImage: only what the mod calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.IntUnaryOperator;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import com.mojang.blaze3d.systems.RenderSystem;

/** A plain int pixel array, each pixel packed as alpha, blue, green, red from the high byte down. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int m_84982_() { return width; }

    public int m_85084_() { return height; }

    /** The pixel at a place, packed alpha, blue, green, red. */
    public int m_84985_(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("pixel " + x + "," + y + " outside " + width + "x" + height);
        return pixels[y * width + x];
    }

    public int[] pixels() { return pixels; }

    /** Reads a PNG (or any image the JDK reads) into a new image. */
    public static NativeImage m_85058_(InputStream stream) throws IOException {
        BufferedImage read = ImageIO.read(stream);
        if (read == null) throw new IOException("not an image");
        NativeImage image = new NativeImage(read.getWidth(), read.getHeight(), false);
        for (int y = 0; y < image.height; y++)
            for (int x = 0; x < image.width; x++) {
                int argb = read.getRGB(x, y);
                image.pixels[y * image.width + x] = (argb & 0xFF00FF00) | (argb & 0xFF) << 16 | (argb >> 16 & 0xFF);
            }
        return image;
    }

    public void m_284481_(IntUnaryOperator function) {
        for (int i = 0; i < pixels.length; i++) pixels[i] = function.applyAsInt(pixels[i]);
    }

    /** Copies the pixels of the texture bound on the active unit (no GL here: a dynamic texture's image). */
    public void m_85045_(int level, boolean opaque) {
        AbstractTexture bound = AbstractTexture.byId(RenderSystem.boundTexture());
        if (bound instanceof DynamicTexture dynamic && dynamic.image() != null) {
            NativeImage source = dynamic.image();
            for (int y = 0; y < Math.min(height, source.height); y++)
                for (int x = 0; x < Math.min(width, source.width); x++) {
                    int p = source.pixels[y * source.width + x];
                    pixels[y * width + x] = opaque ? p | 0xFF000000 : p;
                }
        }
    }

    @Override
    public void close() {
    }
}
