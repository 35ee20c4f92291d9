/*
 * Spawns and runs a player's fire or non-fire bolt as a no-gravity thrown projectile. fire starts
 * a fresh cast at the hand position, and fireCharged reuses a cast the caller already began; both
 * end in spawn, which stores the cast on the bolt. Every server tick and every impact recheck that
 * cast through ElementDamage.valid, so the bolt vanishes as soon as the caster's totem state stops
 * matching. On impact a fire bolt damages and ignites each eligible, visible living target near
 * it, while the other kind damages only the entity it struck and applies an effect.
 */
package dev.obrorio.totems.element;

import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.registry.ModEntities;
import dev.obrorio.totems.spirit.RealmIgnition;
import dev.obrorio.totems.state.ProjectileDamage;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemType;

import java.util.stream.StreamSupport;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Server-authoritative element bolt. Fire bolts also hit nearby targets on impact. */
public final class ElementBolt extends Snowball {
   /**
    * Assigned only in spawn on the server, so the client copy of the bolt leaves this null.
    */
   private ElementDamage.Cast cast;
   private boolean fire;
   /**
    * 16 for fire and 4 otherwise; the splash targets of a fire bolt take a fixed 9 instead.
    */
   private float damage;

   public ElementBolt(EntityType<? extends Snowball> type, Level level) {
      super(type, level);
   }

   public static void fire(ServerPlayer p, boolean flame, float yawOffset) {
      spawn(p,flame,yawOffset,ElementDamage.begin(p,flame ? TotemType.FIRE : TotemType.WATER),ElementDamage.hand(p));
   }

   public static void fireCharged(ServerPlayer p, ElementDamage.Cast cast, Vec3 origin) {
      if (!ElementDamage.valid(p,cast)) return;
      Vec3 eye = p.m_146892_();
      BlockHitResult wall = p.m_9236_().m_45547_(new ClipContext(eye,origin,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,p));
      // Falls back to the eye when a block lies between the eye and the requested origin, or when
      // a target sits within that distance plus 0.6, so the bolt never starts past a wall or past
      // a target in front of the player.
      if (wall.m_6662_()==HitResult.Type.BLOCK || ElementDamage.target(p,eye.m_82554_(origin)+0.6).isPresent()) origin = eye;
      spawn(p,true,0f,cast,origin);
   }

   private static void spawn(ServerPlayer p, boolean flame, float yawOffset, ElementDamage.Cast cast, Vec3 origin) {
      ElementBolt b = new ElementBolt(ModEntities.ELEMENT_BOLT.get(),p.m_9236_());
      b.cast=cast; b.fire=flame; b.damage=flame?16f:4f; b.m_5602_(p); b.m_37446_(new ItemStack(flame?Items.f_42613_:Items.f_42363_));
      b.m_20242_(true); b.m_146884_(origin);
      // Look vector rotated about the vertical axis by yawOffset degrees; speed is 1.15 for fire
      // and 1.6 otherwise.
      Vec3 aim=p.m_20154_().m_82524_((float)Math.toRadians(yawOffset));
      b.m_20256_(aim.m_82490_(flame?1.15:1.6));
      // The shot sound plays only if the level accepted the entity.
      if (p.m_9236_().m_7967_(b) && flame) AbilityAudio.play(p,AbilityCue.FIREBALL_SHOT,origin);
   }

   @Override public void m_8119_() {
      // On the server the bolt removes itself once its owner is no longer a player with a valid
      // cast, or once it has lived more than 40 ticks.
      if (!m_9236_().f_46443_ && (!(m_19749_() instanceof ServerPlayer p&&ElementDamage.valid(p,cast)) || f_19797_>40)) { m_146870_(); return; }
      super.m_8119_();
      // The client copy never has its fire flag set, so the trail particle is chosen from the
      // displayed item.
      if (m_9236_().f_46443_) m_9236_().m_7106_(m_7846_().m_150930_(Items.f_42613_)?ParticleTypes.f_123744_:ParticleTypes.f_175821_,m_20185_(),m_20186_(),m_20189_(),0,0,0);
   }

   @Override protected void m_6532_(HitResult hit) {
      if (m_9236_().f_46443_ || !(m_19749_() instanceof ServerPlayer p) || !ElementDamage.valid(p,cast)) return;
      AbilityAudio.play(p,fire?AbilityCue.FIREBALL_IMPACT:AbilityCue.ICE_IMPACT,hit.m_82450_());
      // A non-fire bolt damages only a living entity it struck directly, and only if that damage
      // lands does the entity get an 80-tick effect at amplifier 2.
      if (fire) {
         // The entity hit directly takes the full damage (16), and every other eligible living
         // entity within 4 blocks of the bolt's box that the player can see takes 9.
         for (LivingEntity e:m_9236_().m_6443_(LivingEntity.class,m_20191_().m_82400_(4.0),e->Targeting.eligible(p,e)&&p.m_142582_(e))) impact(p,e,hit instanceof EntityHitResult h&&h.m_82443_()==e?damage:9f);
      } else if (hit instanceof EntityHitResult h&&h.m_82443_() instanceof LivingEntity e&&impact(p,e,damage)) e.m_147207_(new MobEffectInstance(MobEffects.f_19597_,80,2),p);
      p.m_284548_().m_8767_(fire?ParticleTypes.f_123744_:ParticleTypes.f_175821_,m_20185_(),m_20186_(),m_20189_(),fire?45:20,.7,.7,.7,.08);
      if (fire) p.m_284548_().m_8767_(ParticleTypes.f_123762_,m_20185_(),m_20186_(),m_20189_(),12,.6,.6,.6,.04);
      m_146870_();
   }

   /**
    * Scans every entity in the player's level for a bolt owned by this player that has not been
    * removed, so its cost grows with the entity count.
    */
   public static boolean inFlight(ServerPlayer p) { return StreamSupport.stream(p.m_284548_().m_8583_().spliterator(),false).anyMatch(e->e instanceof ElementBolt b&&!b.m_213877_()&&b.m_19749_()==p); }
   /**
    * Rechecks the cast for each target; fire damage goes through ElementDamage.hit with its
    * per-target cooldown and ignites the target on success, while the other kind goes through
    * ProjectileDamage.hit.
    */
   private boolean impact(ServerPlayer p,LivingEntity e,float amount) { if (!ElementDamage.valid(p,cast)) return false; boolean hit = fire ? ElementDamage.hit(p,cast,e,amount) : ProjectileDamage.hit(p,this,e,amount); if (hit && fire) RealmIgnition.ignite(e,3,p); return hit; }
}
