// Stand-in for Minecraft's TamableAnimal: only what the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private UUID ownerId;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    public UUID m_21805_() { return ownerId; }

    public void owner(UUID ownerId) { this.ownerId = ownerId; }

    /** The owner when it is a player in this level. */
    @Override
    public LivingEntity m_269323_() { return ownerId == null ? null : m_9236_().m_46003_(ownerId); }

    /** Allied with its owner and with whatever its owner is allied with. */
    @Override
    public boolean m_7307_(Entity other) {
        LivingEntity owner = m_269323_();
        if (owner != null && (other == owner || owner.m_7307_(other))) return true;
        return super.m_7307_(other);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerId != null) tag.m_128362_("Owner", ownerId);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerId = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
