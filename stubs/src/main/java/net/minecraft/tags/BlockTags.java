// Stand-in for Minecraft's BlockTags: only what the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /** Soft ground: dirt-like blocks. */
    public static final TagKey<Block> f_144274_ = create("dirt");
    /** Soft ground: sand-like blocks. */
    public static final TagKey<Block> f_13029_ = create("sand");
    /** Foliage a site may not stand on. */
    public static final TagKey<Block> f_13035_ = create("leaves");
    /** Tree trunks. */
    public static final TagKey<Block> f_13106_ = create("logs");
    /** Burning blocks. */
    public static final TagKey<Block> f_13076_ = create("fire");
    /** Blocks a pickaxe digs. */
    public static final TagKey<Block> f_144282_ = create("mineable/pickaxe");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", name));
    }
}
