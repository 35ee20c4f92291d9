// Stand-in for Minecraft's LivingEntity: only what the mod calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    /** Body yaw now and last tick; head yaw now and last tick. */
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public boolean f_20911_;
    public int f_20916_;
    public int f_20919_;
    /** Attack swing progress last tick and now (0..1). */
    public float f_20920_, f_20921_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Brain<?> brain = new Brain<>();
    private float health;
    private float absorption;
    private float lastHurt;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private ItemStack useItem = ItemStack.f_41583_;
    private int swingTime;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = type == null ? null : type.attributes();
        if (supplier != null)
            for (Map.Entry<Attribute, Double> e : supplier.values().entrySet())
                attributes.put(e.getKey(), new AttributeInstance(e.getKey(), e.getValue()));
        this.health = m_21233_();
        this.f_20883_ = this.f_20885_ = m_146908_();
    }

    // ---- attributes ----
    /** The entity's instance of the attribute, made from the attribute's default when the type did not list it. */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, a.defaultValue()));
    }

    public double m_21133_(Attribute attribute) {
        return m_21051_(attribute).value();
    }

    // ---- health ----
    public float m_21223_() { return health; }
    public void m_21153_(float value) { health = Math.max(0F, Math.min(m_21233_(), value)); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public float m_6103_() { return absorption; }
    /** Restores health, up to the maximum. */
    public void m_5634_(float amount) { if (health > 0F) m_21153_(health + amount); }
    private boolean dying() { return dead || health <= 0F; }

    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0F; }

    public MobType m_6336_() { return MobType.UNDEFINED; }

    /**
     * Takes damage: refused while invulnerable, dead, or inside the hurt cooldown unless the new hit is larger
     * (then only the difference lands). Absorption is used up first. Records who hurt whom.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (invulnerable || m_213877_() || dying() || amount <= 0F) return false;
        float applied = amount;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            applied = amount - lastHurt;
        } else {
            f_19802_ = 20;
            f_20916_ = 10;
        }
        lastHurt = amount;
        float absorbed = Math.min(absorption, applied);
        absorption -= absorbed;
        m_21153_(health - (applied - absorbed));
        f_19864_ = true;
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            lastHurtByMob = living;
            lastHurtByMobTimestamp = f_19797_;
            living.lastHurtMob = this;
            living.lastHurtMobTimestamp = living.f_19797_;
        }
        if (health <= 0F) dead = true;
        return true;
    }

    /** Pushes away from (x, z) by the strength, lessened by knockback resistance. */
    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        double length = Math.sqrt(x * x + z * z);
        if (strength <= 0 || length < 1.0E-5) return;
        f_19812_ = true;
        Vec3 old = m_20184_();
        double up = m_20096_() ? Math.min(0.4, old.f_82480_ / 2 + strength) : old.f_82480_;
        m_20334_(old.f_82479_ / 2 - x / length * strength, up, old.f_82481_ / 2 - z / length * strength);
    }

    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public LivingEntity m_21214_() { return lastHurtMob; }
    public int m_21215_() { return lastHurtMobTimestamp; }

    // ---- effects ----
    public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }

    /** Adds the effect; an existing one of the same kind is kept if it is stronger, or as strong and longer. */
    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = effects.get(effect.m_19544_());
        if (old != null && (old.m_19564_() > effect.m_19564_()
                || (old.m_19564_() == effect.m_19564_() && old.m_19557_() >= effect.m_19557_()))) return false;
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }
    /** The effects currently on the entity. */
    public Collection<MobEffectInstance> activeEffects() { return effects.values(); }

    // ---- equipment and hands ----
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public HumanoidArm m_5737_() { return mainArm; }

    public boolean m_6117_() { return !useItem.m_41619_(); }
    public ItemStack m_21211_() { return useItem; }
    /** Starts (or, with an empty stack, stops) using an item. */
    public void useItem(ItemStack stack) { useItem = stack; }

    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    /** Starts the arm swing. */
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        if (!f_20911_ || swingTime < 0) {
            swingTime = -1;
            f_20911_ = true;
        }
    }
    public float m_21324_(float partial) {
        float delta = f_20921_ - f_20920_;
        if (delta < 0F) delta += 1F;
        return f_20920_ + delta * partial;
    }

    public Brain<?> m_6274_() { return brain; }

    /** Living things can be aimed at while they exist. */
    @Override
    public boolean m_6087_() { return !m_213877_(); }

    /** Whether this side moves the entity: the server, for all but players. */
    public boolean m_6109_() { return !m_9236_().f_46443_; }

    /** True when nothing solid stands between the two eyes (within 128 blocks). */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        if (to.m_82554_(from) > 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        tag.m_128350_("AbsorptionAmount", absorption);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
        absorption = tag.m_128457_("AbsorptionAmount");
    }

    /**
     * One tick: the entity's own bookkeeping, swing and hurt timers, dying, then plain movement
     * (gravity unless no-gravity, block collision, drag).
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        f_20920_ = f_20921_;
        brain.tick();
        if (f_20916_ > 0) f_20916_--;
        if (f_20911_) {
            if (++swingTime >= 6) {
                swingTime = 0;
                f_20911_ = false;
            }
        } else swingTime = 0;
        f_20921_ = f_20911_ ? swingTime / 6F : 0F;
        if (dying()) {
            if (++f_20919_ >= 20 && !m_9236_().f_46443_) m_142687_(RemovalReason.KILLED);
            return;
        }
        if (f_19794_) return;
        Vec3 motion = m_20184_();
        if (!m_20068_()) motion = motion.m_82520_(0, -0.08, 0);
        m_20256_(motion);
        m_6478_(MoverType.SELF, motion);
        double drag = m_20096_() ? 0.6 * 0.91 : 0.91;
        Vec3 after = m_20184_();
        m_20334_(after.f_82479_ * drag, after.f_82480_ * 0.98, after.f_82481_ * drag);
    }
}
