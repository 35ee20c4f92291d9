// Stand-in for Minecraft's RenderSystem: only what the mod calls.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL13;

/** Keeps the render state as plain fields; no OpenGL is called. */
public class RenderSystem {
    private static final int UNITS = 12;
    private static int activeUnit;
    private static final int[] boundTextures = new int[UNITS];
    private static boolean blend;
    private static boolean defaultBlend;
    private static boolean depthMask = true;
    private static Supplier<ShaderInstance> shader = () -> null;
    private static final ResourceLocation[] shaderTextures = new ResourceLocation[UNITS];
    private static final Matrix4f projection = new Matrix4f();

    public static void activeTexture(int unit) {
        // A unit outside the twelve kept slots is clamped to the nearest one, while Minecraft's
        // state array of twelve units would be indexed out of range.
        activeUnit = Math.max(0, Math.min(UNITS - 1, unit - GL13.GL_TEXTURE0));
    }

    public static int activeTextureUnit() { return activeUnit; }

    public static void bindTexture(int id) {
        boundTextures[activeUnit] = id;
    }

    public static int boundTexture() { return boundTextures[activeUnit]; }

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    public static boolean blend() { return blend; }

    /**
     * This only sets a flag that nothing here clears, while Minecraft sets the source-alpha,
     * one-minus-source-alpha blend function.
     */
    public static void defaultBlendFunc() { defaultBlend = true; }

    public static boolean defaultBlend() { return defaultBlend; }

    public static void depthMask(boolean write) { depthMask = write; }

    public static boolean depthMask() { return depthMask; }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier; }

    public static ShaderInstance getShader() { return shader.get(); }

    public static void setShaderTexture(int unit, ResourceLocation texture) { shaderTextures[unit] = texture; }

    public static ResourceLocation shaderTexture(int unit) { return shaderTextures[unit]; }

    public static Matrix4f getProjectionMatrix() { return projection; }

    /** The host sets the frame's projection here. */
    public static void setProjectionMatrix(Matrix4f matrix) { projection.set(matrix); }
}
