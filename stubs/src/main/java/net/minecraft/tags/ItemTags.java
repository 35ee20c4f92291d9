// Stand-in for Minecraft's ItemTags: only what the mod calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private static final ResourceKey<Registry<Item>> ITEM = ResourceKey.registry(new ResourceLocation("minecraft", "item"));
    /** Fish items (what fishing counts as fish). */
    public static final TagKey<Item> f_13156_ = TagKey.m_203882_(ITEM, new ResourceLocation("minecraft", "fishes"));

    private ItemTags() {
    }
}
