// Stand-in for Minecraft's Mob: only what the mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    /** Experience dropped on death. */
    protected int f_21364_;

    private final PathNavigation navigation = new PathNavigation(this);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public LivingEntity m_5448_() { return target; }
    /** Sets the target; LivingChangeTargetEvent may replace it or cancel the change. */
    public void m_6710_(LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        this.target = event.getNewTarget();
    }

    public boolean m_21525_() { return noAi; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }

    public void m_21530_() { persistenceRequired = true; }
    public boolean persistenceRequired() { return persistenceRequired; }

    public PathNavigation m_21573_() { return navigation; }

    /** Chance (0..1) that the item in the slot drops on death. */
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    public float dropChance(EquipmentSlot slot) { return dropChances.getOrDefault(slot, 0.085F); }

    /** Each equipped stack drops by its slot's chance. */
    @Override
    protected void dropEquipment(List<ItemEntity> drops) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            if (stack.m_41619_() || m_217043_().m_188501_() >= dropChance(slot)) continue;
            drops.add(dropped(stack.copy()));
            m_8061_(slot, ItemStack.f_41583_);
        }
    }

    /** A mob killed by a player gives its experience. */
    @Override
    protected int experienceReward(Player killer) {
        return killer == null ? 0 : f_21364_;
    }

    public SoundSource m_5720_() { return this instanceof net.minecraft.world.entity.monster.Enemy ? SoundSource.HOSTILE : SoundSource.NEUTRAL; }

    /** The living tick, with the navigation steering first unless the mob has no AI. */
    @Override
    public void m_8119_() {
        if (!noAi && !m_9236_().f_46443_) { f_21345_.tick(); navigation.tick(); }
        super.m_8119_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("NoAI", noAi);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        noAi = tag.m_128471_("NoAI");
        persistenceRequired = tag.m_128471_("PersistenceRequired");
    }
}
