/*
 * Renders three entity kinds in the pose space relative to the entity. Earth formations are drawn
 * either as a surf board or wave, as a stretched block, or as a moving column built face by face.
 * Pebbles are drawn as small spinning cuboids, and boulders as four chunks that fly in from the
 * caster and then rotate together. Positions from other sources are turned into offsets from the
 * entity's interpolated position before drawing. The moving-column path reads the block model's
 * quads, hides faces covered by touching columns and clips the rest above a floor height.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.obrorio.totems.earth.FormationFace;
import dev.obrorio.totems.earth.GroundAssembly;
import dev.obrorio.totems.earth.SurfWaveMotion;
import dev.obrorio.totems.entity.BoulderEntity;
import dev.obrorio.totems.entity.EarthFormationEntity;
import dev.obrorio.totems.entity.PebbleEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EarthEntityRenderer<T extends Entity> extends EntityRenderer<T> {
    public EarthEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0;
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return TextureAtlas.f_118259_;
    }

    /**
     * Draws a full block model scaled to w × h × d, with its minimum corner at (x, y, z) relative
     * to the current pose.
     */
    private static void block(
        BlockState state,
        PoseStack pose,
        MultiBufferSource buffers,
        int light,
        double x,
        double y,
        double z,
        float w,
        float h,
        float d
    ) {
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        pose.m_85841_(w, h, d);
        Minecraft.m_91087_()
            .m_91289_()
            .m_110912_(state, pose, buffers, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    @Override
    public void m_7392_(
        T entity,
        float yaw,
        float partial,
        PoseStack pose,
        MultiBufferSource buffers,
        int light
    ) {
        // Formations that have not started to rise draw nothing at all.
        if (entity instanceof EarthFormationEntity f) {
            if (f.rise(partial) <= 0f)
                return;
            if (f.kind() == 1) {
                pose.m_85836_();
                // The surf shape is drawn at the caster's feet, lowered by the top height, and
                // turned to 180° minus the caster's interpolated yaw. If no caster is found, it
                // stays at the entity's own origin without rotation.
                Player caster = entity.m_9236_().m_46003_(f.ownerId());
                if (caster != null) {
                    Vec3 foot = caster.m_20318_(partial);
                    Vec3 base = f.m_20318_(partial);
                    pose.m_85837_(
                        foot.f_82479_ - base.f_82479_,
                        foot.f_82480_ - f.renderTopHeight(partial) - base.f_82480_,
                        foot.f_82481_ - base.f_82481_
                    );
                    pose.m_252781_(
                        Axis.f_252436_.m_252977_(
                            180f - Mth.m_14189_(partial, caster.f_19859_, caster.m_146908_())
                        )
                    );
                }
                if (f.wave()) {
                    double top = f.renderTopHeight(partial);
                    double half = SurfWaveMotion.halfWidth(top, f.surfScale());
                    double depth = SurfWaveMotion.halfDepth(top, f.surfScale());
                    // Nine slabs span the full depth, and their heights follow a half sine wave.
                    // Row 0 is about 0.31 × top and row 4 reaches the full top. Each slab is 0.01
                    // deeper than its step, so neighbouring rows overlap instead of leaving gaps.
                    for (int row = 0; row < 9; row++) {
                        float h = (float) (top * Math.sin(Math.PI * (row + 1) / 10D));
                        PixelCuboid.material(
                            f.surfMaterial(),
                            pose,
                            buffers,
                            light,
                            -half,
                            0D,
                            -depth + row * depth * 2D / 9D,
                            (float) (half * 2D),
                            h,
                            (float) (depth * 2D / 9D + 0.01D)
                        );
                    }
                } else {
                    pose.m_85841_(f.surfScale(), f.surfScale(), f.surfScale());
                    // The board is seven 0.25-deep rows starting at z = −0.65. Crest heights rise
                    // from 0.17 to 0.38 at rows 2–3, then fall back to 0.17 at row 5, with a 0.07
                    // sliver at row 6. Rows 5 and 6 are narrower, at 1.15 instead of 1.5.
                    for (int row = 0; row < 7; row++) {
                        float crest = row == 2 || row == 3
                            ? 0.38F
                            : row == 1 || row == 4 ? 0.29F : row == 0 || row == 5 ? 0.17F : 0.07F;
                        float width = row > 4 ? 1.15F : 1.5F;
                        PixelCuboid.material(
                            f.surfMaterial(),
                            pose,
                            buffers,
                            light,
                            -width / 2f,
                            0D,
                            -0.65D + row * 0.25D,
                            width,
                            crest,
                            0.25D
                        );
                    }
                }
                pose.m_85849_();
            } else {
                AABB box = f.visibleBox(partial);
                // Boxes that are nearly flat in width or depth are skipped. Moving columns get
                // face-by-face geometry, and all other formations get one stretched block placed
                // at the box's minimum corner relative to the entity.
                if (box.m_82362_() > 0.001 && box.m_82385_() > 0.001) {
                    if (f.movingColumn())
                        formation(f, box, partial, pose, buffers, light);
                    else
                        block(
                            f.surfMaterial(),
                            pose,
                            buffers,
                            light,
                            box.f_82288_ - f.m_20318_(partial).f_82479_,
                            box.f_82289_ - f.m_20318_(partial).f_82480_,
                            box.f_82290_ - f.m_20318_(partial).f_82481_,
                            (float) box.m_82362_(),
                            (float) box.m_82376_(),
                            (float) box.m_82385_()
                        );
                }
            }
        } else if (entity instanceof PebbleEntity pebble) {
            Vec3 base = pebble.m_20318_(partial);
            // Resting pebbles are drawn at their orbit point, and flying ones at their own
            // position. The offset is relative to the entity position.
            Vec3 at = pebble.flying() ? base : pebble.orbit(partial);
            pose.m_85836_();
            pose.m_85837_(at.f_82479_ - base.f_82479_, at.f_82480_ - base.f_82480_, at.f_82481_ - base.f_82481_);
            // Each pebble spins 7° per tick around Y, with a 37° phase per index, and has a fixed
            // tilt of 19° per index about a second axis, so pebbles look different from one
            // another.
            pose.m_252781_(Axis.f_252436_.m_252977_((pebble.f_19797_ + partial) * 7f + pebble.index() * 37));
            pose.m_252781_(Axis.f_252529_.m_252977_(pebble.index() * 19));
            float size = pebble.size();
            // A centred cuboid, flattened to 0.75 of its size in height.
            PixelCuboid.material(
                pebble.material(),
                pose,
                buffers,
                light,
                -size / 2f,
                -size / 2f,
                -size / 2f,
                size,
                size * 0.75f,
                size
            );
            pose.m_85849_();
        } else if (entity instanceof BoulderEntity b) {
            float progress = b.assembly(partial);
            double angle = Math.toRadians((entity.f_19797_ + partial) * 3F);
            Vec3 base = entity.m_20318_(partial);
            // Chunks fly in from the caster's position. Without a caster they start from a fixed
            // offset of (2.2, −0.6, 0) from the base.
            Entity caster = entity.m_9236_().m_6815_(b.casterId());
            Vec3 center = caster == null ? base.m_82520_(2.2D, -0.6D, 0D) : caster.m_20318_(partial);
            int i = 0;
            for (int x : new int[]{-1, 1})
                for (int z : new int[]{-1, 1}) {
                    // The four chunk slots sit at (±0.48, 1, ±0.48) and turn together by `angle`,
                    // which is 3° per tick. At angle 0 the slots have no rotation applied.
                    double ox = x * 0.48, oz = z * 0.48;
                    Vec3 destination = base.m_82520_(
                        ox * Math.cos(angle) + oz * Math.sin(angle),
                        1D,
                        -ox * Math.sin(angle) + oz * Math.cos(angle)
                    );
                    // Until assembly reaches 1, each chunk follows `GroundAssembly.chunk` with its
                    // own source index (0 to 3 in loop order), moving from the centre to its slot.
                    Vec3 at = progress >= 1f ? destination
                        : GroundAssembly.chunk(b.source(i), center, destination, progress);
                    i++;
                    pose.m_85836_();
                    pose.m_85837_(at.f_82479_ - base.f_82479_, at.f_82480_ - base.f_82480_, at.f_82481_ - base.f_82481_);
                    pose.m_252781_(Axis.f_252436_.m_252977_((entity.f_19797_ + partial) * 3F));
                    // The 0.94 × 1.88 × 0.94 chunk is centred on its slot point on every axis.
                    PixelCuboid.material(b.material(), pose, buffers, light, -0.47D, -0.94D, -0.47D, 0.94F, 1.88F, 0.94F);
                    pose.m_85849_();
                }
        }
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
    }

    /**
     * Emits the column's faces from the block model's quads, stretched to the box. Faces covered
     * by a touching moving column are dropped, and side faces are clipped so only the part above
     * the floor is drawn.
     */
    private static void formation(
        EarthFormationEntity f,
        AABB box,
        float partial,
        PoseStack pose,
        MultiBufferSource buffers,
        int light
    ) {
        // The ground is raised slightly above the foundation. A column whose top is not above it
        // has nothing visible to draw.
        double ground = f.foundation() + 0.0005D;
        if (box.f_82292_ <= ground + 0.0001D)
            return;
        BlockState state = f.surfMaterial();
        Minecraft mc = Minecraft.m_91087_();
        BakedModel model = mc.m_91289_().m_110910_(state);
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        // Only other moving columns that are still alive and within 0.002 of the box are
        // considered for covering faces.
        List<EarthFormationEntity> neighbors = f.m_9236_()
            .m_6443_(
                EarthFormationEntity.class,
                box.m_82400_(0.002D),
                other -> other != f && !other.m_213877_() && other.movingColumn()
            );
        Vec3 origin = f.m_20318_(partial);
        for (Direction side : Direction.values()) {
            // Bottom faces are never drawn.
            if (side == Direction.DOWN)
                continue;
            double floor = ground;
            boolean coveredTop = false;
            for (EarthFormationEntity other : neighbors) {
                AABB b = other.visibleBox(partial);
                // A neighbour covers a side only if it spans the whole edge along that side and
                // its face lies within 0.001 of the matching box plane. A neighbour covers the top
                // only if it spans both x and z and sits on the box's top.
                boolean sameX = b.f_82288_ <= box.f_82288_ + 0.001
                    && b.f_82291_ >= box.f_82291_ - 0.001;
                boolean sameZ = b.f_82290_ <= box.f_82290_ + 0.001
                    && b.f_82293_ >= box.f_82293_ - 0.001;
                boolean touches = switch (side) {
                    case NORTH -> sameX && Math.abs(b.f_82293_ - box.f_82290_) < 0.001;
                    case SOUTH -> sameX && Math.abs(b.f_82290_ - box.f_82293_) < 0.001;
                    case WEST -> sameZ && Math.abs(b.f_82291_ - box.f_82288_) < 0.001;
                    case EAST -> sameZ && Math.abs(b.f_82288_ - box.f_82291_) < 0.001;
                    case UP -> sameX && sameZ && Math.abs(b.f_82289_ - box.f_82292_) < 0.001;
                    default -> false;
                };
                if (!touches)
                    continue;
                if (side == Direction.UP)
                    coveredTop = true;
                else if (b.f_82289_ <= Math.max(floor, box.f_82289_) + 0.001D)
                    floor = Math.max(floor, b.f_82292_);
            }
            // The face is skipped if the top is covered, or if the floor reaches the column's top.
            if (coveredTop || floor >= box.f_82292_ - 0.0001D)
                continue;
            for (BakedQuad quad : model.m_213637_(
                state,
                side,
                RandomSource.m_216335_(42L)
            )) {
                int[] data = quad.m_111303_();
                // Each quad holds four vertices, so the stride is the array length divided by
                // four. Position is read from ints 0–2 as floats in 0–1 block space, and the
                // texture coordinates from ints 4–5.
                int stride = data.length / 4;
                ArrayList<FormationFace.Vertex> face = new ArrayList<>();
                for (int i = 0; i < 4; i++) {
                    int at = i * stride;
                    double x = box.f_82288_ + Float.intBitsToFloat(data[at]) * box.m_82362_();
                    double y = box.f_82289_ + Float.intBitsToFloat(data[at + 1]) * box.m_82376_();
                    double z = box.f_82290_ + Float.intBitsToFloat(data[at + 2]) * box.m_82385_();
                    // Horizontal side faces are moved 0.0005 inward along their normal, so they
                    // sit just inside the box.
                    if (side.m_122434_().m_122479_()) {
                        x -= side.m_122429_() * 0.0005D;
                        z -= side.m_122431_() * 0.0005D;
                    }
                    face.add(
                        new FormationFace.Vertex(
                            x,
                            y,
                            z,
                            Float.intBitsToFloat(data[at + 4]),
                            Float.intBitsToFloat(data[at + 5])
                        )
                    );
                }
                // Clipping can remove the whole face, or leave fewer than three points. In either
                // case nothing is drawn.
                List<FormationFace.Vertex> clipped = FormationFace.above(face, floor);
                if (clipped.size() < 3)
                    continue;
                // Tinted quads take the block colour at the formation's position, and untinted
                // ones use white.
                int color = quad.m_111304_()
                    ? mc.m_91298_()
                        .m_92577_(state, f.m_9236_(), f.formationPos(), quad.m_111305_())
                    : 0xFFFFFF;
                // Fixed directional shading: 1 for the top, 0.6 for east and west faces, and 0.8
                // for north and south faces.
                float shade = side == Direction.UP ? 1F
                    : side.m_122434_() == Direction.Axis.X ? 0.6F : 0.8F;
                for (int i = 0; i < 4; i++) {
                    // Four vertices are always emitted. A clipped triangle repeats its last vertex
                    // to form a degenerate quad.
                    FormationFace.Vertex v = clipped.get(Math.min(i, clipped.size() - 1));
                    // Vertices are written relative to the entity's interpolated position, because
                    // the pose is already centred on the entity.
                    vc.m_252986_(
                            pose.m_85850_().m_252922_(),
                            (float) (v.x() - origin.f_82479_),
                            (float) (v.y() - origin.f_82480_),
                            (float) (v.z() - origin.f_82481_)
                        )
                        .m_85950_(
                            ((color >> 16) & 0xFF) / 255F * shade,
                            ((color >> 8) & 0xFF) / 255F * shade,
                            (color & 0xFF) / 255F * shade,
                            1F
                        )
                        .m_7421_(v.u(), v.v())
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(light)
                        .m_252939_(
                            pose.m_85850_().m_252943_(),
                            side.m_122429_(),
                            side.m_122430_(),
                            side.m_122431_()
                        )
                        .m_5752_();
                }
            }
        }
    }
}
