// Stand-in for Minecraft's LivingEntity: only what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.Multimap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import top.theillusivec4.curios.api.CuriosApi;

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
    /** The equipment as the last tick saw it, to tell changes. */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final Brain<?> brain = new Brain<>();
    private float health;
    private float absorption;
    private float lastHurt;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private Player lastHurtByPlayer;
    private int lastHurtByPlayerTimestamp;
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
     * Takes damage, on the server: refused while invulnerable, removed or dying. LivingAttackEvent
     * may cancel the hit. Inside the hurt cooldown only a larger hit lands, and only its difference
     * (sources in the bypasses-cooldown tag ignore the cooldown). Then LivingHurtEvent (amount may
     * change; cancelled or zero: no damage), armour (not for falls), absorption, LivingDamageEvent
     * (cancelled: no damage), the health loss, a knockback away from the attacker, and at zero
     * health the death. True when the hit did damage.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || invulnerable || m_213877_() || dying()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (amount <= 0F) return false;
        float applied = amount;
        if (f_19802_ > 10 && !source.m_269533_(DamageTypeTags.f_273918_)) {
            if (amount <= lastHurt) return false;
            applied = amount - lastHurt;
        } else {
            f_19802_ = 20;
            f_20916_ = 10;
        }
        lastHurt = amount;
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            lastHurtByMob = living;
            lastHurtByMobTimestamp = f_19797_;
            living.lastHurtMob = this;
            living.lastHurtMobTimestamp = living.f_19797_;
        }
        if (attacker instanceof Player player) {
            lastHurtByPlayer = player;
            lastHurtByPlayerTimestamp = f_19797_;
        }
        boolean damaged = actuallyHurt(source, applied);
        if (damaged) {
            f_19864_ = true;
            Entity direct = source.m_7640_() != null ? source.m_7640_() : attacker;
            if (direct != null && direct != this)
                m_147240_(0.4, direct.m_20185_() - m_20185_(), direct.m_20189_() - m_20189_());
        }
        if (damaged && health > 0F) playSound(hurtSound(), 1F, 1F);
        if (health <= 0F) die(source);
        return damaged;
    }

    /** The sound this entity makes when hurt; none for a plain living entity. */
    protected SoundEvent hurtSound() { return null; }

    /** The damage steps after the hit was accepted; true when it was not cancelled. */
    private boolean actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0F) return false;
        float value = hurt.getAmount();
        if (!source.m_269533_(DamageTypeTags.f_268549_)) {
            double armour = Math.min(20.0, m_21133_(Attributes.f_22284_));
            value *= (float) (1.0 - armour / 25.0);
        }
        float absorbed = Math.min(absorption, value);
        absorption -= absorbed;
        value -= absorbed;
        if (value <= 0F) return true;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, value);
        if (MinecraftForge.EVENT_BUS.post(damage)) return false;
        if (damage.getAmount() > 0F) m_21153_(health - damage.getAmount());
        return true;
    }

    /**
     * Dies from the source, on the server: LivingDeathEvent may cancel it (the listener then sees
     * to the health). Otherwise the entity is dead: its drops (LivingDropsEvent) and experience
     * (LivingExperienceDropEvent) follow, and it is removed 20 ticks later.
     */
    public void die(DamageSource source) {
        if (dead || m_213877_() || m_9236_().f_46443_) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        List<ItemEntity> drops = new ArrayList<>();
        dropEquipment(drops);
        LivingDropsEvent dropping = new LivingDropsEvent(this, source, drops);
        if (!MinecraftForge.EVENT_BUS.post(dropping))
            for (ItemEntity item : dropping.getDrops()) m_9236_().m_7967_(item);
        Player killer = source.m_7639_() instanceof Player p ? p
                : lastHurtByPlayer != null && f_19797_ - lastHurtByPlayerTimestamp <= 100 ? lastHurtByPlayer : null;
        int reward = experienceReward(killer);
        if (reward > 0) {
            LivingExperienceDropEvent experience = new LivingExperienceDropEvent(this, killer, reward);
            if (!MinecraftForge.EVENT_BUS.post(experience) && experience.getDroppedExperience() > 0)
                m_9236_().dropExperience(m_20185_(), m_20186_(), m_20189_(), experience.getDroppedExperience());
        }
    }

    /** Adds what the dying entity leaves as item entities; a plain living entity leaves nothing. */
    protected void dropEquipment(List<ItemEntity> drops) {
    }

    /** An item entity holding the stack, at the entity's middle, tossed a little. */
    protected ItemEntity dropped(ItemStack stack) {
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + m_20206_() / 2, m_20189_(), stack);
        item.m_32010_(10);
        item.m_20334_(m_217043_().m_188500_() * 0.2 - 0.1, 0.2, m_217043_().m_188500_() * 0.2 - 0.1);
        return item;
    }

    /** The experience a death gives (killer is the player behind it, or null); none for a plain living entity. */
    protected int experienceReward(Player killer) {
        return 0;
    }

    /**
     * Landing after a fall: LivingFallEvent may cancel the damage or change the multiplier; the
     * first 3 blocks are free, each further block costs one health point (rounded up).
     */
    @Override
    public boolean causeFallDamage(float distance, float multiplier) {
        if (m_9236_().f_46443_) return false;
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        return damage > 0 && m_6469_(m_269291_().fall(), damage);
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

    /** Adds the effect; an existing one of the same kind takes it over if it is stronger, or as strong and longer. */
    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = effects.get(effect.m_19544_());
        if (old != null) return old.m_19558_(effect);
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    /** Puts the effect on as it is, in place of one of the same kind. */
    public void m_147215_(MobEffectInstance effect, Entity source) { effects.put(effect.m_19544_(), effect); }

    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }

    /** Removes the effect before its time; MobEffectEvent.Remove is posted first. */
    public boolean m_21195_(MobEffect effect) {
        if (!effects.containsKey(effect)) return false;
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect));
        return effects.remove(effect) != null;
    }

    /** Each effect acts and counts one tick down; a run-out one posts MobEffectEvent.Expired and goes. */
    private void tickEffects() {
        for (MobEffectInstance effect : List.copyOf(effects.values())) {
            effect.m_19550_(this);
            if (!effect.tick()) {
                MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, effect));
                effects.remove(effect.m_19544_(), effect);
            }
        }
    }

    /** With the eyes under water the air runs down a tick at a time (at -20 drowning hurts); out of it, it refills by 4. */
    private void breathe() {
        if (!m_5842_()) m_20301_(Math.min(m_6062_(), airSupply() + 4));
        else if (airSupply() > -20) m_20301_(airSupply() - 1);
        else {
            m_20301_(0);
            m_6469_(m_269291_().drown(), 2.0F);
        }
    }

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
    /** Sets (or, with an empty stack, clears) the item in use, as it is. */
    public void useItem(ItemStack stack) { useItem = stack; }

    /** Starts using the item in the hand; LivingEntityUseItemEvent.Start may refuse it. */
    public boolean startUsingItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this))) return false;
        useItem = stack;
        return true;
    }

    /**
     * Tells changed hand and armour stacks since the last tick: the old stack's attribute
     * modifiers for the slot go, the new one's come, and LivingEquipmentChangeEvent is posted.
     */
    private void detectEquipmentChanges() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack now = m_6844_(slot);
            if (ItemStack.same(before, now)) continue;
            lastEquipment.put(slot, now.copy());
            applyModifiers(before.m_41638_(slot), false);
            applyModifiers(now.m_41638_(slot), true);
            MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, before, now));
        }
    }

    private void applyModifiers(Multimap<Attribute, AttributeModifier> modifiers, boolean add) {
        for (Map.Entry<Attribute, AttributeModifier> e : modifiers.entries()) {
            AttributeInstance instance = m_21051_(e.getKey());
            if (add) instance.m_22118_(e.getValue()); else instance.m_22120_(e.getValue().id());
        }
    }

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
        ListTag saved = new ListTag();
        for (MobEffectInstance effect : effects.values()) saved.add(effect.m_19555_(new CompoundTag()));
        if (!saved.isEmpty()) tag.m_128365_("ActiveEffects", saved);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
        absorption = tag.m_128457_("AbsorptionAmount");
        ListTag saved = tag.m_128437_("ActiveEffects", 10);
        for (int i = 0; i < saved.size(); i++) {
            MobEffectInstance effect = MobEffectInstance.m_19560_(saved.m_128728_(i));
            if (effect != null) effects.put(effect.m_19544_(), effect);
        }
    }

    /**
     * One tick: LivingTickEvent first (cancelled: nothing else this tick); the entity's own
     * bookkeeping, swing and hurt timers; on the server its effects, equipment and curio changes;
     * dying; then plain movement (gravity unless no-gravity, block collision, landing, drag).
     */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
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
        if (!m_9236_().f_46443_ && !m_213877_()) {
            tickEffects();
            breathe();
            detectEquipmentChanges();
            CuriosApi.detectChanges(this);
        }
        if (dying()) {
            if (++f_20919_ >= 20 && !m_9236_().f_46443_ && removedAfterDeath()) m_142687_(RemovalReason.KILLED);
            return;
        }
        if (f_19794_) return;
        m_7023_(Vec3.f_82478_);
    }

    /**
     * Moves the entity one tick by its motion: gravity, block collision, landing, drag. The input
     * is the entity's own steering; none here (the player's walk goes into its motion). The client's
     * own player travels too, as in the game, but this host moves it on the server: on the client
     * only what the mod's mixins do at travel moves it (and its place then goes to the server).
     */
    public void m_7023_(Vec3 input) {
        if (m_9236_().f_46443_) return;
        Vec3 motion = m_20184_();
        if (fallsByGravity()) motion = motion.m_82520_(0, -0.08, 0);
        m_20256_(motion);
        m_6478_(MoverType.SELF, motion);
        double drag = m_20096_() ? 0.6 * 0.91 : 0.91;
        Vec3 after = m_20184_();
        m_20334_(after.f_82479_ * drag, after.f_82480_ * verticalDrag(), after.f_82481_ * drag);
    }

    /** Gravity pulls the entity unless it has no gravity. */
    protected boolean fallsByGravity() { return !m_20068_(); }

    /** How much vertical motion is kept each tick. */
    protected double verticalDrag() { return 0.98; }

    /** Whether the dead entity leaves the level once its death time is over. */
    protected boolean removedAfterDeath() { return true; }
}
