/*
 * Draws the stone guardian entity with a ZombieModel and one fixed guardian texture.
 */
package dev.obrorio.totems.client.render;

import dev.obrorio.totems.entity.StoneGuardianEntity;

import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the stone guardian with the vanilla zombie model and the mod's guardian texture.
 */
public class StoneGuardianRenderer
        extends MobRenderer<StoneGuardianEntity, ZombieModel<StoneGuardianEntity>> {

    /**
     * One instance is shared by every guardian, since the texture lookup below ignores the entity
     * it is given.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("zambesitotems", "textures/entity/guardian.png");

    public StoneGuardianRenderer(EntityRendererProvider.Context ctx) {
        // The model is built from the layer fetched through the renderer context, and 0.6f is the
        // shadow radius that MobRenderer takes.
        super(ctx, new ZombieModel<>(ctx.m_174023_(ModelLayers.f_171223_)), 0.6f);
    }

    @Override
    public ResourceLocation m_5478_(StoneGuardianEntity entity) {
        return TEXTURE;
    }
}
