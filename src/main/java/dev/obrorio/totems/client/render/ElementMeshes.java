/*
 * Static helpers that build glowing element meshes out of four-vertex quads pushed into a
 * VertexConsumer. Each shape method walks a grid of angles or fractions, computes the corners of
 * each cell, and hands them to vertex(), which applies the shared color and light last set by
 * material(). Because that tint and light are static state, material() has to be called before
 * each mesh whose look differs from the previous one. ride() and terrainPuddle() get their corner
 * positions from WaterSurface, and terrainPuddle also records the highest corner it emits in
 * lastPuddleMax.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.obrorio.totems.water.WaterSurface;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class ElementMeshes {

    /**
     * Shared tint and packed light that vertex() applies to every vertex until material() replaces
     * them.
     */
    private static int color = 0x3f76e4;
    private static int light = 0x00f000f0;

    /**
     * Highest y among the corners emitted by the last ground pass of terrainPuddle; the droplet
     * branch returns before touching it, so it then keeps the previous value.
     */
    public static double lastPuddleMax;

    public static void material(int rgb, int packedLight) {
        color = rgb;
        light = packedLight;
    }

    /**
     * Each color channel is the argument times the matching byte of color over 255, so after
     * material(0xff8000, ...) a green argument of 0.75 gives 0.75 * 128 / 255 ≈ 0.376; alpha
     * passes through unscaled, and the normal is (0, 1, 0) for every shape.
     */
    public static void vertex(PoseStack pose, VertexConsumer buf, Vec3 pos,
                                float red, float green, float blue,
                                float alpha, float u, float v) {
        buf.m_252986_(pose.m_85850_().m_252922_(), (float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_)
                .m_85950_(red * ((color >> 16) & 255) / 255f,
                        green * ((color >> 8) & 255) / 255f,
                        blue * (color & 255) / 255f, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(pose.m_85850_().m_252943_(), 0, 1, 0)
                .m_5752_();
    }

    /**
     * Corners are emitted in the order a, b, c, d with UVs (0,0), (1,0), (1,1), (0,1): indices 1
     * and 2 take u = 1, and indices 2 and 3 take v = 1. The grid meshes below reuse this index
     * pattern to pick the next column and row, so every quad has the same winding.
     */
    public static void quad(PoseStack pose, VertexConsumer buf, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                float red, float green, float blue, float alpha, float scroll) {
        Vec3[] ring = {a, b, c, d};
        for (int i = 0; i < 4; i++)
            vertex(pose, buf, ring[i], red, green, blue, alpha, i == 1 || i == 2 ? 1 : 0,
                    i >= 2 ? 1 : 0);
    }

    /**
     * Sweeps 40 rings by 12 sides, 480 quads, from base along axis, with the radius moving
     * linearly from startRadius to endRadius; u runs along the tube and v around it.
     */
    public static void tube(PoseStack pose, VertexConsumer buf, Vec3 base, Vec3 axis, double startRadius, double endRadius,
                             float time, boolean flame, float alpha) {
        double length = axis.m_82553_();
        // Axes shorter than 0.01 draw nothing.
        if (length < 0.01)
            return;
        int rings = 40;
        int sides = 12;
        Vec3 forward = axis.m_82541_();
        Vec3 right = forward.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        // When the 0.01 check on right trips, a fixed x axis stands in so the cross-section frame
        // can still be built.
        if (right.m_82556_() < 0.01)
            right = new Vec3(1, 0, 0);
        Vec3 up = right.m_82537_(forward).m_82541_();
        for (int ring = 0; ring < rings; ring++)
            for (int side = 0; side < sides; side++) {
                Vec3[] ring2 = new Vec3[4];
                for (int vertex = 0; vertex < 4; vertex++) {
                    // Vertices 1 and 2 sit on the next ring: for ring 10, vertex 2, with start 0.5
                    // and end 0.1, fraction is 11/40 = 0.275 and the base radius is 0.5 - 0.4 *
                    // 0.275 = 0.39.
                    double fraction = (ring + (vertex == 1 || vertex == 2 ? 1 : 0)) / (double) rings;
                    double angle = Math.PI * 2 * (side + (vertex >= 2 ? 1 : 0)) / sides;
                    // A flame scales the radius by 0.76 to 1.0, with three lobes around the tube
                    // that shift as time grows.
                    double radius = (startRadius + (endRadius - startRadius) * fraction)
                            * (flame ? 0.88 + 0.12 * Math.sin(angle * 3 + fraction * 20 - time * 0.5) : 1);
                    Vec3 center = base.m_82549_(forward.m_82490_(length * fraction));
                    // Only non-flame tubes bow their centre line along up; the sin(fraction * PI)
                    // factor is zero at both ends, so base and tip stay fixed while the middle
                    // sways by up to 0.24.
                    if (!flame)
                        center = center.m_82549_(up.m_82490_(Math.sin(fraction * Math.PI * 2 - time * 0.15) * Math.sin(fraction * Math.PI) * 0.24));
                    ring2[vertex] = center.m_82549_(right.m_82490_(Math.cos(angle) * radius))
                            .m_82549_(up.m_82490_(Math.sin(angle) * radius));
                }
                // Flame tubes get a (1, 0.75, 0.4) tint on top of the material color.
                for (int vertex = 0; vertex < 4; vertex++)
                    vertex(pose, buf, ring2[vertex], 1, flame ? 0.75f : 1, flame ? 0.4f : 1, alpha,
                            (ring + (vertex == 1 || vertex == 2 ? 1 : 0)) / (float) rings,
                            (side + (vertex >= 2 ? 1 : 0)) / (float) sides);
            }
    }

    /**
     * Draws 16 latitude by 32 longitude quads, with phi running from 0 at +radius on y to PI at
     * -radius. The ripple, at most 1.8 percent, scales only the horizontal components, so the
     * poles never move.
     */
    public static void sphere(PoseStack pose, VertexConsumer buf, Vec3 center, double radius,
                               float time, float alpha) {
        int latitudes = 16;
        int longitudes = 32;
        for (int latitude = 0; latitude < latitudes; latitude++)
            for (int longitude = 0; longitude < longitudes; longitude++)
                for (int vertex = 0; vertex < 4; vertex++) {
                    double phi = Math.PI * (latitude + (vertex >= 2 ? 1 : 0)) / latitudes;
                    double theta = Math.PI * 2 * (longitude + (vertex == 1 || vertex == 2 ? 1 : 0)) / longitudes;
                    double ripple = 1 + 0.018 * Math.sin(phi * 4 + theta * 5 - time * 0.18);
                    vertex(pose, buf, center.m_82520_(Math.sin(phi) * Math.cos(theta) * radius * ripple,
                            Math.cos(phi) * radius,
                            Math.sin(phi) * Math.sin(theta) * radius * ripple), 1, 1, 1, alpha,
                            (float) (theta / (Math.PI * 2)), (float) (phi / Math.PI));
                }
    }

    /**
     * Builds a ring of 64 upright quads on the circle around center, rising from center's y to the
     * top height. A flame wall's top varies between 0.6 and 1.0 of height in seven waves around
     * the circle, so height 2 gives tops from 1.2 to 2.0, and its tint becomes (1, 0.7, 0.3).
     */
    public static void wall(PoseStack pose, VertexConsumer buf, Vec3 center, double radius,
                             double height, float time, boolean flame, float alpha) {
        int sides = 64;
        for (int side = 0; side < sides; side++) {
            double a = Math.PI * 2 * side / sides;
            double b = Math.PI * 2 * (side + 1) / sides;
            double topA = height * (flame ? 0.8 + 0.2 * Math.sin(a * 7 + time * 0.3) : 1);
            double topB = height * (flame ? 0.8 + 0.2 * Math.sin(b * 7 + time * 0.3) : 1);
            quad(pose, buf, center.m_82520_(Math.cos(a) * radius, 0, Math.sin(a) * radius),
                    center.m_82520_(Math.cos(b) * radius, 0, Math.sin(b) * radius),
                    center.m_82520_(Math.cos(b) * radius, topB, Math.sin(b) * radius),
                    center.m_82520_(Math.cos(a) * radius, topA, Math.sin(a) * radius),
                    1, flame ? 0.7f : 1, flame ? 0.3f : 1, alpha, time * 0.015f);
        }
    }

    /**
     * Each of the 64 sectors goes out as a quad whose first and last corners are both center, so
     * the quad collapses to one triangle of a fan at center's height.
     */
    public static void disc(PoseStack pose, VertexConsumer buf, Vec3 center, double radius,
                             float time, float alpha) {
        int sides = 64;
        for (int side = 0; side < sides; side++) {
            double a = Math.PI * 2 * side / sides;
            double b = Math.PI * 2 * (side + 1) / sides;
            quad(pose, buf, center, center.m_82520_(Math.cos(a) * radius, 0, Math.sin(a) * radius),
                    center.m_82520_(Math.cos(b) * radius, 0, Math.sin(b) * radius), center, 1, 1, 1, alpha, time * 0.015f);
        }
    }

    /**
     * Builds a sheet 32 columns wide along right, from -radius to +radius, and 12 rows deep along
     * forward, which is direction with its y dropped; a direction with no horizontal part falls
     * back to +z.
     */
    public static void wave(PoseStack pose, VertexConsumer buf, Vec3 center, Vec3 direction,
                             double radius, double crest, float time, float alpha) {
        Vec3 forward = new Vec3(direction.f_82479_, 0, direction.f_82481_).m_82541_();
        if (forward.m_82556_() < 0.01)
            forward = new Vec3(0, 0, 1);
        Vec3 right = new Vec3(forward.f_82481_, 0, -forward.f_82479_);
        int columns = 32;
        int rows = 12;
        for (int column = 0; column < columns; column++)
            for (int row = 0; row < rows; row++) {
                Vec3[] quad = new Vec3[4];
                for (int vertex = 0; vertex < 4; vertex++) {
                    double across = (column + (vertex == 1 || vertex == 2 ? 1 : 0)) / (double) columns * 2 - 1;
                    double along = (row + (vertex >= 2 ? 1 : 0)) / (double) rows;
                    // lift peaks at crest where along is 0.5 / 0.9 ≈ 0.56 and is still sin(0.9 PI)
                    // ≈ 0.31 of crest on the back row, with a 10 percent ripple across the width.
                    double lift = Math.sin(along * Math.PI * 0.9) * crest
                            * (0.9 + 0.1 * Math.sin(across * 7 + time * 0.14));
                    // Depth runs from -1.5 at along 0 to +1.5 at along 1, plus a forward bulge of
                    // up to 0.8 in the middle, so along 0.5 lands 0.8 ahead of center.
                    quad[vertex] = center.m_82549_(right.m_82490_(across * radius))
                            .m_82549_(forward.m_82490_((along - 0.5) * 3 + Math.sin(along * Math.PI) * 0.8))
                            .m_82520_(0, lift, 0);
                }
                for (int vertex = 0; vertex < 4; vertex++)
                    vertex(pose, buf, quad[vertex], 1, 1, 1, alpha,
                            (column + (vertex == 1 || vertex == 2 ? 1 : 0)) / (float) columns,
                            (row + (vertex >= 2 ? 1 : 0)) / (float) rows);
            }
    }

    /**
     * Takes the top surface from WaterSurface.rideVertex on a GRID by GRID lattice, with row
     * across and column along. Side walls, end walls and a flat bottom 0.25 below base then close
     * the volume.
     */
    public static void ride(PoseStack pose, VertexConsumer buf, Vec3 base, Vec3 direction,
                             double width, double height, float time, float alpha) {
        Vec3 forward = direction.m_82542_(1, 0, 1).m_82541_();
        if (forward.m_82556_() < 0.01)
            forward = new Vec3(0, 0, 1);
        Vec3 right = new Vec3(forward.f_82481_, 0, -forward.f_82479_);
        double length = WaterSurface.LENGTH;
        for (int row = 0; row < WaterSurface.GRID; row++)
            for (int column = 0; column < WaterSurface.GRID; column++) {
                Vec3[] top = new Vec3[4];
                for (int vertex = 0; vertex < 4; vertex++) {
                    double acrossFraction = (double) (row + (vertex == 1 || vertex == 2 ? 1 : 0)) / WaterSurface.GRID;
                    double alongFraction = (double) (column + (vertex >= 2 ? 1 : 0)) / WaterSurface.GRID;
                    top[vertex] = WaterSurface.rideVertex(base, direction, width, height, time, acrossFraction, alongFraction);
                }
                for (int vertex = 0; vertex < 4; vertex++)
                    vertex(pose, buf, top[vertex], 1, 1, 1, alpha,
                            (float) (row + (vertex == 1 || vertex == 2 ? 1 : 0)) / WaterSurface.GRID,
                            (float) (column + (vertex >= 2 ? 1 : 0)) / WaterSurface.GRID);
                // Only the first and last rows add a wall under their outer edge.
                if (row == 0)
                    quad(pose, buf, top[0].m_82492_(0, top[0].f_82480_ - base.f_82480_ + 0.25, 0), top[0], top[3],
                            top[3].m_82492_(0, top[3].f_82480_ - base.f_82480_ + 0.25, 0), 1, 1, 1, alpha, 0);
                if (row == WaterSurface.GRID - 1)
                    quad(pose, buf, top[1], top[1].m_82492_(0, top[1].f_82480_ - base.f_82480_ + 0.25, 0), top[2].m_82492_(0, top[2].f_82480_ - base.f_82480_ + 0.25, 0),
                            top[2], 1, 1, 1, alpha, 0);
                // Columns 0 and GRID - 1 close the two ends with a wall from the surface corners
                // at that end down to base's y minus 0.25.
                if (column == 0 || column == WaterSurface.GRID - 1) {
                    Vec3 edge = top[column == 0 ? 0 : 3];
                    Vec3 neighbour = top[column == 0 ? 1 : 2];
                    quad(pose, buf, edge, neighbour, new Vec3(neighbour.f_82479_, base.f_82480_ - 0.25, neighbour.f_82481_),
                            new Vec3(edge.f_82479_, base.f_82480_ - 0.25, edge.f_82481_), 1, 1, 1, alpha, 0);
                }
            }
        // The bottom is a flat rectangle 2 * width across and WaterSurface.LENGTH along, centred
        // on base and 0.25 below it.
        quad(pose, buf, base.m_82549_(right.m_82490_(-width)).m_82549_(forward.m_82490_(-length / 2)).m_82520_(0, -0.25, 0),
                base.m_82549_(right.m_82490_(width)).m_82549_(forward.m_82490_(-length / 2)).m_82520_(0, -0.25, 0),
                base.m_82549_(right.m_82490_(width)).m_82549_(forward.m_82490_(length / 2)).m_82520_(0, -0.25, 0),
                base.m_82549_(right.m_82490_(-width)).m_82549_(forward.m_82490_(length / 2)).m_82520_(0, -0.25, 0), 1, 1, 1, alpha, 0);
    }

    /**
     * Draws six concentric bands of 48 sectors; band 0 has fraction 0 on its inner corners, so
     * they collapse onto center.
     */
    public static void puddle(PoseStack pose, VertexConsumer buf, Vec3 center, double radius, float time, float alpha) {
        int rings = 6;
        int sides = 48;
        for (int ring = 0; ring < rings; ring++)
            for (int side = 0; side < sides; side++) {
                for (int vertex = 0; vertex < 4; vertex++) {
                    double angle = Math.PI * 2 * (side + (vertex == 1 || vertex == 2 ? 1 : 0)) / sides;
                    double fraction = (double) (ring + (vertex >= 2 ? 1 : 0)) / rings;
                    // edge keeps the rim between 0.89 and 1.11 of radius; with the 2.3 * radius UV
                    // scale the largest offset maps to about 0.5 ± 0.48, so texture coordinates
                    // stay inside 0 to 1.
                    double edge = 1 + 0.07 * Math.sin(angle * 3) + 0.04 * Math.cos(angle * 5 + time * 0.025);
                    double x = Math.cos(angle) * radius * fraction * edge;
                    double z = Math.sin(angle) * radius * fraction * edge;
                    // The wobble grows with fraction, so the middle stays 0.025 above center while
                    // the rim rises or falls by up to 0.025.
                    double wobble = 0.025 * Math.sin(time * 0.09 + fraction * 9 + angle * 2) * fraction;
                    vertex(pose, buf, center.m_82520_(x, 0.025 + wobble, z), 1, 1, 1, alpha,
                            (float) (x / (radius * 2.3) + 0.5), (float) (z / (radius * 2.3) + 0.5));
                }
            }
    }

    public static void terrainPuddle(PoseStack pose, VertexConsumer buf, Entity entity, Vec3 center,
                                      double radius, float time, float alpha) {
        // While the owner moves vertically in the air, draw a squashed droplet instead of a ground puddle.
        if (!entity.m_20096_() && Math.abs(entity.m_20184_().f_82480_) > 0.12) {
            pose.m_85836_();
            pose.m_85837_(center.f_82479_, center.f_82480_ + 0.08, center.f_82481_);
            // Vertical speed, capped at 1, sets the height scale between 0.12 and 0.62; a speed of
            // 0.4 gives 0.32, so faster motion stretches the drop.
            double flight = Math.min(1, Math.abs(entity.m_20184_().f_82480_));
            pose.m_85841_(1, (float) (0.12 + flight * 0.5), 1);
            // The pose has already been moved to the drop, so the sphere is drawn at the origin;
            // the pop below must pair with the push above.
            sphere(pose, buf, Vec3.f_82478_, radius * 0.8, time, alpha);
            pose.m_85849_();
            return;
        }
        // Reset on each ground pass so the value reflects only this puddle.
        lastPuddleMax = Double.NEGATIVE_INFINITY;
        int divisions = 20;
        for (int row = 0; row < divisions; row++)
            for (int column = 0; column < divisions; column++) {
                // A 20 by 20 grid of square cells covers -radius to +radius on both x and z.
                double ax = ((double) row / divisions * 2 - 1) * radius, az = ((double) column / divisions * 2 - 1) * radius;
                double bx = ((double) (row + 1) / divisions * 2 - 1) * radius, bz = ((double) (column + 1) / divisions * 2 - 1) * radius;
                // Cells whose centre lies beyond 0.95 * radius are skipped: with radius 2, the
                // corner cell centred at (-1.9, -1.9) is 2.69 out and is dropped.
                if (Math.hypot((ax + bx) / 2, (az + bz) / 2) > radius * 0.95)
                    continue;
                for (int vertex = 0; vertex < 4; vertex++) {
                    double x = vertex == 1 || vertex == 2 ? bx : ax;
                    double z = vertex >= 2 ? bz : az;
                    // Each corner's position, including its height, comes from
                    // WaterSurface.terrainVertex for this entity and horizontal offset.
                    Vec3 point = WaterSurface.terrainVertex(entity, center, x, z);
                    lastPuddleMax = Math.max(lastPuddleMax, point.f_82480_);
                    vertex(pose, buf, point, 1, 1, 1, alpha,
                            (float) (x / (radius * 2) + 0.5), (float) (z / (radius * 2) + 0.5));
                }
            }
    }

    private ElementMeshes() {
    }
}
