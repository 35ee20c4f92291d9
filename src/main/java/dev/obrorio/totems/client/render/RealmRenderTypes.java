/*
 * Loads four realm shaders on shader registration and turns render types that expose a texture
 * through RealmCompositeView into cached spectral variants. Each variant draws a recolored copy of
 * that texture with the matching realm shader. Every registration clears these caches first, so
 * variants and snapshots are rebuilt against the new shaders. A type with no variant maps to
 * itself, which is how RealmBufferSource tells whether to redirect.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers the realm shaders and maps textured render types to cached spectral variants. */
@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RealmRenderTypes extends RenderType {
  /**
   * Filled by the registration callbacks; the shader shards read them through suppliers, so a
   * variant uses whichever instance is current when it draws.
   */
  private static ShaderInstance entityShader, blockShader, glintShader, particleShader;
  public static ShaderInstance particleShader() { return particleShader; }
  private static final Map<RenderType, RenderType> TYPES = new IdentityHashMap<>();
  private RealmRenderTypes() { super("realm", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS,
    256, false, true, () -> {}, () -> {}); }
  @SubscribeEvent
  public static void shaders(RegisterShadersEvent e) throws IOException {
    WaterBufferSource.reset();
    // Caches are dropped before the new shaders arrive, and RealmBufferSource.reset also submits
    // anything pending in the old spectral types.
    RealmSpectralTextures.clear(); DeathSpiritTextures.clear(); TYPES.clear(); RealmBufferSource.reset();
    e.registerShader(new ShaderInstance(e.getResourceProvider(), new ResourceLocation("zambesitotems", "realm_particle"), DefaultVertexFormat.f_85813_), s -> particleShader = s);
    e.registerShader(new ShaderInstance(e.getResourceProvider(), new ResourceLocation("zambesitotems", "realm_entity"), DefaultVertexFormat.f_85812_), s -> entityShader = s);
    e.registerShader(new ShaderInstance(e.getResourceProvider(), new ResourceLocation("zambesitotems", "realm_block"), DefaultVertexFormat.f_85811_), s -> blockShader = s);
    e.registerShader(new ShaderInstance(e.getResourceProvider(), new ResourceLocation("zambesitotems", "realm_glint"), DefaultVertexFormat.f_85817_), s -> glintShader = s); }
  public static RenderType spectral(RenderType original) {
    return TYPES.computeIfAbsent(original, type -> {
      ResourceLocation texture = type instanceof RealmCompositeView c ? c.realmTexture() : null;
      // Types that are not a RealmCompositeView, or return no texture, are cached as themselves.
      if (texture == null) return type;
      VertexFormat format = type.m_110508_();
      ResourceLocation spiritTexture = RealmSpectralTextures.get(texture);
      RenderStateShard.ShaderStateShard shader = format.equals(DefaultVertexFormat.f_85812_) ? new RenderStateShard.ShaderStateShard(() -> entityShader)
        : format.equals(DefaultVertexFormat.f_85811_) ? new RenderStateShard.ShaderStateShard(() -> blockShader)
        : format.equals(DefaultVertexFormat.f_85817_) ? new RenderStateShard.ShaderStateShard(() -> glintShader) : null;
      // Only the three vertex formats paired with a realm shader get a variant; any other format
      // keeps the original type.
      if (shader == null) return type;
      // The variant keeps the original's vertex format, draw mode and buffer size, and samples the
      // spectral snapshot without blur or mipmapping.
      return m_173215_("realm_spectral", format, type.m_173186_(), type.m_110507_(), true, true,
        RenderType.CompositeState.m_110628_().m_173292_(shader)
          .m_173290_(new TextureStateShard(spiritTexture, false, false))
          .m_110685_(f_110139_).m_110661_(f_110110_).m_110671_(f_110152_)
          .m_110677_(f_110154_).m_110687_(f_110114_).m_110691_(false)); }); }
}
