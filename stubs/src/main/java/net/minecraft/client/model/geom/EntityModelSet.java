// Stand-in for Minecraft's EntityModelSet: only what the mod calls.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Layer definitions by location (the host puts registered ones here); a layer with no definition
 * bakes as a plain humanoid: head, hat, body, arms and legs, plus the player's outer parts.
 */
public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    public void register(ModelLayerLocation location, LayerDefinition definition) {
        roots.put(location, definition);
    }

    public ModelPart bake(ModelLayerLocation location) {
        return roots.computeIfAbsent(location, key -> humanoid()).m_171564_();
    }

    private static LayerDefinition humanoid() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        box(root, "head", 0, 0, -4, -8, -4, 8, 8, 8, PartPose.f_171404_);
        box(root, "hat", 32, 0, -4, -8, -4, 8, 8, 8, PartPose.f_171404_);
        box(root, "body", 16, 16, -4, 0, -2, 8, 12, 4, PartPose.f_171404_);
        box(root, "jacket", 16, 32, -4, 0, -2, 8, 12, 4, PartPose.f_171404_);
        // Arms hang from the shoulders, legs from the hips; positions in pixels below the neck.
        box(root, "right_arm", 40, 16, -3, -2, -2, 4, 12, 4, PartPose.offset(-5, 2, 0));
        box(root, "left_arm", 32, 48, -1, -2, -2, 4, 12, 4, PartPose.offset(5, 2, 0));
        box(root, "right_sleeve", 40, 32, -3, -2, -2, 4, 12, 4, PartPose.offset(-5, 2, 0));
        box(root, "left_sleeve", 48, 48, -1, -2, -2, 4, 12, 4, PartPose.offset(5, 2, 0));
        box(root, "right_leg", 0, 16, -2, 0, -2, 4, 12, 4, PartPose.offset(-2, 12, 0));
        box(root, "left_leg", 16, 48, -2, 0, -2, 4, 12, 4, PartPose.offset(2, 12, 0));
        box(root, "right_pants", 0, 32, -2, 0, -2, 4, 12, 4, PartPose.offset(-2, 12, 0));
        box(root, "left_pants", 0, 48, -2, 0, -2, 4, 12, 4, PartPose.offset(2, 12, 0));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    private static void box(PartDefinition root, String name, int u, int v, float x, float y, float z,
                            float w, float h, float d, PartPose pose) {
        root.m_171599_(name, CubeListBuilder.m_171558_().m_171514_(u, v).m_171481_(x, y, z, w, h, d), pose);
    }
}
