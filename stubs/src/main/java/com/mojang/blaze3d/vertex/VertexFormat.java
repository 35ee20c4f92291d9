// Stand-in for Minecraft's VertexFormat: only what the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.List;

/** A named list of vertex elements; formats compare by identity, as the shared constants do. */
public class VertexFormat {
    public enum Mode {
        LINES, TRIANGLES, QUADS;
    }

    private final String name;
    private final List<String> elements;

    public VertexFormat(String name, List<String> elements) {
        this.name = name;
        this.elements = List.copyOf(elements);
    }

    public List<String> elements() { return elements; }

    @Override
    public String toString() { return name + elements; }
}
