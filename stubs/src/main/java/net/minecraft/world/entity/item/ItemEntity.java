// Stand-in for Minecraft's ItemEntity: only what the mod calls.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An item stack lying or falling in the world. */
public class ItemEntity extends Entity implements TraceableEntity {
    public static final EntityType<ItemEntity> TYPE = EntityType.Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC)
            .m_20699_(0.25F, 0.25F).m_20712_("minecraft:item");

    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(TYPE, level);
        m_6034_(x, y, z);
        this.item = item;
    }

    public ItemStack item() { return item; }

    /** Ticks before anyone can pick the item up. */
    public void m_32010_(int ticks) { pickupDelay = ticks; }
    public int pickupDelay() { return pickupDelay; }

    public void thrower(UUID thrower) { this.thrower = thrower; }

    /** Whoever threw the item, when it is still in this level. */
    @Override
    public Entity m_19749_() {
        return thrower != null && m_9236_() instanceof ServerLevel server ? server.m_8791_(thrower) : null;
    }

    /** Falls, slides and counts down the pickup delay. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) pickupDelay--;
        Vec3 motion = m_20184_();
        if (!m_20068_()) motion = motion.m_82520_(0, -0.04, 0);
        m_20256_(motion);
        m_6478_(MoverType.SELF, motion);
        double drag = m_20096_() ? 0.6 * 0.98 : 0.98;
        Vec3 after = m_20184_();
        m_20334_(after.f_82479_ * drag, after.f_82480_ * 0.98, after.f_82481_ * drag);
    }
}
