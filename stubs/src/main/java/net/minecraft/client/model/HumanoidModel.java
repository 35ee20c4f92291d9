// Stand-in for Minecraft's HumanoidModel: only what the mod calls.
package net.minecraft.client.model;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;
    private final Map<ModelPart, float[]> rest = new IdentityHashMap<>();

    public HumanoidModel(ModelPart root) {
        f_102808_ = root.m_171324_("head");
        f_102809_ = root.m_171324_("hat");
        f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm");
        f_102812_ = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg");
        f_102814_ = root.m_171324_("left_leg");
        rememberRest(f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_);
    }

    /** Keeps the baked pivots, which each posing starts from. */
    protected void rememberRest(ModelPart... parts) {
        for (ModelPart p : parts) rest.put(p, new float[]{p.f_104200_, p.f_104201_, p.f_104202_});
    }

    public List<ModelPart> parts() {
        return List.of(f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_);
    }

    /**
     * Head follows the look angles (degrees); arms and legs swing against each other with the
     * walk, by the swing amount.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Each part starts from the pivot it was baked with.
        for (ModelPart part : parts()) {
            float[] at = rest.computeIfAbsent(part, p -> new float[]{p.f_104200_, p.f_104201_, p.f_104202_});
            part.m_104227_(at[0], at[1], at[2]);
            part.m_171327_(0F, 0F, 0F);
        }
        f_102808_.m_171327_(headPitch * (float) Math.PI / 180F, netHeadYaw * (float) Math.PI / 180F, 0F);
        // Simpler than Minecraft's pose: one sine term sets all four limbs, and nothing else, such
        // as attacking, crouching or held items, moves them.
        float swing = (float) Math.sin(limbSwing * 0.6F) * limbSwingAmount;
        f_102811_.f_104203_ = swing;
        f_102812_.f_104203_ = -swing;
        f_102813_.f_104203_ = -swing;
        f_102814_.f_104203_ = swing;
        // Seated legs only tilt forward here; Minecraft also angles them outward and lowers the
        // arms.
        if (f_102609_) {
            // Seated: legs forward.
            f_102813_.f_104203_ = f_102814_.f_104203_ = -(float) Math.PI / 2.5F;
        }
        f_102809_.m_104315_(f_102808_);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
        for (ModelPart part : parts()) part.render(pose, out, light, overlay, r, g, b, a);
    }
}
