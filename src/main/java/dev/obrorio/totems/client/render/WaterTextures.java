/*
 * Makes and caches recoloured copies of textures. get reads the source pixels from its resource
 * or, failing that, from the GPU texture, passes every pixel through color, and registers the
 * result as a new DynamicTexture under a fresh name keyed by the source location. A cached copy is
 * reused only while the source's texture id is unchanged, and a replacement releases the old copy.
 * clear releases all copies.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public final class WaterTextures {
    /**
     * originalId is the GPU id the copy was made from, so a source that gets a new id is detected
     * and copied again.
     */
    private record Snapshot(int originalId, ResourceLocation texture) {}

    private static final Map<ResourceLocation, Snapshot> CACHE = new HashMap<>();
    /**
     * Counter for unique snapshot names; clear does not reset it, so names are never reused.
     */
    private static long next;

    public static ResourceLocation get(ResourceLocation original) {
        Minecraft minecraft = Minecraft.m_91087_();
        AbstractTexture texture = minecraft.m_91097_().m_118506_(original);
        int id = texture.m_117963_();
        Snapshot cached = CACHE.get(original);
        if (cached != null && cached.originalId() == id) return cached.texture();
        // The active unit and the unit-0 binding are saved so the finally block restores them,
        // even on the early return.
        int active = GlStateManager._getInteger(GL13.GL_ACTIVE_TEXTURE);
        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        int bound = GlStateManager._getInteger(GL11.GL_TEXTURE_BINDING_2D);
        try {
            NativeImage pixels = null;
            Optional<Resource> resource = minecraft.m_91098_().m_213713_(original);
            if (resource.isPresent()) {
                // An IOException is swallowed and leaves pixels null, which falls through to the
                // GPU read.
                try (InputStream stream = resource.get().m_215507_()) {
                    pixels = NativeImage.m_85058_(stream);
                } catch (IOException ignored) {}
            }
            // Without a readable resource, copy the pixels back from the GPU texture.
            if (pixels == null) {
                RenderSystem.bindTexture(id);
                int width = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
                int height = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
                // A zero-sized texture returns the untouched source location, and nothing is
                // cached.
                if (width <= 0 || height <= 0) return original;
                pixels = new NativeImage(width, height, false);
                pixels.m_85045_(0, false);
            }
            pixels.m_284481_(WaterTextures::color);
            ResourceLocation location = new ResourceLocation("zambesitotems", "water/snapshot_" + next++);
            // The new copy is registered before the stale one is released, and then the cache
            // entry is replaced.
            minecraft.m_91097_().m_118495_(location, new DynamicTexture(pixels));
            if (cached != null) minecraft.m_91097_().m_118513_(cached.texture());
            CACHE.put(original, new Snapshot(id, location));
            return location;
        } finally {
            RenderSystem.bindTexture(bound);
            RenderSystem.activeTexture(active);
        }
    }

    /**
     * Scales each channel toward a blue water tone without moving it: red is the low byte and blue
     * is byte 16. Alpha is cut to 60%, and each colour gets a floor plus a share of itself. For
     * example, 0xFFFFFFFF becomes alpha 153, blue 155+89=244, green 85+127=212 and red 12+63=75,
     * which is 0x99F4D44B.
     */
    public static int color(int rgba) {
        int a = rgba >>> 24;
        int r = rgba & 0xFF;
        int g = (rgba >>> 8) & 0xFF;
        int b = (rgba >>> 16) & 0xFF;
        return ((int) (a * 0.6)) << 24
                | Math.min(255, 155 + (int) (b * 0.35)) << 16
                | Math.min(255, 85 + (int) (g * 0.5)) << 8
                | Math.min(255, 12 + (int) (r * 0.25));
    }

    public static void clear() {
        TextureManager textures = Minecraft.m_91087_().m_91097_();
        // Each copy is released from the texture manager before the map is emptied.
        for (Snapshot snapshot : CACHE.values()) textures.m_118513_(snapshot.texture());
        CACHE.clear();
    }

    private WaterTextures() {}
}
