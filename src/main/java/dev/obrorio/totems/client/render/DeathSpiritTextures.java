/*
 * Makes recolored copies of model textures. get reads the image, runs color over its pixels and
 * registers it as a new dynamic texture, caching original to copy so each texture is built once.
 * wrap sends matching buffer requests to a render type on the recolored copy. clear releases the
 * registered copies and empties the cache; next is not reset, so later names never repeat earlier
 * ones.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

/** Caches recolored copies of model textures for the spirit look. */
public final class DeathSpiritTextures {
    /**
     * Maps each original location to its recolored copy, or to itself when reading it failed.
     */
    private static final Map<ResourceLocation, ResourceLocation> CACHE = new HashMap<>();
    private static int next;

    /** Shifts pixel colors toward a smoky blue without blackening the shading. */
    public static int color(int p) {
        // Red is read from the low byte and blue from bits 16 to 23; the alpha byte is kept as is.
        // Example: r=100 becomes 100*.82+23=105, and b=0 becomes 34, so dark pixels gain blue.
        int r = p & 255, g = (p >>> 8) & 255, b = (p >>> 16) & 255;
        r = Math.min(255, (int) (r * .82 + 23)); g = Math.min(255, (int) (g * .76 + 8)); b = Math.min(255, (int) (b * .82 + 34));
        return (p & 0xff000000) | (b << 16) | (g << 8) | r;
    }

    public static ResourceLocation get(ResourceLocation original) {
        return CACHE.computeIfAbsent(original, key -> {
            Minecraft mc = Minecraft.m_91087_();
            try (InputStream stream = mc.m_91098_().m_215595_(key)) {
                NativeImage image = NativeImage.m_85058_(stream);
                image.m_284481_(DeathSpiritTextures::color);
                // next rises with each copy, so every copy gets a distinct name.
                ResourceLocation loc = new ResourceLocation("zambesitotems", "death/spirit_" + next++);
                mc.m_91097_().m_118495_(loc, new DynamicTexture(image));
                return loc;
            } catch (IOException ignored) {
                // On a read failure the original itself is cached, so it isn't retried and drawing
                // falls back to the unchanged texture.
                return original;
            }
        });
    }

    public static MultiBufferSource wrap(MultiBufferSource source) {
        return type -> {
            // Only render types that implement RealmCompositeView and have a non-null realm
            // texture are redirected; all others pass through.
            if (type.m_110508_() == DefaultVertexFormat.f_85812_ && type instanceof RealmCompositeView view && view.realmTexture() != null)
                return source.m_6299_(RenderType.m_110458_(get(view.realmTexture())));
            return source.m_6299_(type);
        };
    }

    public static void clear() {
        TextureManager textures = Minecraft.m_91087_().m_91097_();
        CACHE.forEach((layer, texture) -> {
            // Entries that map to themselves are failed loads holding the original texture, which
            // this class didn't register, so only real copies are released.
            if (!layer.equals(texture)) textures.m_118513_(texture);
        });
        CACHE.clear();
    }

    private DeathSpiritTextures() {}
}
