// Stand-in for Minecraft's ShaderInstance: only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** A named shader program record: no GL here, so nothing is compiled. */
public class ShaderInstance implements AutoCloseable {
    private final ResourceManager resources;
    private final ResourceLocation name;
    private final VertexFormat format;

    public ShaderInstance(ResourceManager resources, ResourceLocation name, VertexFormat format) {
        this.resources = resources;
        this.name = name;
        this.format = format;
    }

    public ResourceLocation name() { return name; }

    public VertexFormat format() { return format; }

    @Override
    public void close() {
    }

    @Override
    public String toString() { return "shader[" + name + "]"; }
}
