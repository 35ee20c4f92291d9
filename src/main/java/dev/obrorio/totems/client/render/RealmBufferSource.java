/*
 * Wraps another buffer source so that render types with a spectral variant, as decided by
 * RealmRenderTypes.spectral, are redirected into one shared static source, while every other type
 * passes straight through.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/** Sends render types with a spectral variant to a shared spectral buffer; all others go to the wrapped source. */
public final class RealmBufferSource implements MultiBufferSource {
  private static final Map<RenderType, BufferBuilder> FIXED = new IdentityHashMap<>();
  private static final BufferSource SPECTRAL = MultiBufferSource.m_109900_(FIXED, new BufferBuilder(256));
  /**
   * Pending spectral vertices are submitted before the buffer map is cleared, since they belong to
   * types the map still holds.
   */
  public static void reset() { flush(); FIXED.clear(); }
  public static void flush() { SPECTRAL.m_109911_(); }
  private final MultiBufferSource original;
  private RealmBufferSource(MultiBufferSource original) { this.original = original; }
  public static MultiBufferSource wrap(MultiBufferSource source) {
    // Wrapping an already wrapped source returns it as is, so redirection is never applied twice.
    return source instanceof RealmBufferSource ? source : new RealmBufferSource(source);
  }
  @Override
  public VertexConsumer m_6299_(RenderType type) {
    RenderType converted = RealmRenderTypes.spectral(type);
    if (converted == type) return original.m_6299_(type);
    // Each spectral type gets its own buffer of at most 1024 bytes before vertices are requested
    // for it.
    FIXED.computeIfAbsent(converted, t -> new BufferBuilder(Math.min(1024, t.m_110507_())));
    return SPECTRAL.m_6299_(converted);
  }
}
