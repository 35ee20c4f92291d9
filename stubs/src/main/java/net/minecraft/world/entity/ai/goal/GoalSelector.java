// Stand-in for Minecraft's GoalSelector: only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

/** A mob's goals by priority. */
public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
    }

    /** Each tick: a goal runs, and is ticked, while it may; it starts when it begins to run. */
    public void tick() {
        for (WrappedGoal goal : goals) {
            boolean was = goal.running();
            goal.running(goal.m_26015_().canUse());
            if (goal.running() && !was) goal.m_26015_().m_8056_();
            if (goal.running()) goal.m_8037_();
        }
    }

    /** The goals currently running. */
    public Stream<WrappedGoal> m_25386_() {
        return goals.stream().filter(WrappedGoal::running);
    }
}
