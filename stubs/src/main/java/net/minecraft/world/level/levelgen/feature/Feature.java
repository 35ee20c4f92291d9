// Stand-in for Minecraft's Feature: only what the mod calls.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** Something placed into a level during generation, with its configuration's codec. */
public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> codec;

    public Feature(Codec<FC> codec) { this.codec = codec; }

    public Codec<FC> codec() { return codec; }

    /** Places the feature; false when it refused. */
    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);
}
