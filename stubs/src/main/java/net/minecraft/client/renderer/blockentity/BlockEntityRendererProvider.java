// Stand-in for Minecraft's BlockEntityRendererProvider: only what the mod calls.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What a block entity renderer is built from. */
    public static class Context {
        private final BlockEntityRenderDispatcher dispatcher;
        private final EntityModelSet models;
        private final Font font;

        /**
         * Minecraft's context also carries the block, item and entity renderers, while this stub
         * keeps three things.
         */
        public Context(BlockEntityRenderDispatcher dispatcher, EntityModelSet models, Font font) {
            this.dispatcher = dispatcher;
            this.models = models;
            this.font = font;
        }

        public BlockEntityRenderDispatcher dispatcher() { return dispatcher; }

        public EntityModelSet models() { return models; }

        public Font font() { return font; }
    }
}
