/*
 * Produces recolored copies of textures for the spectral render types. get reads a texture's
 * pixels, passes each through color, and registers the result as a new dynamic texture under a
 * numbered name. A copy is kept per source texture with the GL id it came from, and a new id
 * triggers a rebuild that releases the old copy. clear releases every copy.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

/** Caches color-transformed copies of textures, rebuilt when the source texture's GL id changes. */
public final class RealmSpectralTextures {
  private record Snapshot(int originalId, ResourceLocation texture) {}
  private static final Map<ResourceLocation, Snapshot> CACHE = new HashMap<>();
  private static long next;
  public static ResourceLocation get(ResourceLocation original) {
    Minecraft mc = Minecraft.m_91087_();
    AbstractTexture texture = mc.m_91097_().m_118506_(original);
    int id = texture.m_117963_(); Snapshot cached = CACHE.get(original);
    if (cached != null && cached.originalId() == id) return cached.texture();
    // The active unit and binding are saved because reading pixels back may bind the source; the
    // finally block restores them even on the early return.
    int active = GlStateManager._getInteger(GL13.GL_ACTIVE_TEXTURE);
    RenderSystem.activeTexture(GL13.GL_TEXTURE0);
    int bound = GlStateManager._getInteger(GL11.GL_TEXTURE_BINDING_2D);
    try {
      NativeImage pixels = null;
      Optional<Resource> resource = mc.m_91098_().m_213713_(original);
      if (resource.isPresent()) try (InputStream stream = resource.get().m_215507_()) { pixels = NativeImage.m_85058_(stream); }
      catch (IOException ignored) {}
      // Without a readable resource, the pixels are read back from level 0 of the GPU texture; a
      // zero size returns the original name uncached, so the next call tries again.
      if (pixels == null) {
        RenderSystem.bindTexture(id);
        int width = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
        int height = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
        if (width <= 0 || height <= 0) return original;
        pixels = new NativeImage(width, height, false); pixels.m_85045_(0, false); }
      pixels.m_284481_(RealmSpectralTextures::color);
      ResourceLocation location = new ResourceLocation("zambesitotems", "realm/snapshot_" + next++);
      mc.m_91097_().m_118495_(location, new DynamicTexture(pixels));
      if (cached != null) mc.m_91097_().m_118513_(cached.texture());
      CACHE.put(original, new Snapshot(id, location));
      return location;
    } finally { RenderSystem.bindTexture(bound); RenderSystem.activeTexture(active); }}
  public static int color(int pixel) {
    // Alpha keeps 66 percent, so 255 becomes 168. Brightness, weighting the low byte as red, then
    // green, then blue, picks a point on a warm ramp: detail 0 gives r 199, g 148, b 41, and
    // detail 1 gives 255, 247, 194. Red goes back in the low byte.
    int a = (int)((pixel >>> 24) * .66F);
    float detail = ((pixel & 255) * .299F + (pixel >>> 8 & 255) * .587F + (pixel >>> 16 & 255) * .114F) / 255F;
    int r = Math.round((.78F + .22F * detail) * 255F);
    int g = Math.round((.58F + .39F * detail) * 255F);
    int b = Math.round((.16F + .60F * detail) * 255F);
    return a << 24 | b << 16 | g << 8 | r; }
  public static void clear() {
    TextureManager textures = Minecraft.m_91087_().m_91097_();
    for (Snapshot snapshot : CACHE.values()) textures.m_118513_(snapshot.texture());
    CACHE.clear(); }
  private RealmSpectralTextures() {}
}
