// Stand-in for Forge's IClientItemExtensions: only what the mod calls.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

/** Client-side hooks an item hands over through Item.initializeClient. */
public interface IClientItemExtensions {
    /** The renderer for an item drawn by code; null when the item has none. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return null;
    }
}
