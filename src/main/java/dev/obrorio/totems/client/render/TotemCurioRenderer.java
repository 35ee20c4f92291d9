/*
 * Curios renderer that draws a totem necklace on a humanoid wearer. It anchors to the body part of
 * the parent model and widens the fit over chest armor. It then applies a per-type offset and
 * rotation and hands TotemGeometry a model path built from the type and the active state. Every
 * pose transform sits between the calls that open and close the method's work on the pose stack.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Locale;

import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

public class TotemCurioRenderer implements ICurioRenderer {

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(
            ItemStack stack, SlotContext slotContext, PoseStack poseStack,
            RenderLayerParent<T, M> parent, MultiBufferSource buffers,
            int packedLight, float limbSwing, float limbSwingAmount,
            float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {

        // Stacks that are not totems, and parents without a humanoid model, draw nothing.
        if (!(stack.m_41720_() instanceof TotemItem item)) return;
        if (!(parent.m_7200_() instanceof HumanoidModel<?> humanoid)) return;

        poseStack.m_85836_();
        humanoid.f_102810_.m_104299_(poseStack);

        boolean stone = item.type == TotemType.EARTH;
        // DEATH skips this widening because the armor flag is passed to DeathNecklaceFit instead.
        // On the third axis EARTH scales by 1.4, deeper than the 1.3 used for the other types.
        if (item.type != TotemType.DEATH && slotContext.entity().m_6844_(EquipmentSlot.CHEST)
                .m_41720_() instanceof ArmorItem) {
            // Widen the fit over chest armor.
            poseStack.m_85841_(1.15F, 1.0F, stone ? 1.4F : 1.3F);
        }

        if (stone) {
            EarthNecklaceFit.apply(poseStack);
        } else if (item.type == TotemType.AIR) {
            poseStack.m_85837_(0.465625, 0.225, -0.496875);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
        } else if (item.type == TotemType.FIRE) {
            poseStack.m_85837_(0.470625, 0.328125, -0.518750);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
        } else if (item.type == TotemType.DEATH) {
            DeathNecklaceFit.apply(poseStack,
                    slotContext.entity().m_6844_(EquipmentSlot.CHEST).m_41720_()
                            instanceof ArmorItem);
        } else if (item.type == TotemType.WATER) {
            poseStack.m_85837_(0.469375, 0.222500, -0.490625);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
        } else {
            // Only SPIRIT reaches this branch, since the other five types are handled above, and
            // it is also scaled down to about 0.3.
            poseStack.m_85837_(0.166875, 0.256250, -0.309375);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
            poseStack.m_85841_(0.3F, 0.3F, 0.31F);
        }

        // The model path is the lowercase type name, with _active appended when the stack is
        // active, so an active FIRE totem gives fire_active.
        String path = item.type.name().toLowerCase(Locale.ROOT) + (TotemItem.active(stack) ? "_active" : "");
        TotemGeometry.render(path, poseStack, buffers, packedLight);
        poseStack.m_85849_();
    }
}
