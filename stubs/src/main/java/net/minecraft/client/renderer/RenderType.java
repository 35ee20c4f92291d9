// Stand-in for Minecraft's RenderType: only what the mod calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/** A named record of render state: vertex format, mode, buffer size and its shards. */
public abstract class RenderType extends RenderStateShard {
    private static final Map<List<Object>, RenderType> CACHE = new HashMap<>();
    private static final VertexFormat GUI_FORMAT = new VertexFormat("position_color", List.of("position", "color"));

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    public VertexFormat m_110508_() { return format; }

    public VertexFormat.Mode m_173186_() { return mode; }

    public int m_110507_() { return bufferSize; }

    public boolean affectsCrumbling() { return affectsCrumbling; }

    public boolean sortOnUpload() { return sortOnUpload; }

    public static CompositeRenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    /** One shared type per name and texture, as the entity factories hand out. */
    private static RenderType entity(String name, ResourceLocation texture, boolean cull, boolean translucent, boolean depth) {
        // All four entity types share the one shader shard named entity_translucent_shader here,
        // whereas Minecraft gives each entity type its own shader.
        return CACHE.computeIfAbsent(List.of(name, texture), key -> m_173215_(name, DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 256, true, translucent, CompositeState.m_110628_()
                        .m_173292_(f_173066_)
                        .m_173290_(new TextureStateShard(texture, false, false))
                        .m_110685_(translucent ? f_110139_ : null)
                        .m_110661_(cull ? f_110158_ : f_110110_)
                        .m_110671_(f_110152_)
                        .m_110677_(f_110154_)
                        .m_110687_(depth ? f_110114_ : f_110115_)
                        .m_110691_(true)));
    }

    public static RenderType m_110452_(ResourceLocation texture) {
        return entity("entity_cutout", texture, true, false, true);
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture, false, false, true);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return entity("entity_translucent", texture, false, true, true);
    }

    public static RenderType m_234338_(ResourceLocation texture) {
        return entity("entity_translucent_emissive", texture, false, true, false);
    }

    public static RenderType m_285907_() {
        return CACHE.computeIfAbsent(List.of("gui"), key -> m_173215_("gui", GUI_FORMAT, VertexFormat.Mode.QUADS, 256, false, false,
                CompositeState.m_110628_().m_110685_(f_110139_).m_110687_(f_110115_).m_110691_(false)));
    }

    /** The plain record of shards a composite type is built from. */
    public static final class CompositeState {
        /**
         * Seven shards are kept, whereas Minecraft's state also carries depth test, layering,
         * output, texturing and line shards.
         */
        final ShaderStateShard shaderState;
        final EmptyTextureStateShard f_110576_;
        final TransparencyStateShard transparencyState;
        final CullStateShard cullState;
        final LightmapStateShard lightmapState;
        final OverlayStateShard overlayState;
        final WriteMaskStateShard writeMaskState;
        final boolean outline;

        private CompositeState(CompositeStateBuilder b, boolean outline) {
            this.shaderState = b.shader;
            this.f_110576_ = b.texture;
            this.transparencyState = b.transparency;
            this.cullState = b.cull;
            this.lightmapState = b.lightmap;
            this.overlayState = b.overlay;
            this.writeMaskState = b.writeMask;
            this.outline = outline;
        }

        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        public EmptyTextureStateShard textureState() { return f_110576_; }

        public boolean outline() { return outline; }

        @Override
        public String toString() {
            StringBuilder out = new StringBuilder();
            for (RenderStateShard s : new RenderStateShard[]{shaderState, f_110576_, transparencyState, cullState,
                    lightmapState, overlayState, writeMaskState})
                if (s != null) out.append(out.length() == 0 ? "" : ",").append(s);
            return "[" + out + (outline ? ",outline" : "") + "]";
        }

        public static final class CompositeStateBuilder {
            /**
             * Unset shards stay null here, whereas Minecraft's builder starts them at explicit
             * shards for no shader, no transparency, no lightmap and no overlay.
             */
            private ShaderStateShard shader;
            private EmptyTextureStateShard texture = new EmptyTextureStateShard();
            private TransparencyStateShard transparency;
            private CullStateShard cull = f_110158_;
            private LightmapStateShard lightmap;
            private OverlayStateShard overlay;
            private WriteMaskStateShard writeMask = f_110114_;

            CompositeStateBuilder() {
            }

            public CompositeStateBuilder m_173292_(ShaderStateShard shader) { this.shader = shader; return this; }

            public CompositeStateBuilder m_173290_(EmptyTextureStateShard texture) { this.texture = texture; return this; }

            public CompositeStateBuilder m_110685_(TransparencyStateShard transparency) { this.transparency = transparency; return this; }

            public CompositeStateBuilder m_110661_(CullStateShard cull) { this.cull = cull; return this; }

            public CompositeStateBuilder m_110671_(LightmapStateShard lightmap) { this.lightmap = lightmap; return this; }

            public CompositeStateBuilder m_110677_(OverlayStateShard overlay) { this.overlay = overlay; return this; }

            public CompositeStateBuilder m_110687_(WriteMaskStateShard writeMask) { this.writeMask = writeMask; return this; }

            public CompositeState m_110691_(boolean outline) { return new CompositeState(this, outline); }
        }
    }

    public static final class CompositeRenderType extends RenderType {
        private final CompositeState f_110511_;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            // The setup and clear callbacks are empty, so the type's setup does nothing, whereas
            // Minecraft's composite type runs the setup and clear of each of its shards.
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { });
            this.f_110511_ = state;
        }

        public CompositeState state() { return f_110511_; }

        @Override
        public String toString() { return name + f_110511_; }
    }
}
