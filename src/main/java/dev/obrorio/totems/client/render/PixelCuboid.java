/*
 * Builds textured boxes for client rendering. Callers choose the texture: a block's baked quads in
 * material, a tile of a 64x32 texture in armor and the spirit methods, or bark halves in root.
 * Every face goes through face, which splits its extent into tile-sized spans. It then goes
 * through vertex, which writes one vertex per span corner with position, shaded tint, sprite UV,
 * light and normal. Texture phase comes from pixel positions, so neighbouring boxes share one
 * tiling.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Emits cuboids in pixel units (1/16 block), tiling the texture every 16 pixels. */
public final class PixelCuboid {
  /**
   * Sprite rectangle plus a 0xRRGGBB tint; vertex maps pixel UVs 0..16 linearly into it.
   */
  public record Texture(float u0, float v0, float u1, float v1, int color) {}
  /**
   * The index order north, south, west, east, up, down is the side order materialFace switches on.
   */
  private static final Direction[] DIRECTIONS = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST, Direction.UP, Direction.DOWN};
  /** Emits the faces of a cuboid using the sprites and tints of a block's baked quads. */
  public static void material(BlockState state, PoseStack pose, MultiBufferSource buffers, int light,
                              double x, double y, double z, double w, double h, double d) {
    Minecraft minecraft = Minecraft.m_91087_(); BakedModel model = minecraft.m_91289_().m_110910_(state);
    VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
    for (int direction = 0; direction < 6; ++direction) {
      // A fixed seed keeps the chosen quads the same every frame.
      List<BakedQuad> quads = model.m_213637_(state, DIRECTIONS[direction], RandomSource.m_216335_(42L));
      // A side with no quads uses the model's own sprite, untinted.
      if (quads.isEmpty()) { TextureAtlasSprite sprite = model.m_6160_();
        materialFace(direction, pose, vc, light, x, y, z, w, h, d, new Texture(sprite.m_118409_(), sprite.m_118411_(), sprite.m_118410_(), sprite.m_118412_(), 0xFFFFFF)); }
      else for (BakedQuad quad : quads) {
        TextureAtlasSprite sprite = quad.m_173410_();
        // Tinted quads take their color at the player's block position, or at the origin position
        // when there is no player; untinted ones stay white.
        int tint = quad.m_111304_() ? minecraft.m_91298_().m_92577_(state, minecraft.f_91073_, minecraft.f_91074_ == null ? BlockPos.f_121853_ : minecraft.f_91074_.m_20183_(), quad.m_111305_()) : 0xFFFFFF;
        materialFace(direction, pose, vc, light, x, y, z, w, h, d, new Texture(sprite.m_118409_(), sprite.m_118411_(), sprite.m_118410_(), sprite.m_118412_(), tint)); }
    }}
  private static void materialFace(int side, PoseStack p, VertexConsumer vc, int light, double x, double y, double z, double w, double h, double d, Texture t) {
    // Side faces flip V and start at -h*16, so their top edge meets the texture's top. With
    // h=0.25, spans(-4, 4) gives one span of uv 12..16, flipped to v 4..0, showing the top four
    // pixel rows.
    double vertical = -h * 16.0D;
    switch (side) {
      case 0 -> face(p, vc, light, x, y, z, 1,0,0, 0,1,0, w * 16, h * 16, x * 16, vertical, 0, 0, -1, t, 1f, 0.80f, true);
      // South and west start at the far corner, run U backwards and negate the phase, so the
      // texture coordinate at each point depends only on its position and matches between boxes.
      case 1 -> face(p, vc, light, x + w, y, z + d, -1,0,0, 0,1,0, w * 16, h * 16, -(x + w) * 16, vertical, 0, 0, 1, t, 1f, 0.80f, true);
      case 2 -> face(p, vc, light, x, y, z + d, 0,0,-1, 0,1,0, d * 16, h * 16, -(z + d) * 16, vertical, -1, 0, 0, t, 1f, 0.70f, true);
      case 3 -> face(p, vc, light, x + w, y, z, 0,0,1, 0,1,0, d * 16, h * 16, z * 16, vertical, 1, 0, 0, t, 1f, 0.70f, true);
      case 4 -> face(p, vc, light, x, y + h, z, 1,0,0, 0,0,1, w * 16, d * 16, x * 16, z * 16, 0, 1, 0, t, 1f, 1.0f, false);
      case 5 -> face(p, vc, light, x, y, z + d, 1,0,0, 0,0,-1, w * 16, d * 16, x * 16, -(z + d) * 16, 0, -1, 0, t, 1f, 0.55f, false);
      default -> {}
    }}
  /**
   * A 16x16 pixel cell at (x, y) of a 64x32 texture: tile(16, 16) gives u 0.25..0.5 and v 0.5..1.
   */
  public static Texture tile(int x, int y) { return new Texture(x / 64f, y / 32f, (x + 16) / 64f, (y + 16) / 32f, 0xFFFFFF); }

  /**
   * Sizes and phases are in pixels; sizes are divided by 16 and the box sits at the pose origin.
   * Alpha below 0.999 selects a different render type.
   */
  public static void armor(PoseStack pose, MultiBufferSource buffers, int light, double w, double h, double d, double px, double py, double pz, int tileX, int tileY, float alpha) {
    ResourceLocation texture = new ResourceLocation("zambesitotems", "textures/entity/earth_armor.png");
    Texture t = tile(tileX, tileY);
    Texture[] faces = {t, t, t, t, t, t};
    VertexConsumer vc = buffers.m_6299_(alpha >= 0.999D ? RenderType.m_110458_(texture) : RenderType.m_110473_(texture));
    box(pose, vc, light, 0, 0, 0, w / 16.0D, h / 16.0D, d / 16.0D, px, py, pz, faces, alpha, true);
  }
  public static void spirit(PoseStack p, MultiBufferSource buffers, int tile, double x, double y, double z,
                            double w, double h, double d, float alpha) { spiritTint(p, buffers, tile, x, y, z, w, h, d, alpha, 0xFFFFFF); }
  public static void spiritTint(PoseStack p, MultiBufferSource buffers, int tile, double x, double y, double z,
                                double w, double h, double d, float alpha, int color) {
    VertexConsumer vc = buffers.m_6299_(SpiritModels.TYPE);
    // Tiles count row by row, four per row, so tile 5 is the cell at pixels (16, 16).
    Texture uv = tile(tile % 4 * 16, tile / 4 * 16); Texture t = new Texture(uv.u0(), uv.v0(), uv.u1(), uv.v1(), color);
    // Positions are in blocks; phases are the position times 16 with Y negated, so adjacent boxes
    // tile continuously.
    box(p, vc, 15728880, x, y, z, w, h, d, x * 16, -y * 16, z * 16, new Texture[]{t, t, t, t, t, t}, alpha, false);
  }

  /** One root segment running along the local z axis from 0 to length. */
  public static void root(PoseStack p, VertexConsumer vc, int light, double thickness,
                          double length, double along, int seed) {
    Texture bark = new Texture(0, 0, .5f, 1, 0xFFFFFF), end = new Texture(.5f, 0, 1, 1, 0xFFFFFF);
    double r = thickness / 2.0D, w = thickness * 16.0D, h = length * 16.0D;
    // The seed shifts U so neighbouring roots differ: seed 7 gives floorMod(21, 16) = 5, and
    // floorMod keeps negative seeds in 0..15. V starts at along times 16, continuing the bark from
    // earlier segments.
    double u = Math.floorMod(seed * 3, 16), v = along * 16.0D;
    face(p, vc, light, -r, -r, 0,  0,1,0, 0,0,1, w,h, u,v, -1, 0, 0, bark, 1, .75f, false);
    face(p, vc, light,  r,  r, 0,  0,-1,0, 0,0,1, w,h, u,v,  1, 0, 0, bark, 1, .85f, false);
    face(p, vc, light, -r,  r, 0,  1,0,0, 0,0,1, w,h, u,v,  0, 1, 0, bark, 1, 1f, false);
    face(p, vc, light,  r, -r, 0, -1,0,0, 0,0,1, w,h, u,v,  0,-1, 0, bark, 1, .60f, false);
    // Caps are w by w squares from phase 7, so a root 2 pixels thick samples pixels 7..9, around
    // the middle of the end texture.
    face(p, vc, light, -r, -r, 0,  1,0,0, 0,1,0, w,w, 7,7, 0,0,-1, end, 1, .70f, false);
    face(p, vc, light,  r, -r, length, -1,0,0, 0,1,0, w,w, 7,7, 0,0,1, end, 1, .85f, false); }

  /**
   * t is in north, south, west, east, up, down order. Phase comes from px, py, pz rather than the
   * position, V is never flipped, and armor swaps the top and bottom shades.
   */
  private static void box(PoseStack pose, VertexConsumer vc, int light, double x, double y, double z, double w, double h, double d, double px, double py, double pz, Texture[] t, float alpha, boolean armor) {
    face(pose, vc, light, x, y, z,  1,0,0, 0,1,0, w*16, h*16, px, py, 0,0,-1, t[0], alpha, 0.95f, false);
    face(pose, vc, light, x+w, y, z+d, -1,0,0, 0,1,0, w*16, h*16, -px-w*16, py, 0,0,1, t[1], alpha, 0.70f, false);
    face(pose, vc, light, x, y, z+d, 0,0,-1, 0,1,0, d*16, h*16, -pz-d*16, py, -1,0,0, t[2], alpha, 0.70f, false);
    face(pose, vc, light, x+w, y, z, 0,0,1, 0,1,0, d*16, h*16, pz, py, 1,0,0, t[3], alpha, 0.70f, false);
    face(pose, vc, light, x, y+h, z, 1,0,0, 0,0,1, w*16, d*16, px, pz, 0,1,0, t[4], alpha, armor ? 0.55f : 1f, false);
    face(pose, vc, light, x, y, z+d, 1,0,0, 0,0,-1, w*16, d*16, px, -pz-d*16, 0,-1,0, t[5], alpha, armor ? 1f : 0.55f, false); }
  /**
   * Each pair of spans is one quad, so UVs stay within one 0..16 cell of the sprite and repeats
   * become extra quads. Width 24 from phase 0 gives spans 0..16 (uv 0..16) and 16..24 (uv 0..8). A
   * width or height of zero or less yields no spans and draws nothing.
   */
  private static void face(PoseStack pose, VertexConsumer vc, int light, double x, double y, double z, double ux, double uy, double uz, double vx, double vy, double vz, double w, double h, double phaseU, double phaseV, float nx, float ny, float nz, Texture t, float alpha, float shade, boolean flipV) {
    for (PixelUv.Span u : PixelUv.spans(phaseU, w)) for (PixelUv.Span v : PixelUv.spans(phaseV, h)) {
      vertex(pose, vc, light, x, y, z, ux, uy, uz, vx, vy, vz, u.from(), v.from(), u.uvFrom(), flipV ? 16 - v.uvFrom() : v.uvFrom(), nx, ny, nz, t, alpha, shade);
      vertex(pose, vc, light, x, y, z, ux, uy, uz, vx, vy, vz, u.from(), v.to(), u.uvFrom(), flipV ? 16 - v.uvTo() : v.uvTo(), nx, ny, nz, t, alpha, shade);
      vertex(pose, vc, light, x, y, z, ux, uy, uz, vx, vy, vz, u.to(), v.to(), u.uvTo(), flipV ? 16 - v.uvTo() : v.uvTo(), nx, ny, nz, t, alpha, shade);
      vertex(pose, vc, light, x, y, z, ux, uy, uz, vx, vy, vz, u.to(), v.from(), u.uvTo(), flipV ? 16 - v.uvFrom() : v.uvFrom(), nx, ny, nz, t, alpha, shade); }}
  /**
   * Position adds the u and v offsets along the two axes, in pixels divided by 16. Each tint
   * channel is scaled by shade, so white at 0.55 gives 140, and alpha becomes 0..255.
   */
  private static void vertex(PoseStack pose, VertexConsumer vc, int light, double x, double y, double z, double ux, double uy, double uz, double vx, double vy, double vz, double u, double v, double tu, double tv, float nx, float ny, float nz, Texture t, float alpha, float shade) {
    vc.m_252986_(pose.m_85850_().m_252922_(), (float)(x + (ux*u + vx*v) / 16.0D), (float)(y + (uy*u + vy*v) / 16.0D), (float)(z + (uz*u + vz*v) / 16.0D))
      .m_6122_((int)((t.color() >> 16 & 255) * shade), (int)((t.color() >> 8 & 255) * shade), (int)((t.color() & 255) * shade), (int)(255 * alpha))
      .m_7421_(t.u0() + (t.u1() - t.u0()) * (float)tu / 16.0F, t.v0() + (t.v1() - t.v0()) * (float)tv / 16.0F)
      .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(pose.m_85850_().m_252943_(), nx, ny, nz).m_5752_(); }
  private PixelCuboid() {} }
