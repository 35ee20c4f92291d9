// Stand-in for Minecraft's SpellcasterIllager: only what the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

public abstract class SpellcasterIllager extends Monster {
    protected SpellcasterIllager(EntityType<? extends SpellcasterIllager> type, Level level) {
        super(type, level);
    }

    /** Casting a spell: a wind-up, then the cast; the next may start after the spell's interval. */
    public abstract class SpellcasterUseSpellGoal extends Goal {
        protected int f_33774_;
        protected int f_33775_;

        /** The wind-up and the next cast's tick are set from the spell's own times. */
        @Override
        public void m_8056_() {
            f_33774_ = m_8089_();
            f_33775_ = SpellcasterIllager.this.f_19797_ + m_8067_();
        }

        protected abstract int m_8089_();

        protected abstract int m_8067_();
    }
}
