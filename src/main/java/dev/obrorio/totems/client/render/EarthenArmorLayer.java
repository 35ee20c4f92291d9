/*
 * Draws earth armour plates on a player's body, arms and legs, and again on the first-person arm
 * once the armour is complete. Both entry points look up the player's ArmorAnimation in
 * ClientState.armors. They store the wearer, animation, partial tick and seed in instance fields,
 * then call plate for each piece. plate picks seeded texture offsets, lets trajectory place the
 * pose, and draws the cuboid and its overlays. trajectory and groundSource read those instance
 * fields, so the fields must be set before any plate call in a frame.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.obrorio.totems.client.ArmorAnimation;
import dev.obrorio.totems.client.ClientState;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The earth armour plates on the body, arms and legs. Each plate starts at a ground point
 * beside the wearer and flies to its place on the model part while
 * {@link ArmorAnimation#assembly(float)} climbs to 1.0; after that it rides the part, so the
 * host model's transforms carry it along.
 */
public final class EarthenArmorLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Chooses the arm plate geometry in armPlates: slim arms use width 2.5 and offset 0.5, others
     * width 3 and offset 1.
     */
    private final boolean slim;
    /**
     * True only for the length of a static firstPerson call; the finally block there clears it.
     */
    private boolean firstPerson;
    /**
     * The two shared hand renderers have no parent, which works because armPlates draws on the
     * ModelPart passed in rather than on the parent model.
     */
    private static final EarthenArmorLayer STANDARD_HAND = new EarthenArmorLayer(null, false);
    private static final EarthenArmorLayer SLIM_HAND = new EarthenArmorLayer(null, true);
    /**
     * Counts first-person arm draws that finished without throwing.
     */
    public static int firstPersonDraws;

    /** Per-wearer seed from the UUID, for the ground points and the plate textures. */
    private long growthSeed;
    /**
     * These per-frame fields are overwritten by every render call and are read by groundSource and
     * trajectory.
     */
    private AbstractClientPlayer wearer;
    private ArmorAnimation transition;
    private float framePartial;

    public EarthenArmorLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, boolean slim) {
        super(parent);
        this.slim = slim;
    }

    /** Third person: the plates on the host model's parts. */
    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partial, float ageInTicks, float netHeadYaw, float headPitch) {
        Minecraft mc = Minecraft.m_91087_();
        if (player.m_20145_()) return;
        // The local player's own plates are skipped in first person unless worldFirstPerson is set.
        if (player == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_() && !worldFirstPerson) return;
        // Keyed by the player's m_19879_ value; with no entry this player has no armour to draw.
        ArmorAnimation transition = ClientState.armors.get(player.m_19879_());
        if (transition == null) return;
        // Adding partial to the tick counter gives a sub-tick time, so the assembly value moves
        // smoothly between ticks.
        float assembly = transition.assembly(ClientState.ticks + partial);
        if (assembly <= 0) return; // not yet started
        float damage = transition.damage(partial);
        PlayerModel<AbstractClientPlayer> model = m_117386_();
        this.wearer = player;
        this.transition = transition;
        this.framePartial = partial;
        // XOR of the two UUID halves gives the same seed on every frame for the same player, so
        // ground points and texture offsets stay fixed.
        this.growthSeed = player.m_20148_().getLeastSignificantBits() ^ player.m_20148_().getMostSignificantBits();
        boolean chestArmor = player.m_6844_(EquipmentSlot.CHEST).m_41720_() instanceof ArmorItem;
        // Every chest patch uses piece 0 with lateral 0 and forward -7, so they share one ground
        // source, one material seed and one fixed flight centre, and they fly as a single group.
        for (TotemGeometry.Patch patch : TotemGeometry.chestPatches(chestArmor)) {
            plate(poseStack, buffers, packedLight, model.f_102810_, patch.x(), patch.y(), -2.72,
                    patch.width(), patch.height(), 0.65, assembly, damage, 0, -7, true, 0);
        }
        // Piece 1 with forward +7 places its ground point behind the wearer rather than in front.
        plate(poseStack, buffers, packedLight, model.f_102810_, -3, 2, 2.05, 6, 6, 0.65, assembly, damage, 0, 7, true, 1); // back
        armPlates(poseStack, buffers, packedLight, model.f_102812_, true, assembly, damage);
        armPlates(poseStack, buffers, packedLight, model.f_102811_, false, assembly, damage);
        // The leg guards are pieces 6 and 7, with lateral ±3, so their ground points lie
        // front-left and front-right.
        plate(poseStack, buffers, packedLight, model.f_102814_, -1.5, 4, -2.68, 3, 6, 0.6, assembly, damage, 3, -6, true, 6);
        plate(poseStack, buffers, packedLight, model.f_102813_, -1.5, 4, -2.68, 3, 6, 0.6, assembly, damage, -3, -6, true, 7);
    }

    public static boolean worldFirstPerson;

    /**
     * First person: draws the arm plates on the viewmodel arm's pose stack, once the
     * armour is fully assembled.
     */
    public static void firstPerson(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                                   AbstractClientPlayer player, ModelPart arm, boolean leftHand, boolean slim) {
        ArmorAnimation transition = ClientState.armors.get(player.m_19879_());
        if (transition == null || player.m_20145_()) return;
        float partial = Minecraft.m_91087_().m_91296_();
        float assembly = transition.assembly(ClientState.ticks + partial);
        // Requiring assembly of 1 means trajectory always takes its direct-attach branch here, so
        // no world-space flight is computed for the viewmodel.
        if (assembly < 1) return; // first person only draws the finished armour
        EarthenArmorLayer renderer = slim ? SLIM_HAND : STANDARD_HAND;
        renderer.firstPerson = true;
        renderer.wearer = player;
        renderer.transition = transition;
        renderer.framePartial = partial;
        renderer.growthSeed = player.m_20148_().getLeastSignificantBits() ^ player.m_20148_().getMostSignificantBits();
        // The finally block resets firstPerson even if drawing throws, and the counter is only
        // bumped after a successful draw.
        try {
            renderer.armPlates(poseStack, buffers, packedLight, arm, leftHand, assembly, transition.damage(partial));
            firstPersonDraws++;
        } finally {
            renderer.firstPerson = false;
        }
    }

    /** The arm's two plates: pauldron (shoulder) + lower arm guard. */
    private void armPlates(PoseStack poseStack, MultiBufferSource buffers, int packedLight, ModelPart arm, boolean leftSide,
                           float assembly, float damage) {
        // The plate's x is centred on the arm and shifted outward. Standard left: 1·1 − 3/2 =
        // −0.5, spanning −0.5..2.5. Slim right: −1·0.5 − 2.5/2 = −1.75, spanning −1.75..0.75.
        double sign = leftSide ? 1 : -1;
        double narrow = slim ? 0.5 : 1.0;
        double armW = slim ? 2.5 : 3.0;
        double side = leftSide ? 7 : -7;
        // The pauldron is 3 tall and 5 deep at y −2.6; the guard is 4 tall and 0.6 deep at y 5.
        // Left uses pieces 2 and 4, right uses pieces 3 and 5.
        plate(poseStack, buffers, packedLight, arm, sign * narrow - armW / 2, -2.6, -2.5, armW, 3, 5, assembly, damage, side, 2, true, leftSide ? 2 : 3);
        plate(poseStack, buffers, packedLight, arm, sign * narrow - armW / 2, 5, -2.68, armW, 4, 0.6, assembly, damage, side, -5, true, leftSide ? 4 : 5);
    }

    /** The ground point a piece starts from: a seeded spot around the wearer, dropped onto the
     *  first collision surface found scanning down up to 20 blocks. */
    private Vec3 groundSource(int piece, double lateral, double forward) {
        Vec3 wear = wearer.m_20318_(framePartial);
        // Adding piece·997 to the seed gives each piece its own stable random stream for the same
        // wearer.
        Random growth = new Random(growthSeed + piece * 997L);
        // Jitter is ±0.15 rad around atan2(forward, lateral), and distance is 1.05 to 1.4 blocks.
        // With lateral 0 and forward −7 the angle is about −π/2, so modelZ ≈ −distance; at a turn
        // of 0 that gives worldZ = wear.z + distance.
        double angle = Math.atan2(forward, lateral) + (growth.nextDouble() - 0.5) * 0.3;
        double distance = 1.05 + growth.nextDouble() * 0.35;
        double modelX = Math.cos(angle) * distance;
        double modelZ = Math.sin(angle) * distance;
        double turn = Math.toRadians(wearer.f_20883_);
        double worldX = wear.f_82479_ + Math.cos(turn) * modelX + Math.sin(turn) * modelZ;
        double worldZ = wear.f_82481_ + Math.sin(turn) * modelX - Math.cos(turn) * modelZ;
        // This fallback height, 0.8 below the wearer, is used when none of the scanned positions
        // yields a hit.
        double surfaceY = wear.f_82480_ - 0.8;
        // The scan covers 21 block levels, from the wearer's own level down to 20 below, and stops
        // at the first position whose shape returns a hit.
        for (int down = 0; down >= -20; down--) {
            BlockPos foot = BlockPos.m_274561_(worldX, wear.f_82480_ + down, worldZ);
            var shape = wearer.m_9236_().m_8055_(foot).m_60812_(wearer.m_9236_(), foot);
            if (shape.m_83281_()) continue;
            // The segment runs from 2 blocks above the block's base to just below it, so the hit y
            // is the top of that block's shape.
            var hit = shape.m_83220_(new Vec3(worldX, foot.m_123342_() + 2, worldZ),
                    new Vec3(worldX, foot.m_123342_() - 0.01, worldZ), foot);
            if (hit != null) {
                surfaceY = hit.m_82450_().f_82480_;
                break;
            }
        }
        return new Vec3(worldX, surfaceY, worldZ);
    }

    /** Places the plate on its flight from the ground source to its socket on the part;
     *  once fully assembled, directly on the part. */
    private void trajectory(PoseStack poseStack, ModelPart part, double x, double y, double z, double w, double h, double d,
                            float assembly, double lateral, double forward, int piece) {
        // Once assembled, the plate just follows the part's transform, with its pixel corner
        // converted to blocks by dividing by 16.
        if (assembly >= 1) {
            part.m_104299_(poseStack);
            poseStack.m_85837_(x / 16, y / 16, z / 16);
            return;
        }
        // The pivot for rotation is the chest's fixed point for piece 0, the back's fixed point
        // for piece 1, and the box centre otherwise. A leg plate (−1.5, 4, −2.68, 3×6×0.6) gives
        // the centre (0, 7, −2.38).
        Vector3f center = new Vector3f(
                piece == 0 || piece == 1 ? 0 : (float) (x + w / 2),
                piece == 0 ? 4.5f : piece == 1 ? 5f : (float) (y + h / 2),
                piece == 0 ? -2.395f : piece == 1 ? 2.375f : (float) (z + d / 2));
        // Rebuilds the part's pivot and rotations in pixel units, so root is the centre in the
        // parent model's space.
        Matrix4f model = new Matrix4f()
                .translation(part.f_104200_, part.f_104201_, part.f_104202_)
                .rotateZYX(part.f_104205_, part.f_104204_, part.f_104203_);
        Vector3f root = model.transformPosition(new Vector3f(center));
        // The outward normal passed to the flight is +Z for the back, −Y for pieces 2 and 3, and
        // −Z for the rest.
        Vector3f outward = model.transformDirection(switch (piece) {
            case 1 -> new Vector3f(0, 0, 1);
            case 2, 3 -> new Vector3f(0, -1, 0);
            default -> new Vector3f(0, 0, -1);
        });
        Vec3 source = transition.source(piece, () -> groundSource(piece, lateral, forward));
        Vec3 wear = wearer.m_20318_(framePartial);
        EntityRenderer<? super AbstractClientPlayer> wornRenderer =
                Minecraft.m_91087_().m_91290_().m_114382_(wearer);
        Vec3 wearerOffset = wornRenderer.m_7860_(wearer, framePartial);
        // Map the socket out of the current pose into space relative to the wearer, fly the piece
        // there in world space, and map the flight point back into the pose.
        Matrix4f identityContext = ArmorRenderSpace.base(wearer, poseStack.m_85850_().m_252922_());
        // Inverse of the base context times the current pose maps pose-local points into a frame
        // relative to the wearer; invert() here overwrites identityContext.
        Matrix4f toSharedModel = identityContext.invert().mul(poseStack.m_85850_().m_252922_());
        Vector3f destination = toSharedModel.transformPosition(new Vector3f(root).div(16f));
        Vector3f normalLocal = toSharedModel.transformDirection(new Vector3f(outward)).normalize();
        Vec3 landing = wear.m_82549_(wearerOffset)
                .m_82520_(destination.x, destination.y, destination.z);
        // The source is raised by half the plate's height, or 3.5 px for the chest, so the ground
        // end of the path is the plate's middle rather than its base.
        Vec3 groundCenter = source.m_82520_(0, (piece == 0 ? 3.5 : h / 2) * 0x1p-4, 0);
        Vec3 world = ArmorFlight.worldPoint(
                wear, groundCenter, landing, new Vec3(normalLocal.x, normalLocal.y, normalLocal.z),
                assembly, piece);
        Vec3 identityTarget = world.m_82546_(wear).m_82546_(wearerOffset);
        // This reverses the earlier mapping: wearer-relative blocks go back into the pose frame,
        // then ×16 gives pixels.
        Vector3f targetInContext = new Matrix4f(toSharedModel).invert()
                .transformPosition(new Vector3f(
                        (float) identityTarget.f_82479_, (float) identityTarget.f_82480_, (float) identityTarget.f_82481_))
                .mul(16);
        // The difference from root is rotated back into part-local axes; model is inverted in
        // place, which is fine because it is not used afterwards.
        Vector3f displacement = model.invert().transformDirection(targetInContext.sub(root));
        part.m_104299_(poseStack);
        poseStack.m_252880_((center.x + displacement.x) / 16f, (center.y + displacement.y) / 16f, (center.z + displacement.z) / 16f);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(ArmorFlight.tilt(assembly, piece)));
        // The wobble is sin(local·π)·12°, zero at both ends and peaking at local 0.5, with even
        // and odd pieces turning opposite ways.
        poseStack.m_252781_(Axis.f_252403_.m_252977_((float) (Math.sin(ArmorFlight.local(assembly, piece)
                * Math.PI) * (piece % 2 == 0 ? 12 : -12))));
        // The rotations above pivot about the centre; this shift moves the origin back to the
        // plate's corner for drawing.
        poseStack.m_85837_((x - center.x) / 16.0, (y - center.y) / 16.0, (z - center.z) / 16.0);
    }

    /** One plate: its path from the ground source, the pixel cuboid, a damage overlay while
     *  damage remains, and the moss overlay. */
    private void plate(PoseStack poseStack, MultiBufferSource buffers, int packedLight, ModelPart part, double x, double y, double z,
                       double w, double h, double d, float assembly, float damage, double lateral, double forward, boolean moss, int pieceIndex) {
        // The seed mixes in the part pivot and the lateral and forward values but not the piece
        // index. Pieces sharing all of these get the same texture offsets.
        long materialSeed = growthSeed ^ Double.doubleToLongBits(part.f_104200_ * 17f + part.f_104201_ * 31f + part.f_104202_ * 13f
                + lateral * 7f + forward * 19f);
        Random material = new Random(materialSeed);
        // column and row are 0..15 texture offsets; column is reused for the Z offset, and
        // mossPhase 0..3 picks one of four moss cells, 16 apart.
        int column = material.nextInt(16);
        int row = material.nextInt(16);
        int mossPhase = material.nextInt(4);
        double localX = x + column;
        double localY = y + row;
        double localZ = z + column;
        // This push is matched by the final pop, and each overlay has its own push and pop, so the
        // caller's pose is left unchanged.
        poseStack.m_85836_();
        trajectory(poseStack, part, x, y, z, w, h, d, assembly, lateral, forward, pieceIndex);
        PixelCuboid.armor(poseStack, buffers, packedLight, w, h, d, localX, localY, localZ, 0, 0, 1f);
        // The overlays sit slightly outside the plate so they don't z-fight with it.
        if (damage > 0.001) {
            poseStack.m_85836_();
            // A shift of −0.0005 blocks is −0.008 px, half the 0.016 px enlargement, so the
            // overlay stays centred. A 3-wide plate's overlay is 3.016 wide, with alpha equal to
            // the damage value.
            poseStack.m_85837_(-0.0005, -0.0005, -0.0005);
            PixelCuboid.armor(poseStack, buffers, packedLight, w + 0.016, h + 0.016, d + 0.016,
                    localX - 0.008, localY - 0.008, localZ - 0.008, 16, 0, damage);
            poseStack.m_85849_();
        }
        if (moss) {
            poseStack.m_85836_();
            // Same centring with twice the margin: −0.001 blocks is −0.016 px for a 0.032 px
            // enlargement, which keeps the moss outside the damage overlay.
            poseStack.m_85837_(-0.001, -0.001, -0.001);
            PixelCuboid.armor(poseStack, buffers, packedLight, w + 0.032, h + 0.032, d + 0.032,
                    localX - 0.016, localY - 0.016, localZ - 0.016, mossPhase * 16, 16, 1f);
            poseStack.m_85849_();
        }
        poseStack.m_85849_();
    }
}
