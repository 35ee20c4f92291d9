/*
 * Loads block-model-style JSON pendant models into cached quads, renders them, and derives the
 * chest-armor cutout patches from them. Models are parsed once per name by load into CACHE. render
 * and renderHanging draw those quads, and renderHanging first scales and centres the model to fit
 * a box. chestPatches rasterises the emissive and outline faces of earth_active, with texture
 * alpha from the ALPHA cache, into a grid and merges the uncovered cells into rectangles kept in
 * CHEST. clear empties all three caches together, because CHEST is derived from the other two.
 */
package dev.obrorio.totems.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public final class TotemGeometry {
  private record Vertex(float x, float y, float z, float u, float v) {}
  /**
   * Vertices are kept in the winding order built by load, so normal, the unit cross product of the
   * first two edges, faces outward for that order.
   */
  private record Face(ResourceLocation texture, boolean emissive, boolean outline, Vertex[] vertices, Vector3f normal) {}
  private static final Map<String, List<Face>> CACHE = new HashMap<>();
  /**
   * One entry per texel, indexed y*width+x, holding the top 8 bits of the pixel int, so each value
   * is 0 to 255.
   */
  private record Alpha(int width, int height, int[] values) {}
  public record Patch(double x, double y, double width, double height) {}
  private static final Map<ResourceLocation, Alpha> ALPHA = new HashMap<>();
  /**
   * Keyed by the chestArmor flag, so this holds at most two patch lists.
   */
  private static final Map<Boolean, List<Patch>> CHEST = new HashMap<>();
  public static void clear() { CACHE.clear(); ALPHA.clear(); CHEST.clear(); }

  private static Alpha alpha(ResourceLocation texture) {
    // Each texture is read once; a read failure becomes an IllegalStateException naming the
    // texture.
    return ALPHA.computeIfAbsent(texture, key -> { try (var input = Minecraft.m_91087_().m_91098_().m_215595_(key); var image = NativeImage.m_85058_(input)) { int width = image.m_84982_(); int height = image.m_85084_(); int[] values = new int[width * height]; for (int y=0;y<height;y++) for (int x=0;x<width;x++) values[y*width+x] = image.m_84985_(x,y) >>> 24; return new Alpha(width,height,values); } catch (IOException e) { throw new IllegalStateException("Cannot read pendant alpha "+key, e); } });
  }

  /**
   * Model units are multiplied by 16 before fitting, and with chest armor the fitted x is widened
   * by 15 percent, so 2.0 becomes 2.3.
   */
  private static ArmorCutout.Point project(Vertex vertex, boolean chestArmor) {
    return new ArmorCutout.Point(EarthNecklaceFit.x(vertex.x * 16f) * (chestArmor?1.15:1), EarthNecklaceFit.y(vertex.y * 16f), vertex.u, vertex.v);
  }

  public static List<Patch> chestPatches(boolean chestArmor) {
    return CHEST.computeIfAbsent(chestArmor, key -> {
      // The grid covers x from -3 to 3 and y from 1 to 8 at 64 cells per unit, which gives 448
      // rows by 384 columns; every cell starts uncovered.
      int scale = 64, rows = 7 * scale, columns = 6 * scale;
      boolean[][] solid = new boolean[rows][columns];
      for (boolean[] row : solid) Arrays.fill(row, true);
      // Only emissive or outline faces cut holes; the model is loaded into CACHE if it is absent.
      for (Face face : CACHE.computeIfAbsent("earth_active", TotemGeometry::load)) {
        if (!face.emissive && !face.outline) continue;
        Alpha a = alpha(face.texture); Vertex[] v = face.vertices;
        // Each quad is split into the triangles 0-1-2 and 0-2-3.
        for (int[] triangle : new int[][]{{0,1,2},{0,2,3}}) {
          var p=project(v[triangle[0]],key); var q=project(v[triangle[1]],key); var r=project(v[triangle[2]],key);
          // The triangle's bounding box is converted to cell indices and clamped to the grid, e.g.
          // a minimum x of -0.5 gives floor(2.5*64) = 160.
          int x0=Math.max(0,(int)Math.floor((Math.min(p.x(),Math.min(q.x(),r.x()))+3.0)*scale)); int x1=Math.min(columns-1,(int)Math.ceil((Math.max(p.x(),Math.max(q.x(),r.x()))+3.0)*scale));
          int y0=Math.max(0,(int)Math.floor((Math.min(p.y(),Math.min(q.y(),r.y()))-1.0)*scale)); int y1=Math.min(rows-1,(int)Math.ceil((Math.max(p.y(),Math.max(q.y(),r.y()))-1.0)*scale));
          // A cell is cleared when ArmorCutout.opaque reports true at its centre, e.g. cell x 0 is
          // tested at -3 + 0.5/64.
          for(int y=y0;y<=y1;y++) for(int x=x0;x<=x1;x++) if(ArmorCutout.opaque(-3.0+(x+0.5)/scale,1.0+(y+0.5)/scale,p,q,r,a.width,a.height,a.values)) solid[y][x]=false;
        }
      }
      // Merge the remaining uncovered cells greedily into rectangles
      List<Patch> result = new ArrayList<>();
      // Each still-uncovered cell starts a rectangle that grows right along its row, then down
      // while the next row is uncovered across the full width; its cells are then cleared so no
      // cell lands in two patches. Column 192 maps back to x = -3 + 192/64 = 0.
      for(int y=0;y<rows;y++) for(int x=0;x<columns;x++) if(solid[y][x]) { int width=1,height=1; while(x+width<columns&&solid[y][x+width]) width++; boolean extend=true; while(y+height<rows&&extend){ for(int a=0;a<width;a++) if(!solid[y+height][x+a]){extend=false;break;} if(extend) height++; } for(int yy=0;yy<height;yy++) for(int xx=0;xx<width;xx++) solid[y+yy][x+xx]=false; result.add(new Patch(-3.0+x/(double)scale,1.0+y/(double)scale,width/(double)scale,height/(double)scale)); }
      return List.copyOf(result);
    });
  }

  /**
   * JSON coordinates are in sixteenths, so 8 becomes 0.5.
   */
  private static float[] vec(JsonArray a){return new float[]{a.get(0).getAsFloat()/16f,a.get(1).getAsFloat()/16f,a.get(2).getAsFloat()/16f};}
  private static List<Face> load(String name){
    List<Face> faces=new ArrayList<>();
    // Reads zambesitotems:wearables/<name>.json.
    try(var reader=Minecraft.m_91087_().m_91098_().m_215597_(new ResourceLocation("zambesitotems","wearables/"+name+".json"))){
      JsonObject root=JsonParser.parseReader(reader).getAsJsonObject(); JsonObject textures=root.getAsJsonObject("textures");
      // UVs are divided by texture_size, or by 16 when it is absent.
      float uvw=16,uvh=16; if(root.has("texture_size")){uvw=root.getAsJsonArray("texture_size").get(0).getAsFloat();uvh=root.getAsJsonArray("texture_size").get(1).getAsFloat();}
      for(var element:root.getAsJsonArray("elements")){
        JsonObject cube=element.getAsJsonObject();float[] a=vec(cube.getAsJsonArray("from")),b=vec(cube.getAsJsonArray("to"));
        float x0=Math.min(a[0],b[0]),x1=Math.max(a[0],b[0]),y0=Math.min(a[1],b[1]),y1=Math.max(a[1],b[1]),z0=Math.min(a[2],b[2]),z1=Math.max(a[2],b[2]);
        for(var entry:cube.getAsJsonObject("faces").entrySet()){
          // Each direction lists its four corners in winding order; any key other than the five
          // named, including down, gets the bottom face.
          float[][] fs=switch(entry.getKey()){case "north"->new float[][]{{x1,y0,z0},{x0,y0,z0},{x0,y1,z0},{x1,y1,z0}};case "south"->new float[][]{{x0,y0,z1},{x1,y0,z1},{x1,y1,z1},{x0,y1,z1}};case "west"->new float[][]{{x0,y0,z0},{x0,y0,z1},{x0,y1,z1},{x0,y1,z0}};case "east"->new float[][]{{x1,y0,z1},{x1,y0,z0},{x1,y1,z0},{x1,y1,z1}};case "up"->new float[][]{{x0,y1,z1},{x1,y1,z1},{x1,y1,z0},{x0,y1,z0}};default->new float[][]{{x0,y0,z0},{x1,y0,z0},{x1,y0,z1},{x0,y0,z1}};};
          JsonObject f=entry.getValue().getAsJsonObject();
          // A face texture such as "#gem" drops its first character, is looked up in textures, and
          // "ns:path" becomes "ns:textures/path.png".
          String key=f.get("texture").getAsString().substring(1);ResourceLocation loc=new ResourceLocation(textures.get(key).getAsString());ResourceLocation tex=new ResourceLocation(loc.m_135827_(),"textures/"+loc.m_135815_()+".png");JsonArray uv=f.getAsJsonArray("uv");float u0=uv.get(0).getAsFloat()/uvw,v0=uv.get(1).getAsFloat()/uvh,u1=uv.get(2).getAsFloat()/uvw,v1=uv.get(3).getAsFloat()/uvh;
          // Face rotation is counted in quarter turns, so 90 shifts each corner's UV by one slot;
          // every element must carry an inverted flag, or reading it throws and the catch rewraps
          // it.
          float[][] uvs={{u1,v1},{u0,v1},{u0,v0},{u1,v0}};int rotation=f.has("rotation")?f.get("rotation").getAsInt()/90:0;Vertex[] vertices=new Vertex[4];boolean inverted=cube.get("inverted").getAsBoolean();
          // Inverted elements take the corners in reverse order, which flips the normal. An
          // element rotation turns the corner about its origin; with rescale, the two other axes
          // are stretched by 1/cos(angle), about 1.414 at 45 degrees.
          for(int j=0;j<4;j++){int index=inverted?3-j:j;var pos=new Vector3f(fs[index]);if(cube.has("rotation")){var r=cube.getAsJsonObject("rotation");float[] origin=vec(r.getAsJsonArray("origin"));pos.sub(origin[0],origin[1],origin[2]);float angle=r.get("angle").getAsFloat();String axis=r.get("axis").getAsString();if(cube.has("rescale")&&cube.get("rescale").getAsBoolean()){float scale=1f/(float)Math.cos(Math.toRadians(angle));pos.mul(axis.equals("x")?1f:scale,axis.equals("y")?1f:scale,axis.equals("z")?1f:scale);}pos.rotate((axis.equals("x")?Axis.f_252529_:axis.equals("y")?Axis.f_252436_:Axis.f_252403_).m_252977_(angle));pos.add(origin[0],origin[1],origin[2]);}float[] texuv=uvs[Math.floorMod(index+rotation,4)];vertices[j]=new Vertex(pos.x,pos.y,pos.z,texuv[0],texuv[1]);}
          // The emissive and outline flags are required on every element, just like inverted.
          var normal=new Vector3f(vertices[1].x-vertices[0].x,vertices[1].y-vertices[0].y,vertices[1].z-vertices[0].z).cross(new Vector3f(vertices[2].x-vertices[0].x,vertices[2].y-vertices[0].y,vertices[2].z-vertices[0].z)).normalize();faces.add(new Face(tex,cube.get("emissive").getAsBoolean(),cube.get("outline").getAsBoolean(),vertices,normal));
        }
      }
    }catch(Exception exception){throw new IllegalStateException("Cannot load totem geometry "+name,exception);}
    return faces;
  }
  /**
   * Only non-outline faces of _active models qualify. The slot digit is 1 for earth or spirit, 2
   * for air and 0 otherwise, so fire_active_0.png under textures/item maps to the same file under
   * textures/emissive; any other texture gives null.
   */
  private static ResourceLocation gemEmission(String name,Face face){ if(!name.endsWith("_active")||face.outline) return null; String slot=name.startsWith("earth")||name.startsWith("spirit")?"1":name.startsWith("air")?"2":"0", file=name+"_"+slot+".png"; return face.texture.m_135815_().equals("textures/item/"+file)?new ResourceLocation(face.texture.m_135827_(),"textures/emissive/"+file):null;}
  /**
   * Raises the first light component unpacked from ambient to at least 6 and repacks it with the
   * second, unchanged.
   */
  public static int glowLight(int ambient) { return LightTexture.m_109885_(Math.max(6, LightTexture.m_109883_(ambient)), LightTexture.m_109894_(ambient)); }

  public static void renderHanging(String name, PoseStack pose, MultiBufferSource buffers, int light, float width, float height) {
    var faces = CACHE.computeIfAbsent(name, TotemGeometry::load); float minX=Float.MAX_VALUE,minY=Float.MAX_VALUE,minZ=Float.MAX_VALUE,maxX=-minX,maxY=-minX,maxZ=-minX;
    for (var face : faces) for (var vertex : face.vertices) { minX=Math.min(minX,vertex.x); maxX=Math.max(maxX,vertex.x); minY=Math.min(minY,vertex.y); maxY=Math.max(maxY,vertex.y); minZ=Math.min(minZ,vertex.z); maxZ=Math.max(maxZ,vertex.z); }
    // The uniform scale fits the tighter of the two limits, e.g. a 0.5 by 0.25 model in a 0.5625
    // by 0.2375 box scales by min(1.125, 0.95) = 0.95; the 1e-3 floor keeps a flat extent from
    // dividing by zero.
    float scale = Math.min(width / Math.max(1e-3f, maxX-minX), height / Math.max(1e-3f, maxY-minY));
    // The translation centres x and z and puts the model's top at the origin, so it hangs
    // downward.
    pose.m_85836_(); pose.m_85841_(scale,scale,scale); pose.m_252880_(-(minX+maxX)/2,-maxY,-(minZ+maxZ)/2); render(name,pose,buffers,light); pose.m_85849_();
  }

  /**
   * For air, fire and water, a stable sort puts outline faces last. Gem faces of death_active are
   * drawn with their emissive texture here. Any face that is a death gem, or an emissive or
   * outline face of an _active model, takes the fixed light 15728880 instead of light.
   */
  public static void render(String name,PoseStack pose,MultiBufferSource buffers,int light){var faces=CACHE.computeIfAbsent(name,TotemGeometry::load);var ordered=new ArrayList<>(faces);if(name.startsWith("air")||name.startsWith("fire")||name.startsWith("water"))ordered.sort(Comparator.comparing(Face::outline));for(var face:ordered){ResourceLocation deathGem=name.equals("death_active")?gemEmission(name,face):null;VertexConsumer c=buffers.m_6299_(deathGem!=null?RenderType.m_110458_(deathGem):name.startsWith("air")||name.startsWith("fire")||name.startsWith("water")?(face.outline?SpiritRenderTypes.pendant(face.texture):RenderType.m_110452_(face.texture)):(face.outline?RenderType.m_110452_(face.texture):RenderType.m_110458_(face.texture)));var p=pose.m_85850_();for(var v:face.vertices)c.m_252986_(p.m_252922_(),v.x,v.y,v.z).m_6122_(255,255,255,255).m_7421_(v.u,v.v).m_86008_(OverlayTexture.f_118083_).m_85969_(deathGem==null&&(!name.endsWith("_active")||(!face.emissive&&!face.outline))?light:15728880).m_252939_(p.m_252943_(),face.normal.x,face.normal.y,face.normal.z).m_5752_();}
    // A second pass overlays the emissive gem textures of the other _active models at fixed light,
    // after every base face; death_active is skipped because the first pass already used those
    // textures.
    for(var face:ordered){ResourceLocation emission=gemEmission(name,face);if(emission!=null&&!name.equals("death_active")){VertexConsumer c=buffers.m_6299_(RenderType.m_234338_(emission));var p=pose.m_85850_();for(var v:face.vertices)c.m_252986_(p.m_252922_(),v.x,v.y,v.z).m_6122_(255,255,255,255).m_7421_(v.u,v.v).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(p.m_252943_(),face.normal.x,face.normal.y,face.normal.z).m_5752_();}}}
}
