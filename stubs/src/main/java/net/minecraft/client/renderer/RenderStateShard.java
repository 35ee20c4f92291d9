// Stand-in for Minecraft's RenderStateShard: only what the mod calls.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.function.Supplier;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.resources.ResourceLocation;

/** A named piece of render state; no GL here, so setup and clear are plain callbacks. */
public abstract class RenderStateShard {
    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    protected static final ShaderStateShard f_173066_ = new ShaderStateShard("entity_translucent_shader");
    protected static final ShaderStateShard f_173108_ = new ShaderStateShard("block_shader");
    protected static final ShaderStateShard f_173081_ = new ShaderStateShard("glint_shader");
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency", true);
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    protected static final CullStateShard f_110158_ = new CullStateShard(true);
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard(true);
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true);
    protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard(true, true);
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public String name() { return name; }

    public void setupRenderState() { setupState.run(); }

    public void clearRenderState() { clearState.run(); }

    @Override
    public String toString() { return name; }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard() {
            super("no_texture", () -> { }, () -> { });
        }

        protected EmptyTextureStateShard(String name) {
            super(name, () -> { }, () -> { });
        }

        /** The texture this shard binds, if any. */
        protected Optional<ResourceLocation> m_142706_() { return Optional.empty(); }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final ResourceLocation texture;
        private final boolean blur;
        private final boolean mipmap;

        /**
         * Nothing is bound here, whereas Minecraft's texture shard binds its texture as shader
         * texture 0, with its blur and mipmap settings, on setup.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture[" + texture + (blur ? ",blur" : "") + (mipmap ? ",mipmap" : "") + "]");
            this.texture = texture;
            this.blur = blur;
            this.mipmap = mipmap;
        }

        @Override
        protected Optional<ResourceLocation> m_142706_() { return Optional.of(texture); }

        public ResourceLocation texture() { return texture; }
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String name) {
            super(name, () -> { }, () -> { });
        }

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("supplied_shader", () -> RenderSystem.setShader(shader), () -> { });
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        private final boolean blend;

        public TransparencyStateShard(String name, boolean blend) {
            // Setup and clear are empty, so blending is never switched, whereas Minecraft's
            // translucent shard enables blending with its blend function and disables it on clear.
            super(name, () -> { }, () -> { });
            this.blend = blend;
        }

        public boolean blend() { return blend; }
    }

    public static class CullStateShard extends RenderStateShard {
        private final boolean cull;

        public CullStateShard(boolean cull) {
            // Only recorded here, whereas Minecraft's no-cull shard disables face culling on setup
            // and re-enables it on clear.
            super(cull ? "cull" : "no_cull", () -> { }, () -> { });
            this.cull = cull;
        }

        public boolean cull() { return cull; }
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(boolean on) {
            super(on ? "lightmap" : "no_lightmap", () -> { }, () -> { });
        }
    }

    public static class OverlayStateShard extends RenderStateShard {
        public OverlayStateShard(boolean on) {
            super(on ? "overlay" : "no_overlay", () -> { }, () -> { });
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        private final boolean color;
        private final boolean depth;

        public WriteMaskStateShard(boolean color, boolean depth) {
            // Only recorded here, whereas Minecraft's shard sets the colour and depth write masks
            // on setup and restores them on clear.
            super(color && depth ? "color_depth_write" : color ? "color_write" : depth ? "depth_write" : "no_write", () -> { }, () -> { });
            this.color = color;
            this.depth = depth;
        }

        public boolean color() { return color; }

        public boolean depth() { return depth; }
    }
}
