/*
 * Captures a player's totem state when an ability cast begins and checks every later damage call
 * against it. begin snapshots the owner, the totem identity, the dimension and the realm clock
 * into a Cast, and valid compares the live player to that snapshot. hitUsing adds target checks
 * and a per-target cooldown on top of valid before dealing damage. end, target and hand are aiming
 * helpers for casters such as the bolts.
 */
package dev.obrorio.totems.element;

import dev.obrorio.totems.air.CycloneController;
import dev.obrorio.totems.death.DeathWisp;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.progression.TotemProgress;
import dev.obrorio.totems.spirit.RealmAttribution;
import dev.obrorio.totems.spirit.RealmClock;
import dev.obrorio.totems.spirit.RealmDelayedDamage;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Element damage checked against the state captured when the cast began. */
public final class ElementDamage {
   public static final class Cast {
      /**
       * id is fresh for each cast; source is the identity of the totem stack resolved when the
       * cast began.
       */
      public final UUID owner,source,id=UUID.randomUUID();
      public final TotemType type; public final String dimension; public final long birth,revision;
      /**
       * Maps each target UUID to the first game tick at which this cast may hit that target again.
       */
      private final Map<UUID,Long> hits=new HashMap<>();
      private Cast(ServerPlayer p,TotemType type){owner=p.m_20148_();source=TotemItem.identity(EquipmentResolver.resolve(p));this.type=type;dimension=p.m_9236_().m_46472_().m_135782_().toString();birth=RealmClock.now(p.f_8924_);revision=RealmClock.revision(p.f_8924_);tainted=RealmAttribution.spectral(p);}
      /**
       * Sticky: once set by the constructor or by valid it is never cleared, so the cast stays
       * invalid for good.
       */
      private boolean tainted;
   }
   public static Cast begin(ServerPlayer p,TotemType type){return new Cast(p,type);}
   /**
    * Rejects a missing cast, another player, a dead or spectating player, a change of dimension,
    * or a totem that differs, is inactive or cannot activate; the realm taint result is ORed into
    * the cast, so one tainted check fails every later one.
    */
   public static boolean valid(ServerPlayer p,Cast c){if(c==null||!c.owner.equals(p.m_20148_())||!p.m_6084_()||p.m_5833_()||!c.dimension.equals(p.m_9236_().m_46472_().m_135782_().toString()))return false;ItemStack s=EquipmentResolver.resolve(p);if(!(s.m_41720_() instanceof TotemItem t)||t.type!=c.type||!TotemItem.active(s)||!TotemItem.identity(s).equals(c.source)||!TotemProgress.get(p,c.type).canActivate())return false;c.tainted|=RealmClock.get(p.f_8924_).tainted(p.m_20148_(),c.birth,c.revision)||RealmAttribution.spectral(p);return !c.tainted;}
   /**
    * Uses a default cooldown of 10 ticks per target.
    */
   public static boolean hit(ServerPlayer p,Cast c,LivingEntity t,float base){return hit(p,c,t,base,10);}
   public static boolean hit(ServerPlayer p,Cast c,LivingEntity t,float base,int cooldown){return hitUsing(p,c,t,base,cooldown,DamageTypes.f_268530_);}
   /**
    * The cooldown is stored before damage is applied, so a target stays locked out even when the
    * hurt call returns false; with no entry, the sentinel lets the first hit through. Example: a
    * hit at tick 100 allows the next one at tick 110. A fire cast from a player in water deals
    * half, so 16 becomes 8.
    */
   public static boolean hitUsing(ServerPlayer p,Cast c,LivingEntity t,float base,int cooldown,ResourceKey<DamageType> kind){long tick=p.m_9236_().m_46467_();if(DeathWisp.offenseBlocked(p)||t.m_9236_()!=p.m_9236_()||t.m_213877_()||!Float.isFinite(base)||base<=0||!valid(p,c)||!Targeting.eligible(p,t)||RealmDelayedDamage.denied(t,p)||tick<c.hits.getOrDefault(t.m_20148_(),Long.MIN_VALUE/2))return false;c.hits.put(t.m_20148_(),tick+cooldown);return t.m_6469_(new DamageSource(p.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(kind),p,p),base*(c.type==TotemType.FIRE&&p.m_20069_()?.5f:1f));}
   /**
    * Gives the point at range r along the look direction, first shortened by
    * CycloneController.loadedEnd and then cut at the first block collider hit.
    */
   public static Vec3 end(ServerPlayer p,double r){Vec3 from=p.m_146892_(),to=CycloneController.loadedEnd(p.m_284548_(),from,from.m_82549_(p.m_20154_().m_82490_(r)));BlockHitResult b=p.m_9236_().m_45547_(new ClipContext(from,to,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,p));return b.m_6662_()==HitResult.Type.BLOCK?b.m_82450_():to;}
   /**
    * Picks the eligible, visible entity whose box, grown by 0.25, crosses the aim segment,
    * choosing the one nearest the player.
    */
   public static Optional<LivingEntity> target(ServerPlayer p,double r){Vec3 from=p.m_146892_(),to=end(p,r);return p.m_9236_().m_6443_(LivingEntity.class,new AABB(from,to).m_82400_(1),e->Targeting.eligible(p,e)&&e.m_20191_().m_82400_(.25).m_82371_(from,to).isPresent()&&p.m_142582_(e)).stream().min(Comparator.comparingDouble(e->e.m_20280_(p)));}
   /**
    * Offsets 0.32 to the main-arm side using body yaw and 0.24 below eye height, then moves 0.4
    * forward along the look vector.
    */
   public static Vec3 hand(ServerPlayer p){double yaw=Math.toRadians(p.f_20883_);double side=p.m_5737_()==HumanoidArm.LEFT?-1:1;return p.m_20182_().m_82520_(-Math.cos(yaw)*.32*side,p.m_20192_()-.24,-Math.sin(yaw)*.32*side).m_82549_(p.m_20154_().m_82490_(.4));}
   private ElementDamage(){}
}
