/*
 * Defines a summoned flying mob built on the vex that only exists while bound to an owner and a
 * session. On the server, a wraith with either id missing removes itself on its next tick; a bound
 * one is moved each tick by DeathVeil. Both ids are written to and read back from the entity's
 * saved tag. The constructor also marks the entity's persistent data as a Death summon.
 */
package dev.obrorio.totems.death;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.level.Level;

public final class DeathWraithEntity extends Vex {
    /**
     * Package-private ids set by bind and restored on load; null means unbound.
     */
    UUID ownerId;
    UUID sessionId;
    long nextAttack;

    public DeathWraithEntity(EntityType<? extends Vex> type, Level level) {
        super(type, level);
        m_21557_(true);
        m_20242_(true);
        m_21530_();
        f_21364_ = 0;
        // Summon flag set in persistent data so other code can recognise wraiths.
        getPersistentData().m_128379_("TotemDeathSummon", true);
    }

    public void bind(UUID owner, UUID session) {
        ownerId = owner;
        sessionId = session;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only the server side removes unbound wraiths or drives movement.
        if (m_9236_().f_46443_) return;
        // Unbound wraiths cannot exist on their own
        if (ownerId == null || sessionId == null) {
            m_146870_();
            return;
        }
        DeathVeil.move(this);
    }

    protected boolean m_6125_() {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Ids are written only when set; a missing entry loads back as null.
        if (ownerId != null) tag.m_128362_("DeathOwner", ownerId);
        if (sessionId != null) tag.m_128362_("DeathSession", sessionId);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerId = tag.m_128403_("DeathOwner") ? tag.m_128342_("DeathOwner") : null;
        sessionId = tag.m_128403_("DeathSession") ? tag.m_128342_("DeathSession") : null;
        // After loading, the two flags from the constructor are applied again.
        m_21557_(true);
        m_20242_(true);
    }
}
