/*
 * Per-player beam casts keyed by player UUID. Starting one spends the cost and records the start
 * tick, mastery and damage cast, then ticks once straight away. Each tick sends the beam visuals,
 * the damage lands once at age 6, and the cast clears at age 16 or when its damage cast becomes
 * invalid.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DeathBlast {
 private record Cast(long start,boolean mastered,ElementDamage.Cast damage){} private static final Map<UUID,Cast> CASTS=new HashMap<>();
 public static boolean active(ServerPlayer p){return CASTS.containsKey(p.m_20148_());}
 public static void start(ServerPlayer p){if(active(p)||!TotemService.spend(p,TotemType.DEATH,Action.PRIMARY,18,100))return;CASTS.put(p.m_20148_(),new Cast(p.m_9236_().m_46467_(),TotemService.mastered(p,TotemType.DEATH),ElementDamage.begin(p,TotemType.DEATH)));tick(p);}
 /**
  * At age 6 the search box spans eye to beam end, widened by 2 (mastered) or 1.2. A candidate must
  * be eligible and visible, and its hitbox, widened by 1.7 or 0.9, must cross the eye-to-end
  * segment. Each successful hit adds knockback along the look direction, scaled by 1.7 or 1, plus
  * 0.22 upward.
  */
 public static void tick(ServerPlayer p){Cast c=CASTS.get(p.m_20148_());if(c==null)return;int age=(int)(p.m_9236_().m_46467_()-c.start);if(age>=16||!ElementDamage.valid(p,c.damage)){clear(p);return;}Vec3 end=ElementDamage.end(p,c.mastered?18:14);DeathNetwork.send(p,1,ElementDamage.hand(p),end.m_82546_(p.m_146892_()),-1,age,17-age,c.mastered);if(age==6){Vec3 eye=p.m_146892_();for(LivingEntity e:p.m_9236_().m_6443_(LivingEntity.class,new AABB(eye,end).m_82400_(c.mastered?2:1.2),e1->Targeting.eligible(p,e1)&&p.m_142582_(e1)&&e1.m_20191_().m_82400_(c.mastered?1.7:.9).m_82371_(eye,end).isPresent()))if(ElementDamage.hit(p,c.damage,e,DeathBalance.blastDamage(c.mastered),100)){e.m_20256_(p.m_20154_().m_82490_(c.mastered?1.7:1).m_82520_(0,.22,0));e.f_19864_=true;}AbilityAudio.play(p,AbilityCue.DEATH_BLAST);}}
 public static void clear(ServerPlayer p){if(CASTS.remove(p.m_20148_())!=null)DeathNetwork.clear(p,1);}
}
