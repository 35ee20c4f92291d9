/*
 * Changes combat for haunts, which are members of a Death ally group that are not spectral, are
 * valid, are not transitioning, and whose owner is not in wisp form. Their damage is wrapped in a
 * NativeHit that records raw damage, and accepted logs each landed hit per group, source and
 * target. blocked uses that log to reject a repeat hit on the same target within 7 ticks. tick
 * runs attack goals and crossbow behaviours an extra time on even game ticks so haunts attack
 * faster. The log is a WeakHashMap keyed by group and is pruned to the last 40 ticks whenever a
 * hit is stored.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.spirit.RealmAttackContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.behavior.CrossbowAttack;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;

public final class HauntCombat {
    /**
     * Keys each source and target pair by UUID, so the log does not hold the entities themselves.
     */
    private record Hit(UUID source, UUID target) {}
    private record Strike(long tick, float rawDamage) {}
    /**
     * Group keys are held weakly, so a group's log can be dropped once the group object is no
     * longer referenced elsewhere.
     */
    private static final Map<DeathAllies.Group, Map<Hit, Strike>> HITS = new WeakHashMap<>();
    /**
     * Uses the direct entity when that entity is marked as an ally; otherwise it uses the entity
     * the damage is attributed to.
     */
    public static Entity source(DamageSource damage) { return DeathAllies.marked(damage.m_7640_())
            ? damage.m_7640_() : damage.m_7639_(); }
    private static boolean haunt(Entity source) {
        DeathAllies.Group group = DeathAllies.group(source);
        return group != null && !group.spectral && DeathAllies.validEntity(source)
                && !DeathAllies.transitioning(source) && !DeathWisp.active(group.owner);
    }
    public static boolean accelerated(Mob mob) { return haunt(mob); }

    /**
     * Null when the group has no log or this pair has no recorded strike.
     */
    private static Strike previous(LivingEntity target, Entity source) {
        Map<Hit, Strike> hits = HITS.get(DeathAllies.group(source));
        return hits == null ? null : hits.get(new Hit(source.m_20148_(), target.m_20148_()));
    }

    /**
     * The raw amount is stored on the NativeHit before any check, so accepted later logs the
     * undamped value. Hits that carry a prior damage are never blocked. For example, a strike at
     * tick 100 blocks another at 106 but not at 107.
     */
    public static boolean blocked(LivingEntity target, DamageSource damage, float amount) {
        if (damage instanceof NativeHit native_damage) native_damage.rawDamage = amount;
        Entity source = source(damage);
        if (!haunt(source)) return false;
        if (Float.isFinite(priorDamage(damage))) return false;
        Strike previous = previous(target, source);
        return previous != null && target.m_9236_().m_46467_() - previous.tick() < 7L;
    }

    public static void accepted(LivingEntity target, DamageSource damage) {
        // Only wrapped hits with a recorded raw amount are logged.
        if (!(damage instanceof NativeHit native_damage) || !Float.isFinite(native_damage.rawDamage)) return;
        Entity source = source(damage);
        if (!haunt(source)) return;
        long tick = target.m_9236_().m_46467_();
        Map<Hit, Strike> hits = HITS.computeIfAbsent(DeathAllies.group(source), ignored -> new HashMap<>());
        // Strikes older than 40 ticks are dropped on each insert; for example, at tick 200
        // anything from tick 159 or earlier goes.
        hits.values().removeIf(strike -> tick - strike.tick() > 40L);
        hits.put(new Hit(source.m_20148_(), target.m_20148_()), new Strike(tick, native_damage.rawDamage));
    }

    public static DamageSource damageSource(LivingEntity target, DamageSource damage) {
        Entity source = source(damage);
        // Sources that are already wrapped, not haunts, or not allowed against the target pass
        // through unchanged, which prevents double wrapping.
        if (damage instanceof NativeHit || !haunt(source) || !DeathAllies.allowed(source, target)) return damage;
        // Only Guardians carry prior damage, and only from a strike logged in this same tick;
        // otherwise prior is NaN.
        Strike before = source instanceof Guardian ? previous(target, source) : null;
        float prior = before == null || before.tick() != target.m_9236_().m_46467_()
                ? Float.NaN : before.rawDamage();
        return new NativeHit(damage, prior);
    }
    public static boolean independent(DamageSource damage) { return damage instanceof NativeHit; }
    public static float priorDamage(DamageSource damage) { return damage instanceof NativeHit hit ? hit.priorDamage : Float.NaN; }

    private static final class NativeHit extends DamageSource {
        private final float priorDamage;
        private float rawDamage = Float.NaN;
        NativeHit(DamageSource source, float priorDamage) { super(source.m_269150_(), source.m_7640_(),
                source.m_7639_(), source.m_269181_()); this.priorDamage = priorDamage; }
        // Only reports the extra tag when no earlier hit in the same tick is carried
        @Override public boolean m_269533_(TagKey<DamageType> tag) { return tag.equals(DamageTypeTags.f_273918_)
                && !Float.isFinite(priorDamage) || super.m_269533_(tag); }
    }

    /**
     * Counts the standard melee and ranged attack goals, plus inner goal classes of specific mobs
     * matched by enclosing class, flags or simple class name.
     */
    public static boolean attackGoal(Goal goal) {
        if (goal instanceof MeleeAttackGoal || goal instanceof RangedAttackGoal
                || goal instanceof RangedBowAttackGoal || goal instanceof RangedCrossbowAttackGoal) return true;
        Class<?> owner = goal.getClass().getEnclosingClass();
        return (owner == Blaze.class) || (owner == Ghast.class && goal.m_7684_().isEmpty())
                || (owner == Phantom.class && goal.m_7684_().contains(Goal.Flag.TARGET))
                || (owner == Shulker.class && goal.getClass().getSimpleName().equals("ShulkerAttackGoal"))
                || (owner == Guardian.class && goal.getClass().getSimpleName().equals("GuardianAttackGoal"));
    }

    // Every other tick, runs the mob's attack logic an extra time so haunts attack faster
    public static void tick(Mob mob) {
        // Skips haunts with no target, targets the ally group does not allow, a set mob flag, and
        // odd game ticks.
        if (!haunt(mob) || mob.m_21525_() || mob.m_5448_() == null
                || !DeathAllies.allowed(mob, mob.m_5448_()) || (mob.m_9236_().m_46467_() & 1L) != 0) return;
        List<Goal> goals = mob.f_21345_.m_25386_().map(WrappedGoal::m_26015_)
                .filter(HauntCombat::attackGoal).toList();
        Brain<?> brain = mob.m_6274_();
        List<? extends BehaviorControl<?>> crossbows = brain.m_21956_().stream()
                .filter(CrossbowAttack.class::isInstance).toList();
        if (!goals.isEmpty() || !crossbows.isEmpty()) {
            // A mob using a bow or crossbow also advances its weapon use, if it implements
            // HauntUseClock.
            if (mob.m_6117_() && (mob.m_21211_().m_41720_() instanceof BowItem
                    || mob.m_21211_().m_41720_() instanceof CrossbowItem)
                    && mob instanceof HauntUseClock clock) clock.hauntAdvanceWeaponUse();
        }
        // Each extra goal tick runs inside the realm attack context for this mob.
        for (Goal goal : goals) RealmAttackContext.run(mob, goal::m_8037_);
        if (brain.m_21876_(MemoryModuleType.f_26373_, MemoryStatus.VALUE_PRESENT)) {
            long cooldown = brain.m_147341_(MemoryModuleType.f_26373_);
            // Lowers the memory's stored value by one as well; values of 1 or below and
            // Long.MAX_VALUE are left alone.
            if (cooldown > 1 && cooldown < Long.MAX_VALUE) brain.m_21882_(MemoryModuleType.f_26373_,
                    true, cooldown - 1);
        }
        // Crossbow behaviours get the same extra tick with the current game time.
        for (BehaviorControl<?> behavior : crossbows) RealmAttackContext.run(mob, () ->
                ((BehaviorControl) behavior).m_22558_((ServerLevel) mob.m_9236_(), mob, mob.m_9236_().m_46467_()));
    }
    private HauntCombat() {}
}
