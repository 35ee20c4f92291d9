// Stand-in for Minecraft's ModelLayerLocation: only what the mod calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** A model (by location) and one of its layers, e.g. "main". */
public final class ModelLayerLocation {
    private final ResourceLocation model;
    private final String layer;

    public ModelLayerLocation(ResourceLocation model, String layer) {
        this.model = model;
        this.layer = layer;
    }

    public ResourceLocation model() { return model; }

    public String layer() { return layer; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModelLayerLocation l && l.model.equals(model) && l.layer.equals(layer);
    }

    @Override
    public int hashCode() { return model.hashCode() * 31 + layer.hashCode(); }

    @Override
    public String toString() { return model + "#" + layer; }
}
