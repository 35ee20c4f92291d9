// Stand-in for Minecraft's WrappedGoal: only what the mod calls.
package net.minecraft.world.entity.ai.goal;

/** A goal as held by a selector: its priority and whether it is running. */
public class WrappedGoal extends Goal {
    private final int priority;
    private final Goal goal;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public Goal m_26015_() {
        return goal;
    }

    public int priority() {
        return priority;
    }

    public boolean running() {
        return running;
    }

    public void running(boolean running) {
        this.running = running;
    }

    @Override
    public void m_8037_() {
        goal.m_8037_();
    }
}
