// Stand-in for Minecraft's Goal: only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** One piece of mob behaviour; the flags say which controls it claims while running. */
public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    protected void setFlags(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public EnumSet<Flag> m_7684_() {
        return flags;
    }

    /** Whether the goal may run now; plain goals never do. */
    public boolean canUse() {
        return false;
    }

    /** The goal begins to run; plain goals do nothing. */
    public void m_8056_() {
    }

    /** One tick of the running goal; plain goals do nothing. */
    public void m_8037_() {
    }

    public enum Flag {
        MOVE,
        LOOK,
        JUMP,
        TARGET;
    }
}
