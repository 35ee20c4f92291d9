// Stand-in for Minecraft's EntityRenderDispatcher: only what the mod calls.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Renderers by entity type, and player renderers by skin model name ("default", "slim"). */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    private final Map<String, EntityRenderer<? extends AbstractClientPlayer>> playerRenderers = new LinkedHashMap<>();
    private final Quaternionf cameraOrientation = new Quaternionf();
    private Camera camera;
    private final java.util.List<String> nameTags = new java.util.ArrayList<>();

    public Map<EntityType<?>, EntityRenderer<?>> renderers() { return renderers; }

    public Map<String, EntityRenderer<? extends AbstractClientPlayer>> playerRenderers() { return playerRenderers; }

    /** Takes the frame's camera; its rotation turns camera-facing quads. */
    public void prepare(Camera camera) {
        this.camera = camera;
        this.cameraOrientation.set(camera.m_253121_());
    }

    public Camera camera() { return camera; }

    /** The name tags drawn since the frame began (the host clears them each frame). */
    public java.util.List<String> nameTags() { return nameTags; }

    public Quaternionf m_253208_() { return cameraOrientation; }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<?> renderer = playerRenderers.get(player.m_108564_());
            return (EntityRenderer<? super T>) (renderer != null ? renderer : playerRenderers.get("default"));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** Draws an entity at a camera-relative position, shifted by its renderer's offset. */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
                                             PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        Vec3 offset = renderer.m_7860_(entity, partialTick);
        pose.m_85836_();
        pose.m_85837_(x + offset.f_82479_, y + offset.f_82480_, z + offset.f_82481_);
        renderer.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        pose.m_85849_();
    }

    public <E extends Entity> int m_114394_(E entity, float partialTick) {
        return LevelRenderer.m_109541_(entity.m_9236_(), entity.m_20183_());
    }
}
