// Stand-in for Minecraft's PoseStack: only what the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() { return pose; }

        public Matrix3f m_252943_() { return normal; }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public Pose m_85850_() { return stack.getLast(); }

    public void m_85836_() {
        Pose top = stack.getLast();
        stack.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    public void m_85849_() {
        // Popping the last pose throws here, while Minecraft removes it with no check.
        if (stack.size() <= 1) throw new IllegalStateException("pose stack underflow");
        stack.removeLast();
    }

    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    public void m_252880_(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) {
        Pose top = stack.getLast();
        top.pose.scale(x, y, z);
        if (x == y && y == z) {
            // A uniform scale only flips the normals when negative.
            if (x < 0F) top.normal.scale(-1F);
        } else {
            float ix = 1F / x, iy = 1F / y, iz = 1F / z;
            float cube = (float) Math.cbrt(ix * iy * iz);
            top.normal.scale(cube * ix, cube * iy, cube * iz);
        }
    }

    public void m_252781_(Quaternionf rotation) {
        Pose top = stack.getLast();
        top.pose.rotate(rotation);
        top.normal.rotate(rotation);
    }

    public void m_252931_(Matrix4f matrix) {
        Pose top = stack.getLast();
        top.pose.mul(matrix);
        // This also updates the normal matrix with the inverse transpose, while Minecraft's
        // version changes only the pose matrix.
        top.normal.mul(new Matrix3f(matrix).invert().transpose());
    }

    /** How many poses are pushed above the starting one. */
    public int depth() { return stack.size() - 1; }
}
