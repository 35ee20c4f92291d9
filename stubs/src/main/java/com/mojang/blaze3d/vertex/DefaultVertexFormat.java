// Stand-in for Minecraft's DefaultVertexFormat: only what the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class DefaultVertexFormat {
    /** Block vertices: position, colour, uv, light, normal. */
    public static final VertexFormat f_85811_ = new VertexFormat("block", List.of("position", "color", "uv0", "uv2", "normal"));
    /** Entity vertices: position, colour, uv, overlay, light, normal. */
    public static final VertexFormat f_85812_ = new VertexFormat("new_entity", List.of("position", "color", "uv0", "uv1", "uv2", "normal"));
    /** Particle vertices: position, uv, colour, light. */
    public static final VertexFormat f_85813_ = new VertexFormat("particle", List.of("position", "uv0", "color", "uv2"));
    /** Position and uv, as glint passes use. */
    public static final VertexFormat f_85817_ = new VertexFormat("position_tex", List.of("position", "uv0"));
}
