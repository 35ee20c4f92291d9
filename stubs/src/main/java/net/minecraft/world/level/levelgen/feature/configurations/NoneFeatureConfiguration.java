// Stand-in for Minecraft's NoneFeatureConfiguration: only what the mod calls.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

/** The configuration of a feature that takes none. */
public class NoneFeatureConfiguration implements FeatureConfiguration {
    public static final NoneFeatureConfiguration INSTANCE = new NoneFeatureConfiguration();
    /** Reads any JSON as the one instance and writes an empty object. */
    public static final Codec<NoneFeatureConfiguration> f_67815_ = Codec.of(json -> INSTANCE, config -> new JsonObject());
}
