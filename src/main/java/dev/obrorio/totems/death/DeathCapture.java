/*
 * Mastered players grab a living target within range 24, disable its gravity and hold it about 4
 * blocks ahead, paying upkeep each tick. Throwing releases it with a launch velocity and tracks it
 * for up to 60 ticks, until it lands, hits a wall or touches another eligible entity, which then
 * damages both. A DeathCaptureRestore tag on the target keeps the prior gravity flag and owner, so
 * gravity can be restored on release or when the entity rejoins a level.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.air.AirGravity;
import dev.obrorio.totems.earth.RootRestraints;
import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class DeathCapture {
 private record Held(LivingEntity target,ElementDamage.Cast cast){} private record Thrown(LivingEntity target,ElementDamage.Cast cast,long end){}
 private static final Map<UUID,Held> HELD=new HashMap<>(); private static final Map<UUID,Thrown> THROWN=new HashMap<>();
 public static boolean active(ServerPlayer p){return HELD.containsKey(p.m_20148_());}
 /**
  * Targets already held by AirGravity or frozen by roots are refused before any cost is paid. The
  * cost is still spent when no target is found.
  */
 public static void toggle(ServerPlayer p){if(active(p)){clear(p);return;}if(!TotemService.mastered(p,TotemType.DEATH))return;LivingEntity target=ElementDamage.target(p,24).orElse(null);if(target!=null&&(AirGravity.captureOwns(target)||RootRestraints.frozen(target)))return;if(!TotemService.spend(p,TotemType.DEATH,Action.PRIMARY,20,20))return;if(target==null)return;CompoundTag n=new CompoundTag();n.m_128379_("Gravity",AirGravity.baseline(target));n.m_128362_("Owner",p.m_20148_());target.getPersistentData().m_128365_("DeathCaptureRestore",n);target.m_20242_(true);HELD.put(p.m_20148_(),new Held(target,ElementDamage.begin(p,TotemType.DEATH)));TotemService.runtime(p).values.put("deathCaptured",(double)target.m_19879_());}
 /**
  * The hold breaks if the target moves more than 40 blocks away (squared distance 1600), leaves
  * the level, becomes ineligible or the upkeep fails. Each tick the target's mid-height is aimed
  * at the point 4 ahead, and the move is clipped by collision. Players are moved through their
  * connection with the fall and flight counters reset, while other entities are repositioned
  * directly.
  */
 public static void tick(ServerPlayer p){Held held=HELD.get(p.m_20148_());if(held!=null){LivingEntity e=held.target;if(!ElementDamage.valid(p,held.cast)||!Targeting.eligible(p,e)||e.m_9236_()!=p.m_9236_()||e.m_20280_(p)>1600||!TotemService.upkeep(p,TotemType.DEATH,Action.PRIMARY,.15,1)){clear(p);}else{p.m_146892_();Vec3 end=ElementDamage.end(p,4);Vec3 goal=end.m_82520_(0,-e.m_20206_()*.5,0),desired=goal.m_82546_(e.m_20182_());Vec3 allowed=Entity.m_198894_(e,desired,e.m_20191_(),e.m_9236_(),List.of());Vec3 at=e.m_20182_().m_82549_(allowed);if(e instanceof ServerPlayer q){q.f_8906_.m_9774_(at.f_82479_,at.f_82480_,at.f_82481_,q.m_146908_(),q.m_146909_());q.f_8906_.f_9737_=0;q.f_8906_.f_9736_=false;}else e.m_146884_(at);e.m_20256_(Vec3.f_82478_);e.f_19789_=0;e.f_19864_=true;DeathNetwork.send(p,2,ElementDamage.hand(p),e.m_20191_().m_82399_(),e.m_19879_(),0,8,false);}}
 // Thrown targets sweep their box along their velocity, widened by 0.15, to find victims. On
 // landing, wall contact or a victim, the thrown target and the first victim each take 14.
 Thrown thrown=THROWN.get(p.m_20148_());if(thrown!=null){LivingEntity e=thrown.target;if(e.m_213877_()||e.m_9236_()!=p.m_9236_()||!ElementDamage.valid(p,thrown.cast)||p.m_9236_().m_46467_()>thrown.end){THROWN.remove(p.m_20148_());return;}List<LivingEntity> victims=p.m_9236_().m_6443_(LivingEntity.class,e.m_20191_().m_82369_(e.m_20184_()).m_82400_(.15),q1->q1!=e&&Targeting.eligible(p,q1));if(e.m_20096_()||e.f_19862_||!victims.isEmpty()){ElementDamage.hit(p,thrown.cast,e,14,100);if(!victims.isEmpty())ElementDamage.hit(p,thrown.cast,victims.get(0),14,100);THROWN.remove(p.m_20148_());}}}
 /**
  * The hold is cleared first, so gravity is restored before the launch at twice the look vector
  * plus 0.2 upward. The 60-tick window starts here.
  */
 public static void throwHeld(ServerPlayer p){Held held=HELD.get(p.m_20148_());if(held==null||!ElementDamage.valid(p,held.cast))return;LivingEntity e=held.target;clear(p);e.m_20256_(p.m_20154_().m_82490_(2).m_82520_(0,.2,0));e.f_19864_=true;THROWN.put(p.m_20148_(),new Thrown(e,held.cast,p.m_9236_().m_46467_()+60));}
 public static void clear(ServerPlayer p){Held h=HELD.remove(p.m_20148_());if(h!=null)restore(h.target);TotemService.runtime(p).values.remove("deathCaptured");DeathNetwork.clear(p,2);}
 public static void stop(ServerPlayer p){clear(p);THROWN.remove(p.m_20148_());}
 /**
  * The target stays gravity-free if the stored flag was set or if AirGravity still owns its flight
  * or capture. Fall distance is reset either way.
  */
 private static void restore(LivingEntity e){CompoundTag n=e.getPersistentData();if(n.m_128441_("DeathCaptureRestore")){boolean gravity=n.m_128469_("DeathCaptureRestore").m_128471_("Gravity");n.m_128473_("DeathCaptureRestore");e.m_20242_(gravity||AirGravity.flightOwns(e)||AirGravity.captureOwns(e));e.f_19789_=0;}}
 /**
  * A rejoining entity with a restore tag is restored unless its recorded owner is still holding
  * that same entity.
  */
 @SubscribeEvent public static void join(EntityJoinLevelEvent e){if(!e.getLevel().f_46443_&&e.getEntity() instanceof LivingEntity l&&l.getPersistentData().m_128441_("DeathCaptureRestore")){CompoundTag n=l.getPersistentData().m_128469_("DeathCaptureRestore");Held h=n.m_128403_("Owner")?HELD.get(n.m_128342_("Owner")):null;if(h==null||h.target!=l)restore(l);}}
}
