// Stand-in for Minecraft's EntityRenderer: only what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher dispatcher;
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.dispatcher = context.dispatcher();
    }

    public float shadowRadius() { return f_114477_; }

    public abstract ResourceLocation m_5478_(T entity);

    /** Draws the entity; the base draws nothing of its own. */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
    }

    /** Where the model sits relative to the entity position; none by default. */
    public Vec3 m_7860_(T entity, float partialTick) {
        return Vec3.f_82478_;
    }
}
