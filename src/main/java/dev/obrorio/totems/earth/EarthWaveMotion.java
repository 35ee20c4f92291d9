/*
 * Damages living entities caught by an earth wave surfed by a player. volume builds a
 * world-aligned box around the rider's yaw-rotated footprint, from height below the rider to 0.1
 * above, swept by the motion. touches uses that box as a cheap pre-test before a precise check.
 * hit sizes the wave from the slab formation's top height, then deals 10 damage with a 20-tick
 * cooldown per target.
 */
package dev.obrorio.totems.earth;

import dev.obrorio.totems.entity.EarthFormationEntity;
import dev.obrorio.totems.spirit.RealmClock;
import dev.obrorio.totems.spirit.RealmDelayedDamage;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EarthWaveMotion {
    public static AABB volume(Vec3 rider, Vec3 motion, float yaw) { return volume(rider,motion,yaw,3.0,2.5,1.3); }
    public static AABB volume(Vec3 rider, Vec3 motion, float yaw, double height, double half, double depth) {
        double rad = Math.toRadians(yaw); double c=Math.abs(Math.cos(rad)), s=Math.abs(Math.sin(rad));
        // These are the half-extents of the rotated rectangle; at yaw 90, c=0 and s=1, giving
        // x=1.3 and z=2.5.
        double x=half*c+depth*s, z=half*s+depth*c;
        return new AABB(rider.f_82479_-x, rider.f_82480_-height, rider.f_82481_-z, rider.f_82479_+x, rider.f_82480_+.1, rider.f_82481_+z).m_82369_(motion);
    }
    public static boolean touches(AABB body, Vec3 rider, Vec3 motion, float yaw) { return touches(body,rider,motion,yaw,3.0,2.5,1.3); }
    public static boolean touches(AABB body, Vec3 rider, Vec3 motion, float yaw, double height, double half, double depth) {
        if (!body.m_82381_(volume(rider,motion,yaw,height,half,depth))) return false;
        // Test against the yaw-rotated box in the rider's local frame
        double rad=Math.toRadians(yaw), c=Math.cos(rad), s=Math.sin(rad);
        // The offset is measured from the midpoint of this tick's path, which is why depth later
        // gains half the horizontal motion length.
        Vec3 center=body.m_82399_().m_82546_(rider.m_82549_(motion.m_82490_(.5)));
        double x=center.f_82479_*c+center.f_82481_*s, z=-center.f_82479_*s+center.f_82481_*c;
        double hx=body.m_82362_()/2, hz=body.m_82385_()/2;
        // Each half-extent of the body box is projected onto the local axes and added to the
        // wave's half-width or depth before comparing.
        return Math.abs(x)<=half+hx*Math.abs(c)+hz*Math.abs(s)
                && Math.abs(z)<=depth+motion.m_165924_()/2+hx*Math.abs(s)+hz*Math.abs(c);
    }
    public static void hit(ServerPlayer p, Vec3 motion) {
        TotemService.Runtime r=TotemService.runtime(p);
        // A tainted realm record for the stored surf birth and revision cancels the whole hit;
        // missing times default to 0.
        if (RealmClock.get(p.f_8924_).tainted(p.m_20148_(),r.times.getOrDefault("surfRealmBirth",0L),r.times.getOrDefault("surfRealmRevision",0L))) return;
        // The slab id is stored as a double, and -1 when absent; anything that is not a formation
        // falls back to height 3.
        Entity slab = p.m_9236_().m_6815_(r.values.getOrDefault("slab",-1d).intValue());
        double height = slab instanceof EarthFormationEntity f ? f.topHeight() : 3.0;
        double scale=1.35, half=SurfWaveMotion.halfWidth(height,scale), depth=SurfWaveMotion.halfDepth(height,scale);
        for (LivingEntity e : p.m_9236_().m_6443_(LivingEntity.class, volume(p.m_20182_(), motion, p.m_146908_(), height, half, depth),
                c -> touches(c.m_20191_(),p.m_20182_(),motion,p.m_146908_(),height,half,depth)
                        && Targeting.eligible(p,c) && p.m_142582_(c) && !RealmDelayedDamage.denied(c,p))) {
            // The cooldown is keyed by target UUID, and the Long.MIN_VALUE default lets a first
            // contact always hit.
            String key="earthWaveHit:"+e.m_20148_(); if (r.tick<r.times.getOrDefault(key,Long.MIN_VALUE)) continue;
            r.times.put(key,r.tick+20); e.m_6469_(p.m_269291_().m_269075_(p),10);
        }
    }
    private EarthWaveMotion(){}
}
