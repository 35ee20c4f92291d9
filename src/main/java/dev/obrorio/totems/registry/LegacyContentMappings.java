/*
 * Handles ids in the zambesitotems namespace that a world still references but that are no longer
 * registered. Blocks and items that LegacyContentPolicy marks for discard are remapped to a
 * vanilla constant; every other missing entry is left untouched for the default handling.
 */
package dev.obrorio.totems.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class LegacyContentMappings {
    @SubscribeEvent
    public static void missingMappings(MissingMappingsEvent event) {
        for (MissingMappingsEvent.Mapping<Block> mapping : event.getMappings(ForgeRegistries.Keys.BLOCKS, "zambesitotems")) {
            ResourceLocation key = mapping.getKey();
            // Namespace and path are passed separately, and the policy checks the namespace again
            // even though the mappings are already filtered by it.
            if (LegacyContentPolicy.discardBlock(key.m_135827_(), key.m_135815_())) {
                mapping.remap(Blocks.f_50016_);
            }
        }

        for (MissingMappingsEvent.Mapping<Item> mapping : event.getMappings(ForgeRegistries.Keys.ITEMS, "zambesitotems")) {
            ResourceLocation key = mapping.getKey();
            if (LegacyContentPolicy.discardItem(key.m_135827_(), key.m_135815_())) {
                mapping.remap(Items.f_41852_);
            }
        }
    }

    /**
     * Holds only a static handler, so it is not instantiated.
     */
    private LegacyContentMappings() {
    }
}
