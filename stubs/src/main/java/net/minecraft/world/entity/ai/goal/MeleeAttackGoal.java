// Stand-in for Minecraft's MeleeAttackGoal: only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * A mob with a living target strikes it when within reach (twice its width, plus the target's
 * width), once every 20 ticks, for its attack damage as a mob attack.
 */
public class MeleeAttackGoal extends Goal {
    private final Mob mob;
    private int cooldown;

    public MeleeAttackGoal(Mob mob) {
        this.mob = mob;
        setFlags(java.util.EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return mob.m_5448_() != null && mob.m_5448_().m_6084_() && mob.m_21051_(Attributes.f_22281_) != null;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (cooldown > 0) cooldown--;
        double reach = mob.m_20205_() * 2.0 * mob.m_20205_() * 2.0 + target.m_20205_();
        if (cooldown > 0 || mob.m_20280_(target) > reach) return;
        cooldown = 20;
        mob.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
        target.m_6469_(mob.m_269291_().m_269333_(mob), (float) mob.m_21133_(Attributes.f_22281_));
    }
}
