/*
 * Renders a totem stand block entity from stand/model.json, parsed once and kept until clear. It
 * rotates everything to the block's facing, draws six glass elements with the two doors swung open
 * by the stand's progress, and then hangs the displayed totem inside through
 * TotemGeometry.renderHanging. Each element is drawn between its own push and pop, so the door
 * rotation never leaks into the other elements.
 */
package dev.obrorio.totems.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.stand.TotemStandBlock;
import dev.obrorio.totems.stand.TotemStandEntity;
import dev.obrorio.totems.state.TotemType;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public final class TotemStandRenderer implements BlockEntityRenderer<TotemStandEntity> {
  /**
   * Null until first use and again after clear, which forces the next render to reread the file.
   */
  private static JsonObject model;
  private static final ResourceLocation GLASS = new ResourceLocation("zambesitotems", "textures/block/stand_glass.png");
  public TotemStandRenderer(BlockEntityRendererProvider.Context ctx) {}
  public static void clear() { model = null; }
  /**
   * A read failure becomes an IllegalStateException; nothing is cached until parsing succeeds.
   */
  private static JsonObject model() { if (model == null) try (BufferedReader r = Minecraft.m_91087_().m_91098_().m_215597_(new ResourceLocation("zambesitotems", "stand/model.json"))) { model = JsonParser.parseReader(r).getAsJsonObject(); } catch (IOException e) { throw new IllegalStateException("Stand model", e); } return model; }
  @Override public void m_6922_(TotemStandEntity stand, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
    // Drawing is centred on the block, then rotated by the angle from the FACING property, offset
    // by 180 degrees.
    pose.m_85836_(); pose.m_85837_(.5,0,.5); pose.m_252781_(Axis.f_252436_.m_252977_(-stand.m_58900_().m_61143_(TotemStandBlock.FACING).m_122435_()-180));
    var elements = model().getAsJsonArray("elements");
    // Elements 5 and 6 are the doors, swung open around their hinges
    for (int i=1;i<=6;i++) { pose.m_85836_(); if (i==5||i==6) { double hinge=(i==5?8.0:-8.0); pose.m_85837_(hinge/16,20.9/16,-.5); pose.m_252781_(Axis.f_252436_.m_252977_((i==5?-90:90)*stand.progress(partialTick))); pose.m_85837_(-hinge/16,-20.9/16,.5);} glass(elements.get(i).getAsJsonObject(), pose, buffers.m_6299_(SpiritRenderTypes.standGlass(GLASS)), light); pose.m_85849_(); }
    // The totem hangs from 19.6/16 up, 20/16 for FIRE, and 1.15/16 toward negative z, fitted
    // within 9/16 by 3.8/16. It always uses the inactive model name.
    ItemStack item = stand.displayed(); if (item.m_41720_() instanceof TotemItem totem) { pose.m_85837_(0,(19.6+(totem.type==TotemType.FIRE?.4:0))/16,-1.15/16); TotemGeometry.renderHanging(totem.type.name().toLowerCase(Locale.ROOT), pose, buffers, light, 9f/16f, 3.8f/16f); }
    pose.m_85849_();
  }
  private static float[] vec(JsonArray a){return new float[]{a.get(0).getAsFloat()/16,a.get(1).getAsFloat()/16,a.get(2).getAsFloat()/16};}
  /**
   * Unlike TotemGeometry.load, this ignores element rotation and inverted flags and takes from and
   * to as given, so from is expected to be the lower corner.
   */
  private static void glass(JsonObject cube, PoseStack pose, VertexConsumer v, int light){
    float[] a=vec(cube.getAsJsonArray("from")),b=vec(cube.getAsJsonArray("to")); float x0=a[0],y0=a[1],z0=a[2],x1=b[0],y1=b[1],z1=b[2];
    // UVs assume a 64-pixel texture, and faces with zero UV width or height are skipped. Each
    // vertex is pushed 0.00125 outward along the face normal, so the glass sits just off the
    // element's surface.
    for(var entry:cube.getAsJsonObject("faces").entrySet()){var f=entry.getValue().getAsJsonObject();var uv=f.getAsJsonArray("uv");float u0=uv.get(0).getAsFloat()/64,v0=uv.get(1).getAsFloat()/64,u1=uv.get(2).getAsFloat()/64,v1=uv.get(3).getAsFloat()/64;if(u0==u1||v0==v1)continue;float[][] fs=switch(entry.getKey()){case "north"->new float[][]{{x1,y0,z0},{x0,y0,z0},{x0,y1,z0},{x1,y1,z0}};case "south"->new float[][]{{x0,y0,z1},{x1,y0,z1},{x1,y1,z1},{x0,y1,z1}};case "east"->new float[][]{{x1,y0,z1},{x1,y0,z0},{x1,y1,z0},{x1,y1,z1}};case "west"->new float[][]{{x0,y0,z0},{x0,y0,z1},{x0,y1,z1},{x0,y1,z0}};case "up"->new float[][]{{x0,y1,z1},{x1,y1,z1},{x1,y1,z0},{x0,y1,z0}};default->new float[][]{{x0,y0,z0},{x1,y0,z0},{x1,y0,z1},{x0,y0,z1}};};float[][] tex={{u1,v1},{u0,v1},{u0,v0},{u1,v0}};Vector3f normal=new Vector3f(fs[1]).sub(new Vector3f(fs[0])).cross(new Vector3f(fs[2]).sub(new Vector3f(fs[0]))).normalize();for(int i=0;i<4;i++)v.m_252986_(pose.m_85850_().m_252922_(),fs[i][0]+normal.x*.00125f,fs[i][1]+normal.y*.00125f,fs[i][2]+normal.z*.00125f).m_6122_(255,255,255,255).m_7421_(tex[i][0],tex[i][1]).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(pose.m_85850_().m_252943_(),normal.x,normal.y,normal.z).m_5752_();} }
  @Override public int m_142163_(){return 64;}
}
