// Stand-in for Minecraft's TextureManager: only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Textures by location; the two atlases are there from the start. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new LinkedHashMap<>();

    /** A texture known only by its location (its pixels stay in the resource). */
    private static final class Simple extends AbstractTexture {
        final ResourceLocation location;

        Simple(ResourceLocation location) { this.location = location; }
    }

    public TextureManager() {
        m_118495_(TextureAtlas.f_118259_, new TextureAtlas(TextureAtlas.f_118259_));
        m_118495_(TextureAtlas.f_118260_, new TextureAtlas(TextureAtlas.f_118260_));
    }

    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        texture.m_117963_();
        AbstractTexture old = textures.put(location, texture);
        if (old != null && old != texture) old.close();
    }

    /** The texture at a location, registering a plain one on first use. */
    public AbstractTexture m_118506_(ResourceLocation location) {
        return textures.computeIfAbsent(location, key -> {
            Simple texture = new Simple(key);
            texture.m_117963_();
            return texture;
        });
    }

    public void m_118513_(ResourceLocation location) {
        AbstractTexture texture = textures.remove(location);
        if (texture != null) texture.close();
    }

    public Map<ResourceLocation, AbstractTexture> textures() { return textures; }

    public TextureAtlas atlas(ResourceLocation location) {
        return (TextureAtlas) textures.computeIfAbsent(location, TextureAtlas::new);
    }
}
