// Stand-in for Minecraft's EntityRenderer: only what the mod calls.
package net.minecraft.client.renderer.entity;

import java.util.Locale;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

import org.joml.Vector4f;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher dispatcher;
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.dispatcher = context.dispatcher();
    }

    public float shadowRadius() { return f_114477_; }

    public abstract ResourceLocation m_5478_(T entity);

    /**
     * Draws the entity; the base draws only the name tag, when the name-tag listeners allow it or,
     * left to the rule, when the entity shows its name.
     */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        RenderNameTagEvent event = new RenderNameTagEvent(entity, entity.m_7755_());
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() == Event.Result.ALLOW || event.getResult() == Event.Result.DEFAULT && showsName(entity))
            drawNameTag(entity, event.getContent(), pose);
    }

    /** The rule: an entity with a name given to it, or a player other than the local one. */
    protected boolean showsName(T entity) {
        if (entity instanceof Player player) return !player.m_7578_();
        return entity.m_7755_() instanceof MutableComponent name && name.key() == null;
    }

    /** Half a block above the head, in the frame's view space; the dispatcher keeps it for the frame's record. */
    protected void drawNameTag(T entity, Component name, PoseStack pose) {
        Vector4f at = pose.m_85850_().m_252922_().transform(new Vector4f(0F, entity.m_20206_() + 0.5F, 0F, 1F));
        dispatcher.nameTags().add(String.format(Locale.ROOT, "name tag \"%s\" over %s at view %.2f %.2f %.2f",
                name.getString(), entity.m_6095_() == null ? entity.getClass().getSimpleName() : entity.m_6095_(), at.x(), at.y(), at.z()));
    }

    /** Where the model sits relative to the entity position; none by default. */
    public Vec3 m_7860_(T entity, float partialTick) {
        return Vec3.f_82478_;
    }
}
