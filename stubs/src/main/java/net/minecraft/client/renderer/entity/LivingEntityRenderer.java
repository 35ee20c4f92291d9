// Stand-in for Minecraft's LivingEntityRenderer: only what the mod calls.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    public List<RenderLayer<T, M>> layers() { return f_115291_; }

    @Override
    public M m_7200_() { return f_115290_; }

    /** Turns the model to the body's yaw. */
    protected void m_7523_(T entity, PoseStack pose, float ageInTicks, float bodyYRot, float partialTick) {
        pose.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180F - bodyYRot)));
    }

    /** Extra scaling before the model is drawn; none by default. */
    protected void m_7546_(T entity, PoseStack pose, float partialTick) {
    }

    /**
     * Turns to the given yaw, flips into model space (y down, 1.501 blocks up to the feet), poses
     * the model, draws it with the entity texture and then each layer.
     */
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, pose, buffers, light))) return;
        pose.m_85836_();
        float age = entity.f_19797_ + partialTick;
        // The given yaw is used as the body yaw. Minecraft interpolates the body rotation and adds
        // death and sleeping turns.
        m_7523_(entity, pose, age, entityYaw, partialTick);
        pose.m_85841_(-1F, -1F, 1F);
        m_7546_(entity, pose, partialTick);
        pose.m_85837_(0D, -1.501D, 0D);
        f_115290_.m_6839_(entity, 0F, 0F, partialTick);
        // Limb swing, head yaw and pitch are always zero here, while Minecraft derives them from
        // the entity.
        f_115290_.m_6973_(entity, 0F, 0F, age, 0F, 0F);
        // The overlay is always none and the colour always full. Minecraft flashes hurt entities
        // red and can draw invisible ones translucent.
        f_115290_.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(m_5478_(entity))), light, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
        for (RenderLayer<T, M> layer : f_115291_)
            layer.m_6494_(pose, buffers, light, entity, 0F, 0F, partialTick, age, 0F, 0F);
        drawCurios(entity, pose, buffers, light, partialTick, age);
        pose.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, light);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, pose, buffers, light));
    }

    /** The worn-curio layer Curios adds: each worn stack through its registered curio renderer, in model space. */
    private void drawCurios(T entity, PoseStack pose, MultiBufferSource buffers, int light, float partialTick, float age) {
        CuriosApi.getCuriosInventory(entity).ifPresent(inventory -> inventory.getCurios().forEach((id, handler) -> {
            for (int i = 0; i < handler.getStacks().getSlots(); i++) {
                ItemStack stack = handler.getStacks().getStackInSlot(i);
                if (stack.m_41619_()) continue;
                SlotContext slot = new SlotContext(id, entity, i, false, true);
                CuriosRendererRegistry.getRenderer(stack.m_41720_()).ifPresent(renderer -> {
                    pose.m_85836_();
                    renderer.render(stack, slot, pose, this, buffers, light, 0F, 0F, partialTick, age, 0F, 0F);
                    pose.m_85849_();
                });
            }
        }));
    }
}
