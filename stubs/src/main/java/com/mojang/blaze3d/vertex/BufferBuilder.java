// Stand-in for Minecraft's BufferBuilder: only what the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Records the vertices written to it, so a run can print what was drawn. */
public class BufferBuilder implements VertexConsumer {
    /** One finished vertex: position, colour (0..255), uv, overlay, light and normal. */
    public record Vertex(double x, double y, double z, int r, int g, int b, int a, float u, float v,
                         int overlayU, int overlayV, int lightU, int lightV, float nx, float ny, float nz) {
        @Override
        public String toString() {
            return String.format(java.util.Locale.ROOT, "(%.3f %.3f %.3f) rgba=%d,%d,%d,%d uv=%.4f,%.4f light=%d,%d",
                    x, y, z, r, g, b, a, u, v, lightU, lightV);
        }
    }

    private final int capacity;
    private final List<Vertex> vertices = new ArrayList<>();
    private VertexFormat.Mode mode = VertexFormat.Mode.QUADS;
    private VertexFormat format;
    private boolean building;
    private double x, y, z;
    private int r = 255, g = 255, b = 255, a = 255;
    private float u, v, nx, ny, nz;
    private int overlayU, overlayV, lightU, lightV;
    private int[] defaultColor;

    public BufferBuilder(int capacity) {
        this.capacity = capacity;
    }

    public int capacity() { return capacity; }

    /** Starts a batch of the given mode and format, dropping anything not yet drawn. */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        // A second begin while building silently drops the earlier vertices, where Minecraft's
        // builder throws "Already building!".
        this.mode = mode;
        this.format = format;
        this.building = true;
        vertices.clear();
    }

    public boolean building() { return building; }

    public VertexFormat.Mode mode() { return mode; }

    public VertexFormat format() { return format; }

    public List<Vertex> vertices() { return vertices; }

    /** Hands over the finished vertices and leaves the builder empty and idle. */
    public List<Vertex> finish() {
        List<Vertex> out = List.copyOf(vertices);
        vertices.clear();
        building = false;
        return out;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        // While a default colour is set, the given colour is silently dropped, where Minecraft's
        // builder throws IllegalStateException.
        if (defaultColor != null) return this;
        this.r = r; this.g = g; this.b = b; this.a = a;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u; this.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        this.overlayU = u; this.overlayV = v;
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        this.lightU = u; this.lightV = v;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        this.nx = x; this.ny = y; this.nz = z;
        return this;
    }

    @Override
    public void m_5752_() {
        int[] c = defaultColor;
        vertices.add(c == null
                ? new Vertex(x, y, z, r, g, b, a, u, v, overlayU, overlayV, lightU, lightV, nx, ny, nz)
                : new Vertex(x, y, z, c[0], c[1], c[2], c[3], u, v, overlayU, overlayV, lightU, lightV, nx, ny, nz));
        building = true;
    }

    @Override
    public void m_7404_(int r, int g, int b, int a) {
        defaultColor = new int[]{r, g, b, a};
    }

    @Override
    public void m_141991_() {
        defaultColor = null;
    }
}
