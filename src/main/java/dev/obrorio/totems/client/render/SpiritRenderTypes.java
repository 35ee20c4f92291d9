/*
 * Builds textured quad render types for the spirit and totem visuals from composite states. Four
 * factories each keep their own HashMap and use computeIfAbsent, so repeated calls with an equal
 * ResourceLocation return the same instance. dome builds a fresh one on each call. All five share
 * the vertex format, quad mode, buffer size 256 and their first four state shards. They differ
 * only in the last two shard constants and the final boolean.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Render types for the spirit models and related totem visuals, cached per texture where shared. */
public final class SpiritRenderTypes extends RenderType {
    /**
     * Extending RenderType lets the static factories name the protected shard constants directly;
     * this private constructor satisfies the superclass and keeps other code from making
     * instances.
     */
    private SpiritRenderTypes() {
        super("spirit_inside", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256,
                false, true, () -> { }, () -> { });
    }

    /**
     * Cache for inside, one entry per texture; no code here removes entries.
     */
    private static final Map<ResourceLocation, RenderType> SKINS = new HashMap<>();

    public static RenderType inside(ResourceLocation texture) {
        // Every inside type carries the name spirit_inside whatever the texture; they differ only
        // through the texture shard.
        return SKINS.computeIfAbsent(texture, key -> RenderType.m_173215_("spirit_inside",
                DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173066_)
                        .m_173290_(new RenderStateShard.TextureStateShard(key, false, false))
                        .m_110685_(f_110139_)
                        .m_110677_(f_110154_)
                        .m_110671_(f_110152_)
                        .m_110661_(f_110110_)
                        .m_110687_(f_110115_)
                        .m_110691_(true)));
    }

    /** Not cached: every call builds a new render type. */
    public static RenderType dome(ResourceLocation texture) {
        // Uses the same shards as inside; only the final flag is false.
        return RenderType.m_173215_("spirit_dome",
                DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173066_)
                        .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                        .m_110685_(f_110139_)
                        .m_110677_(f_110154_)
                        .m_110671_(f_110152_)
                        .m_110661_(f_110110_)
                        .m_110687_(f_110115_)
                        .m_110691_(false));
    }

    private static final Map<ResourceLocation, RenderType> SHELLS = new HashMap<>();

    public static RenderType shell(ResourceLocation texture) {
        // Differs from inside in the shard constants passed to the last two state setters, keeping
        // the final flag true.
        return SHELLS.computeIfAbsent(texture, key -> RenderType.m_173215_("spirit_shell",
                DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173066_)
                        .m_173290_(new RenderStateShard.TextureStateShard(key, false, false))
                        .m_110685_(f_110139_)
                        .m_110677_(f_110154_)
                        .m_110671_(f_110152_)
                        .m_110661_(f_110158_)
                        .m_110687_(f_110114_)
                        .m_110691_(true)));
    }

    private static final Map<ResourceLocation, RenderType> STAND_GLASS = new HashMap<>();

    public static RenderType standGlass(ResourceLocation texture) {
        // Same state as shell except the final flag is false, cached in its own map.
        return STAND_GLASS.computeIfAbsent(texture, key -> RenderType.m_173215_("totem_stand_glass",
                DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173066_)
                        .m_173290_(new RenderStateShard.TextureStateShard(key, false, false))
                        .m_110685_(f_110139_)
                        .m_110677_(f_110154_)
                        .m_110671_(f_110152_)
                        .m_110661_(f_110158_)
                        .m_110687_(f_110114_)
                        .m_110691_(false)));
    }

    private static final Map<ResourceLocation, RenderType> PENDANTS = new HashMap<>();

    public static RenderType pendant(ResourceLocation texture) {
        // Combines the first differing shard from shell with the second from inside, with the
        // final flag true.
        return PENDANTS.computeIfAbsent(texture, key -> RenderType.m_173215_("totem_transparent_pendant",
                DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true,
                CompositeState.m_110628_()
                        .m_173292_(f_173066_)
                        .m_173290_(new RenderStateShard.TextureStateShard(key, false, false))
                        .m_110685_(f_110139_)
                        .m_110677_(f_110154_)
                        .m_110671_(f_110152_)
                        .m_110661_(f_110158_)
                        .m_110687_(f_110115_)
                        .m_110691_(true)));
    }
}
