// Stand-in for Forge's TierSortingRegistry: only what the mod calls.
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Whether a tool tier is high enough to get a block's drops. */
public class TierSortingRegistry {
    private static final TagKey<Block> NEEDS_STONE = needs("needs_stone_tool");
    private static final TagKey<Block> NEEDS_IRON = needs("needs_iron_tool");
    private static final TagKey<Block> NEEDS_DIAMOND = needs("needs_diamond_tool");

    private static TagKey<Block> needs(String name) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", name));
    }

    /** A block tagged as needing a stone (1), iron (2) or diamond (3) tool needs a tier of that level or more. */
    public static boolean isCorrectTierForDrops(Tier tier, BlockState state) {
        int needed = state.m_204336_(NEEDS_DIAMOND) ? 3 : state.m_204336_(NEEDS_IRON) ? 2 : state.m_204336_(NEEDS_STONE) ? 1 : 0;
        return tier.m_6604_() >= needed;
    }

    private TierSortingRegistry() {}
}
