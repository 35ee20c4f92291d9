// Stand-in for Minecraft's PathNavigation: only what the mod calls.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/** Where a mob is walking to: straight toward a followed entity, without path finding. */
public class PathNavigation {
    private final Mob mob;
    private Entity target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** Starts walking toward the entity at the speed factor; false when it cannot be followed. */
    public boolean m_5624_(Entity entity, double speed) {
        if (entity == null || entity.m_213877_() || entity.m_9236_() != mob.m_9236_()) return false;
        this.target = entity;
        this.speed = speed;
        return true;
    }

    /**
     * A path to the entity: the blocks along the straight line from the mob to it, within the
     * accuracy (blocks short of the target that count as arrived). Null without a target.
     */
    public Path m_6570_(Entity entity, int accuracy) {
        if (entity == null || entity.m_9236_() != mob.m_9236_()) return null;
        Vec3 from = mob.m_20182_(), to = entity.m_20182_();
        double length = to.m_82554_(from);
        List<BlockPos> nodes = new ArrayList<>();
        for (double d = 1.0; d <= Math.max(0.0, length - accuracy) + 1.0E-6; d += 1.0) {
            BlockPos node = BlockPos.m_274446_(from.m_165921_(to, d / length));
            if (nodes.isEmpty() || !nodes.get(nodes.size() - 1).equals(node)) nodes.add(node);
        }
        BlockPos end = entity.m_20183_();
        if (accuracy <= 0 && (nodes.isEmpty() || !nodes.get(nodes.size() - 1).equals(end))) nodes.add(end);
        return new Path(nodes);
    }

    public void m_26573_() {
        target = null;
    }

    public boolean done() {
        return target == null;
    }

    /** One step: sets the mob's horizontal motion toward the target, stopping within a block of it. */
    public void tick() {
        if (target == null) return;
        if (target.m_213877_()) { m_26573_(); return; }
        Vec3 to = target.m_20182_().m_82546_(mob.m_20182_());
        double flat = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
        if (flat < 1.0) { m_26573_(); return; }
        double step = speed * mob.m_21133_(Attributes.f_22279_);
        Vec3 motion = mob.m_20184_();
        mob.m_20334_(to.f_82479_ / flat * step, motion.f_82480_, to.f_82481_ / flat * step);
        mob.m_146922_((float) Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_)));
    }
}
