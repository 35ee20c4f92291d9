// Stand-in for Minecraft's TextureAtlas: only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** An atlas that lays each sprite asked for into the next free 16x16 cell of a 1024x1024 sheet. */
public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation f_118259_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
    public static final ResourceLocation f_118260_ = new ResourceLocation("minecraft", "textures/atlas/particles.png");

    private static final int SIZE = 1024, CELL = 16, PER_ROW = SIZE / CELL;
    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() { return location; }

    public TextureAtlasSprite sprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, key -> {
            int index = sprites.size();
            float u0 = (index % PER_ROW) * CELL / (float) SIZE, v0 = (index / PER_ROW) * CELL / (float) SIZE;
            return new TextureAtlasSprite(location, key, u0, u0 + CELL / (float) SIZE, v0, v0 + CELL / (float) SIZE);
        });
    }

    public Map<ResourceLocation, TextureAtlasSprite> sprites() { return sprites; }
}
