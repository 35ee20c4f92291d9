/*
 * Drives one summoned mob shell by hand for a Nightmare session. The constructor picks one of
 * three entity types, sets flags on the shell and tags its persistent data. Each tick call first
 * lets the shell rise per DeathGroundMotion, then moves it toward the victim by pathing or circles
 * it when near, applying its own gravity and step-up. The tick call reports true on the tick a
 * strike is in range and off cooldown. Death or beginSink starts a 20-tick sink, after which
 * finished turns true. attackAge and confirmAttack expose the strike timing for animation and
 * rollback.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.element.ElementDamage;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class NightmareActor {
    /**
     * archetype 0 and 1 select specific entity types, and any other value selects the third.
     */
    public final int id, archetype;
    public final Mob shell;
    public ElementDamage.Cast cast;
    private Path path;
    /**
     * strike starts at -100 so attackAge reports -1 until a real strike happens.
     */
    private long strike = -100, nextStrike;
    /**
     * Vertical velocity, integrated here rather than by the shell.
     */
    private double vy;
    /**
     * Anchor for the rise and sink offsets. It is re-captured when sinking begins.
     */
    private Vec3 ground;
    private boolean sinking;
    /**
     * -1 means the death sink has not started.
     */
    private long sinkAt = -1;

    public NightmareActor(int id, int archetype, ServerLevel level, Vec3 center) {
        this.id = id;
        this.archetype = archetype;
        // Staggers the first strikes: id 0 may strike at age 30, id 1 at 36, and id 2 at 42.
        this.nextStrike = 30 + id * 6;
        EntityType<?> type = archetype == 0 ? EntityType.f_20501_ : archetype == 1
                ? EntityType.f_20479_
                : EntityType.f_20493_;
        shell = (Mob) type.m_20615_(level);
        ground = center;
        shell.m_21557_(true);
        shell.m_20242_(true);
        shell.m_20225_(true);
        shell.f_19794_ = true;
        shell.getPersistentData()
                .m_128379_("TotemDeathSummon", true);
        shell.m_146884_(center.m_82520_(0, DeathGroundMotion.offset(shell.m_20206_(), 0, DeathBalance.NIGHTMARE_TICKS), 0));
    }

    public boolean tick(LivingEntity victim, long age) {
        return tick(victim, age, false, 3);
    }

    public boolean tick(LivingEntity victim, long age, boolean mastered, int total) {
        if (shell.f_19802_ > 0) shell.f_19802_--;
        if (shell.f_20916_ > 0) shell.f_20916_--;
        // beginSink keeps only its first call, so repeating this each tick does not restart the
        // descent.
        if (!shell.m_6084_()) beginSink(age);
        if (sinkAt >= 0) {
            // smoothstep descent into the ground
            double t = Math.max(0, Math.min(1, (age - sinkAt) / 20.0));
            shell.m_146884_(ground.m_82520_(0, -(shell.m_20206_() + .12) * t * t * (3 - 2 * t), 0));
            return false;
        }
        // A mastered actor never runs out of time, so only the rise phase can delay movement.
        long left = mastered ? Long.MAX_VALUE : DeathBalance.NIGHTMARE_TICKS - age;
        if (!DeathGroundMotion.ready(age, left)) {
            // When 20 or fewer ticks remain, the current position is captured once, and the later
            // offsets are measured from it.
            if (left <= 20 && !sinking) {
                ground = shell.m_20182_();
                sinking = true;
            }
            shell.m_146884_(ground.m_82520_(0, DeathGroundMotion.offset(shell.m_20206_(), age, left), 0));
            return false;
        }
        // At age 20 the shell is set exactly onto the anchor before free movement takes over.
        if (age == 20L) shell.m_146884_(ground);
        // The path is recomputed every 10 ticks, and the old path is reused in between.
        if (age % 10 == 0) path = shell.m_21573_()
                .m_6570_(victim, 0);
        Vec3 goal = victim.m_20182_();
        // Squared distance: 16 means within 4 blocks.
        if (shell.m_20280_(victim) < 16) {
            // circle the victim, spread evenly by id
            double angle = id * Math.PI * 2 / Math.max(1, total) + age * .014;
            goal = goal.m_82520_(Math.cos(angle) * 1.65, 0, Math.sin(angle) * 1.65);
        } else if (path != null && !path.m_77392_()) {
            goal = path.m_77380_(shell);
            if (shell.m_20182_()
                    .m_82557_(goal) < .5) {
                path.m_77374_();
                if (!path.m_77392_()) goal = path.m_77380_(shell);
            }
        }
        // Only horizontal travel is kept. It is capped at length 1 and zeroed under 0.12, so tiny
        // remainders cause no motion. The 0.19 scale makes 0.19 blocks per tick the top speed.
        Vec3 travel = goal.m_82546_(shell.m_20182_())
                .m_82542_(1, 0, 1);
        if (travel.m_82553_() > 1) travel = travel.m_82541_();
        if (travel.m_82553_() < .12) travel = Vec3.f_82478_;
        Vec3 step = travel.m_82490_(.19)
                .m_82520_(0, vy, 0);
        AABB box = shell.m_20191_();
        Vec3 allowed = Entity.m_198894_(shell, step, box, shell.m_9236_(), List.of());
        // step up a full block when blocked horizontally and the space above is free
        if (step.m_165925_() > 0 && allowed.m_165925_() < step.m_165925_() * .5 &&
                shell.m_9236_()
                        .m_45756_(shell, box.m_82386_(step.f_82479_, 1, step.f_82481_))) {
            allowed = new Vec3(step.f_82479_, 1, step.f_82481_);
            vy = 0;
        } else vy = Math.abs(allowed.f_82480_ - step.f_82480_) > .001 ? 0 : Math.max(-.8, vy - .08);
        shell.m_146884_(shell.m_20182_()
                .m_82549_(allowed));
        Vec3 look = victim.m_20182_()
                .m_82546_(shell.m_20182_());
        float yaw = (float) Math.toDegrees(Math.atan2(-look.f_82479_, look.f_82481_));
        shell.m_146922_(yaw);
        shell.f_20883_ = yaw;
        shell.f_20885_ = yaw;
        // Strike range is a squared distance under 6.25, which is 2.5 blocks, with a 40-tick
        // cooldown. The caller decides whether the strike actually deals damage.
        boolean hit = shell.m_20280_(victim) < 6.25 && shell.m_142582_(victim) && age >= nextStrike;
        if (hit) {
            strike = age;
            nextStrike = age + 40;
        }
        return hit;
    }

    public boolean terminal() {
        return sinkAt >= 0 || sinking || !shell.m_6084_();
    }

    public void beginSink(long age) {
        if (sinkAt < 0) {
            sinkAt = age;
            ground = shell.m_20182_();
        }
    }

    public boolean finished(long age) {
        return sinkAt >= 0 && age - sinkAt >= 20;
    }

    /**
     * A rejected strike only clears the attack animation, and the 40-tick cooldown still stands.
     */
    public void confirmAttack(boolean accepted) {
        if (!accepted) strike = -100;
    }

    /**
     * Returns 0 to 8 during the 9 ticks after a strike, and -1 otherwise.
     */
    public int attackAge(long age) {
        return age - strike >= 0 && age - strike < 9 ? (int) (age - strike) : -1;
    }
}
