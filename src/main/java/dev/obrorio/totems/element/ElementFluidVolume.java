/*
 * Supplies water depth and ice collision boxes for entities inside deluge volumes. The server asks
 * Deluge directly. The client rebuilds the same volumes from the element states received through
 * ElementNetwork, using each kind-204 view, a center 20 blocks along its direction, and the local
 * phase time since the view started.
 */
package dev.obrorio.totems.element;

import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.client.ElementClientState;
import dev.obrorio.totems.water.Deluge;
import dev.obrorio.totems.water.DelugePhases;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/** Water depth and ice collision contributed by deluge volumes. */
public final class ElementFluidVolume {
   public static double depth(Entity e) {
      // Fast projectiles and water bearers are never treated as submerged.
      if (e.m_9236_()==null || Deluge.fastProjectile(e) || Deluge.waterBearer(e)) return 0.0;
      if (e.m_9236_().f_46443_) return DistExecutor.unsafeCallWhenOn(Dist.CLIENT,()->()->clientDepth(e));
      return Deluge.depth(e.m_9236_(),e.m_20182_());
   }

   private static double clientDepth(Entity e) {
      double depth = 0.0;
      for (ElementClientState.View view : ElementClientState.views()) {
         ElementNetwork.ElementState s=view.state(); float local=ClientState.ticks-view.start();
         // Only the time between the WAVE and SHATTER phases counts.
         if (s.kind()!=204 || local<DelugePhases.WAVE || local>=DelugePhases.SHATTER) continue;
         Vec3 c=s.origin().m_82549_(s.direction().m_82490_(20.0));
         // Water fills to 6 above the center within radius scale, for entities above the ice top;
         // an entity at c.y+1 gets depth 5, and the deepest volume wins.
         if (e.m_20186_() >= c.f_82480_+DelugePhases.iceHeight(local) && e.m_20182_().m_82546_(c).m_165925_()<=s.scale()*s.scale() && e.m_20186_()>=c.f_82480_-.5 && e.m_20186_()<c.f_82480_+6.0) depth=Math.max(depth,c.f_82480_+6.0-e.m_20186_());
      }
      return depth;
   }

   /** Collision shapes of deluge ice columns intersecting the box, from client-side state. */
   public static List<VoxelShape> clientIce(Entity e,AABB box) {
      return e.m_9236_().f_46443_ && !Deluge.waterBearer(e) ? DistExecutor.unsafeCallWhenOn(Dist.CLIENT,()->()->{
         ArrayList<VoxelShape> out=new ArrayList<>();
         for (ElementClientState.View v:ElementClientState.views()) {
            ElementNetwork.ElementState s=v.state(); if(s.kind()!=204)continue; double h=DelugePhases.iceHeight(ClientState.ticks-v.start()); if(h<=0)continue;
            Vec3 c=s.origin().m_82549_(s.direction().m_82490_(20.0)); int n=(int)s.scale();
            // Approximates a disk of radius n with 1-wide x columns whose z half-width comes from
            // the column's outer edge: for n=3, dx=-2 gives sqrt(5)≈2.24, while dx=-3 gives 0 and
            // is skipped.
            for(int dx=-n;dx<n;dx++){double dz=Math.sqrt(Math.max(0,n*n-Math.pow(Math.max(Math.abs(dx),Math.abs(dx+1)),2))); if(dz<=1.0E-7)continue; AABB col=new AABB(c.f_82479_+dx,c.f_82480_,c.f_82481_-dz,c.f_82479_+dx+1,c.f_82480_+h,c.f_82481_+dz); if(col.m_82381_(box))out.add(Shapes.m_83064_(col));}
         }
         return out;
      }) : List.of();
   }

   private ElementFluidVolume(){}
}
