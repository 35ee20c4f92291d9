// Stand-in for Minecraft's EntityRendererProvider: only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is built from. */
    public static class Context {
        private final EntityRenderDispatcher dispatcher;
        private final EntityModelSet models;
        private final Font font;

        /**
         * Minecraft's context also carries the item, block and in-hand renderers and the resource
         * manager, while this stub keeps three things.
         */
        public Context(EntityRenderDispatcher dispatcher, EntityModelSet models, Font font) {
            this.dispatcher = dispatcher;
            this.models = models;
            this.font = font;
        }

        public EntityRenderDispatcher dispatcher() { return dispatcher; }

        public EntityModelSet models() { return models; }

        public Font font() { return font; }

        public ModelPart m_174023_(ModelLayerLocation layer) {
            return models.bake(layer);
        }
    }
}
