/*
 * Holds one living target in place for the Water Secondary ability. The constructor saves the
 * target's gravity and AI flags and the owner under the WaterCaptureRestore tag in its persistent
 * data. Each tick pins the target at its starting point and damages it while the owner keeps
 * paying upkeep. close restores the saved flags once; recover does the same from the tag for an
 * entity that still carries it.
 */
package dev.obrorio.totems.water;

import dev.obrorio.totems.air.AirGravity;
import dev.obrorio.totems.earth.RootRestraints;
import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.spirit.SpiritController;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.phys.Vec3;

/**
 * gravity and ai are the target's values from before capture, and closed makes close run only
 * once.
 */
public final class WaterEnvelop { private final LivingEntity target; private final Vec3 anchor; private final ElementDamage.Cast cast; private final long start; private final boolean gravity, ai; private boolean closed;
    /**
     * The presence of the tag is what marks an entity as held by water.
     */
    public static boolean owns(Entity entity) { return entity.getPersistentData().m_128441_("WaterCaptureRestore"); }
    /**
     * A target is free only if no water hold, air capture, root freeze or spirit capture already
     * has it.
     */
    public static boolean available(LivingEntity target) { return !owns(target) && !AirGravity.captureOwns(target) && !RootRestraints.frozen(target) && !(TotemService.CONTROLLERS.get(TotemType.SPIRIT) instanceof SpiritController spirit && spirit.captured(target)); }
    public WaterEnvelop(ServerPlayer player, LivingEntity target) { this.target = target; this.anchor = target.m_20182_(); this.cast = ElementDamage.begin(player, TotemType.WATER); this.start = player.m_9236_().m_46467_(); this.gravity = AirGravity.baseline(target); this.ai = target instanceof Mob mob && mob.m_21525_();
        // The tag is written before the flags are changed, so recover can undo them for an entity
        // that still carries it.
        CompoundTag saved = new CompoundTag(); saved.m_128379_("Gravity", gravity); saved.m_128379_("AI", ai); saved.m_128362_("Owner", player.m_20148_()); target.getPersistentData().m_128365_("WaterCaptureRestore", saved); target.m_20242_(true); if (target instanceof Mob mob) mob.m_21557_(true); }
    public boolean contains(Entity entity) { return target == entity; }
    /**
     * Boss status covers the two boss classes and any target whose m_21233_ value is above 200.
     * Bosses are released once 120 have passed since the level time saved at start.
     */
    public boolean tick(ServerPlayer player) { boolean master = TotemService.mastered(player, TotemType.WATER); long age = player.m_9236_().m_46467_() - start; boolean boss = target instanceof EnderDragon || target instanceof WitherBoss || target.m_21233_() > 200;
        // Any failed check closes the hold and returns false so the controller removes it.
        // Failures include Secondary no longer held, the distance limit (576 for masters, 256
        // otherwise), an invalid cast and failed upkeep.
        if (!TotemService.runtime(player).held.contains(Action.SECONDARY) || !target.m_6084_() || target.m_9236_() != player.m_9236_() || !Targeting.eligible(player, target) || !player.m_142582_(target) || player.m_20280_(target) > (master ? 576 : 256) || !ElementDamage.valid(player, cast) || (boss && age >= 120) || !TotemService.upkeep(player, TotemType.WATER, Action.SECONDARY, .25, 1)) { close(); return false; }
        // The offset back to the anchor is clipped against collisions first. Players are moved
        // through their connection keeping their own rotation, and other entities by a normal
        // move. Motion is then zeroed and the flag set again each tick so the target does not
        // drift. The visual packet goes out every third runtime tick.
        Vec3 requested = anchor.m_82546_(target.m_20182_()); Vec3 allowed = Entity.m_198894_(target, requested, target.m_20191_(), target.m_9236_(), target.m_9236_().m_183134_(target, target.m_20191_().m_82369_(requested))); if (target instanceof ServerPlayer other) other.f_8906_.m_9774_(target.m_20185_() + allowed.f_82479_, target.m_20186_() + allowed.f_82480_, target.m_20189_() + allowed.f_82481_, other.m_146908_(), other.m_146909_()); else target.m_6478_(MoverType.SELF, allowed); target.m_20256_(Vec3.f_82478_); target.f_19789_ = 0; target.m_20242_(true); ElementDamage.hit(player, cast, target, master ? 12 : 8, 20); if (TotemService.runtime(player).tick % 3 == 0) ElementNetwork.send(player, 201, target.m_20182_(), Vec3.f_82478_, target.m_19879_(), (int) age, 10, Math.max(target.m_20205_(), target.m_20206_()) * .65f); return true; }
    /**
     * The flag stays set while air flight or air capture still owns the target, so releasing water
     * keeps an entity another ability is holding.
     */
    public void close() { if (closed) return; closed = true; target.getPersistentData().m_128473_("WaterCaptureRestore"); target.m_20242_(gravity || AirGravity.flightOwns(target) || AirGravity.captureOwns(target)); if (target instanceof Mob mob) mob.m_21557_(ai); target.m_20256_(Vec3.f_82478_); target.f_19789_ = 0; }
    /**
     * Unlike close, this reads the values saved in the tag and does not check air capture.
     */
    public static void recover(Entity entity) { if (!owns(entity)) return; CompoundTag saved = entity.getPersistentData().m_128469_("WaterCaptureRestore"); entity.getPersistentData().m_128473_("WaterCaptureRestore"); entity.m_20242_(saved.m_128471_("Gravity") || AirGravity.flightOwns(entity)); if (entity instanceof Mob mob) mob.m_21557_(saved.m_128471_("AI")); }
}
