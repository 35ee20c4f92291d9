// Stand-in for Minecraft's DimensionType: only what the mod calls.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class DimensionType {
    /**
     * Where a dimension keeps its files inside the world folder: the overworld in the folder
     * itself, any other in dimensions/NAMESPACE/PATH.
     */
    public static Path m_196975_(ResourceKey<Level> dimension, Path worldFolder) {
        if (dimension.equals(Level.f_46428_)) return worldFolder;
        ResourceLocation id = dimension.m_135782_();
        return worldFolder.resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_());
    }

    private DimensionType() {}
}
