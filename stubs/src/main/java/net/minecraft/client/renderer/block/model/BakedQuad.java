// Stand-in for Minecraft's BakedQuad: only what the mod calls.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/**
 * Four vertices packed as ints, eight per vertex: x, y, z (float bits, 0..1 block space),
 * colour, u, v (float bits), light, normal.
 */
public class BakedQuad {
    private final int[] vertices;
    private final int tintIndex;
    private final Direction direction;
    private final TextureAtlasSprite sprite;
    private final boolean shade;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
        this.vertices = vertices;
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
        this.shade = shade;
    }

    public int[] m_111303_() { return vertices; }

    public boolean m_111304_() { return tintIndex != -1; }

    public int m_111305_() { return tintIndex; }

    public TextureAtlasSprite m_173410_() { return sprite; }

    public Direction direction() { return direction; }

    public boolean shade() { return shade; }
}
