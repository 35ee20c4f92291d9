/*
 * Keeps the latest render matrix seen for each entity so posed model matrices can be expressed
 * relative to it. Event handlers and capture fill the two maps, and palmModelSpace and base read
 * them back with fallbacks.
 */
package dev.obrorio.totems.client.render;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Records per-entity base render matrices used to map posed armour into model space. */
@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class ArmorRenderSpace {
    /**
     * Weak keys let an entry vanish once its entity is no longer referenced elsewhere. The stored
     * matrices are copies, so later pose stack changes do not alter them.
     */
    private static final Map<LivingEntity, Matrix4f> BASE = new WeakHashMap<>();
    private static final Map<LivingEntity, Matrix4f> PALM_BASE = new WeakHashMap<>();

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void beforePlayer(RenderPlayerEvent.Pre event) {
        // Only real player rendering establishes the palm body frame; totem previews are skipped.
        if (!TotemPreviewContext.active())
            PALM_BASE.put(event.getEntity(), new Matrix4f(event.getPoseStack().m_85850_().m_252922_()));
    }

    public static Matrix4f palmModelSpace(LivingEntity entity, Matrix4f posedModel) {
        // The lookup order is PALM_BASE, then BASE, then posedModel itself.
        return SpiritHandProjection.modelSpace(
                PALM_BASE.getOrDefault(entity, BASE.getOrDefault(entity, posedModel)), posedModel);
    }

    @SubscribeEvent
    public static void before(RenderLivingEvent.Pre<?, ?> event) {
        if (event.getEntity() instanceof AbstractClientPlayer) {
            BASE.put(event.getEntity(), new Matrix4f(event.getPoseStack().m_85850_().m_252922_()));
        }
    }

    public static void capture(LivingEntity entity, Matrix4f pose) {
        BASE.put(entity, new Matrix4f(pose));
    }

    public static Matrix4f base(LivingEntity entity, Matrix4f fallback) {
        // Returns a copy so callers can change it without altering the stored entry.
        return new Matrix4f(BASE.getOrDefault(entity, fallback));
    }
}
