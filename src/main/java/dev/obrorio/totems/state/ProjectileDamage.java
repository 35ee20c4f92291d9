/*
 * Applies a projectile's damage to each target at most once per projectile, crediting the owner
 * through the zambesitotems:totem_projectile damage type.
 */
package dev.obrorio.totems.state;

import dev.obrorio.totems.spirit.RealmDelayedDamage;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class ProjectileDamage {private static final ResourceKey<DamageType> TYPE=ResourceKey.m_135785_(Registries.f_268580_,new ResourceLocation("zambesitotems","totem_projectile"));
 /**
  * Rejects a projectile level with f_46443_ set, mismatched levels, an owner failing m_6084_,
  * non-finite or non-positive amounts and realm-denied pairs. Victim UUIDs go into the
  * projectile's TotemProjectileHits list before damage is applied, so a rejected hit still uses up
  * that target. The source names the projectile as direct entity and the owner as cause; success
  * needs the sum of m_21223_ and m_6103_ to fall or m_6084_ to turn false.
  */
 public static boolean hit(ServerPlayer owner,Entity projectile,LivingEntity target,float amount){if(projectile.m_9236_().f_46443_||projectile.m_9236_()!=target.m_9236_())return false;if(!owner.m_6084_()||!Float.isFinite(amount)||amount<=0||!Targeting.eligible(owner,target)||RealmDelayedDamage.denied(target,owner)||RealmDelayedDamage.denied(target,projectile))return false;CompoundTag data=projectile.getPersistentData();ListTag hits=data.m_128437_("TotemProjectileHits",8);String victim=target.m_20148_().toString();for(Tag entry:hits)if(entry.m_7916_().equals(victim))return false;hits.add(StringTag.m_129297_(victim));data.m_128365_("TotemProjectileHits",hits);DamageSource source=new DamageSource(owner.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(TYPE),projectile,owner);float before=target.m_21223_()+target.m_6103_();return target.m_6469_(source,amount)&&(target.m_21223_()+target.m_6103_()<before||!target.m_6084_());}private ProjectileDamage(){}}
