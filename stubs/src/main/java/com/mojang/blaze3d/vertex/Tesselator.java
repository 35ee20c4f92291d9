// Stand-in for Minecraft's Tesselator: only what the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Owns one builder; ending a batch moves its vertices to the drawn list. */
public class Tesselator {
    private final BufferBuilder builder;
    private final List<List<BufferBuilder.Vertex>> drawn = new ArrayList<>();

    public Tesselator(int capacity) {
        this.builder = new BufferBuilder(capacity);
    }

    public Tesselator() {
        this(0x200000);
    }

    public BufferBuilder builder() { return builder; }

    /** Each finished batch, in draw order. */
    public List<List<BufferBuilder.Vertex>> drawn() { return drawn; }

    public void m_85914_() {
        drawn.add(builder.finish());
    }
}
