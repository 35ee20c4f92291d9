// Stand-in for Minecraft's BlockEntityRenderDispatcher: only what the mod calls.
package net.minecraft.client.renderer.blockentity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntityType;

/** Block entity renderers by type, filled by the host from the registered providers. */
public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new LinkedHashMap<>();

    public Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers() { return renderers; }
}
