// Stand-in for Minecraft's GlStateManager: only what the mod calls.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

/** There is no GL context here: integer queries answer from the plain state RenderSystem keeps. */
public class GlStateManager {
    public static int _getInteger(int name) {
        if (name == GL13.GL_ACTIVE_TEXTURE) return GL13.GL_TEXTURE0 + RenderSystem.activeTextureUnit();
        if (name == GL11.GL_TEXTURE_BINDING_2D) return RenderSystem.boundTexture();
        return 0;
    }
}
