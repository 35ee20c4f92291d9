// Stand-in for Minecraft's CubeListBuilder: only what the mod calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

/** Collects boxes; each box takes the texture offset set before it. */
public class CubeListBuilder {
    /** A box in pixels with its texture offset. */
    public record Box(float x, float y, float z, float w, float h, float d, int u, int v) {
    }

    private final List<Box> boxes = new ArrayList<>();
    private int u, v;

    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); }

    public CubeListBuilder m_171514_(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder m_171481_(float x, float y, float z, float w, float h, float d) {
        boxes.add(new Box(x, y, z, w, h, d, u, v));
        return this;
    }

    public List<Box> boxes() { return boxes; }
}
