// Stand-in for Minecraft's Zombie: only what the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    private boolean baby;

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        // Only a melee goal; Minecraft's zombie adds ZombieAttackGoal among other goals.
        f_21345_.addGoal(2, new net.minecraft.world.entity.ai.goal.MeleeAttackGoal(this));
    }

    /** The zombie attribute set: 20 health, slow walk, 3 attack damage, 2 armor. */
    public static AttributeSupplier.Builder m_34328_() {
        return new AttributeSupplier.Builder()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.23)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22284_, 2.0)
                .m_22268_(Attributes.f_22278_, 0.0);
    }

    /**
     * Only stores it; Minecraft's also syncs it and adds a baby speed boost.
     */
    public void m_6863_(boolean baby) { this.baby = baby; }
    public boolean baby() { return baby; }

    @Override
    public MobType m_6336_() { return MobType.f_21641_; }

    @Override
    protected SoundEvent hurtSound() { return SoundEvents.f_12608_; }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("IsBaby", baby);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        baby = tag.m_128471_("IsBaby");
    }
}
