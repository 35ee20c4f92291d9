// Stand-in for Minecraft's Entity: only what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.network.NetworkHooks;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData f_19804_;
    private final RandomSource random = RandomSource.m_216327_();
    private CompoundTag persistentData;

    private double x, y, z;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private float yRot, xRot;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private AABB bb;

    /** Previous-tick position, rotation (render interpolation). */
    public double f_19854_, f_19855_, f_19856_;
    /** Position at the start of the last movement step. */
    public double f_19790_, f_19791_, f_19792_;
    public float f_19859_, f_19860_;

    public int f_19797_;
    public float f_19789_;
    public boolean f_19864_;
    public boolean f_19812_;
    public boolean f_19794_;
    public boolean f_19862_;
    public int f_19802_;

    boolean invulnerable;
    private boolean onGround, noGravity, silent, customNameVisible, invisible;
    private int remainingFireTicks;
    private boolean glowingTag;
    private int airSupply = 300;
    private Component customName;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = naturalDimensions();
        this.eyeHeight = naturalEyeHeight(this.dimensions);
        this.bb = this.dimensions.box(0, 0, 0);
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    // ---- identity ----
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public MinecraftServer m_20194_() { return level instanceof ServerLevel server ? server.m_7654_() : null; }
    public DamageSources m_269291_() { return DAMAGE_SOURCES; }
    public RandomSource m_217043_() { return random; }

    /** Forge: free-form data saved with the entity under "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** The custom name, else the type's translated name. */
    public Component m_7755_() { return customName != null ? customName : Component.m_237115_(type == null ? "entity.unknown" : type.descriptionId()); }
    public void m_6593_(Component name) { this.customName = name; }
    public void m_20340_(boolean visible) { this.customNameVisible = visible; }

    // ---- position ----
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = dimensions.box(x, y, z);
    }

    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    /** Places the entity without interpolation: the previous position becomes the new one too. */
    public void m_20248_(double x, double y, double z) {
        m_6034_(x, y, z);
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
    }

    /** Places the entity and its previous position at once, with the given rotation. */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_20248_(x, y, z);
        m_146922_(yaw);
        m_146926_(pitch);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    /** Teleport: moves to the point at once, without interpolating from the old spot. */
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    /** Position interpolated between the last tick and this one. */
    public Vec3 m_20318_(float partial) {
        return new Vec3(f_19854_ + (x - f_19854_) * partial, f_19855_ + (y - f_19855_) * partial, f_19856_ + (z - f_19856_) * partial);
    }

    public Vec3 m_146892_() { return new Vec3(x, y + eyeHeight, z); }
    public Vec3 m_20299_(float partial) { return m_20318_(partial).m_82520_(0, eyeHeight, 0); }
    public float m_20192_() { return eyeHeight; }

    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    // ---- rotation ----
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yaw) { if (Float.isFinite(yaw)) this.yRot = yaw; }
    public void m_146926_(float pitch) { if (Float.isFinite(pitch)) this.xRot = Math.max(-90F, Math.min(90F, pitch)); }
    /** Turns the facing by the given degrees (the mouse's turn), the previous facing along with it. */
    public void m_19884_(double yaw, double pitch) {
        float oldYaw = yRot, oldPitch = xRot;
        m_146922_(yRot + (float) yaw);
        m_146926_(xRot + (float) pitch);
        f_19859_ += yRot - oldYaw;
        f_19860_ += xRot - oldPitch;
    }

    /** Unit vector of the facing, yaw 0 looking toward +Z. */
    public Vec3 m_20252_(float partial) {
        float pitch = partial == 1F ? xRot : f_19860_ + (xRot - f_19860_) * partial;
        float yaw = partial == 1F ? yRot : f_19859_ + (yRot - f_19859_) * partial;
        return direction(pitch, yaw);
    }
    public Vec3 m_20154_() { return m_20252_(1F); }

    protected static Vec3 direction(float pitch, float yaw) {
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        double cp = Math.cos(p);
        return new Vec3(Math.sin(w) * cp, -Math.sin(p), Math.cos(w) * cp);
    }

    // ---- size ----
    public AABB m_20191_() { return bb; }
    public void m_20011_(AABB box) { this.bb = box; }
    public float m_20205_() { return dimensions.width; }
    public float m_20206_() { return dimensions.height; }
    /**
     * Recomputes the size and eye height: the natural ones, as changed by the listeners of
     * EntityEvent.Size; the feet stay where they are.
     */
    public void m_6210_() {
        EntityDimensions natural = naturalDimensions();
        EntityEvent.Size event = new EntityEvent.Size(this, dimensions, natural, eyeHeight, naturalEyeHeight(natural));
        MinecraftForge.EVENT_BUS.post(event);
        dimensions = event.getNewSize();
        eyeHeight = event.getNewEyeHeight();
        bb = dimensions.box(x, y, z);
    }

    /** The size the entity has of itself: its type's (0.6 by 1.8 without a type). */
    protected EntityDimensions naturalDimensions() {
        return type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.dimensions();
    }

    /** The eye height that goes with a size. */
    protected float naturalEyeHeight(EntityDimensions size) {
        return size.height * 0.85F;
    }

    // ---- motion ----
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }
    public void m_5997_(double x, double y, double z) {
        this.deltaMovement = deltaMovement.m_82520_(x, y, z);
        this.f_19812_ = true;
    }

    /**
     * Moves by the given step, cut short by block and collidable-entity collisions (unless
     * noPhysics); then the blocks the entity is inside act on it.
     */
    public void m_6478_(MoverType mover, Vec3 step) {
        Vec3 allowed = f_19794_ ? step : m_20272_(step);
        boolean yCut = Math.abs(allowed.f_82480_ - step.f_82480_) > 1.0E-7;
        f_19862_ = Math.abs(allowed.f_82479_ - step.f_82479_) > 1.0E-7 || Math.abs(allowed.f_82481_ - step.f_82481_) > 1.0E-7;
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
        m_6034_(x + allowed.f_82479_, y + allowed.f_82480_, z + allowed.f_82481_);
        onGround = yCut && step.f_82480_ < 0;
        if (m_20069_()) f_19789_ = 0;
        else if (onGround) {
            float fell = f_19789_;
            if (fell > 0) causeFallDamage(fell, 1.0F);
            f_19789_ = 0;
        } else if (allowed.f_82480_ < 0) f_19789_ -= (float) allowed.f_82480_;
        if (yCut) deltaMovement = new Vec3(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
        // The blocks the box is now inside act on the entity (fire sets it alight), on the server.
        if (level != null && !level.f_46443_)
            for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274446_(new Vec3(bb.f_82288_ + 1.0E-3, bb.f_82289_ + 1.0E-3, bb.f_82290_ + 1.0E-3)),
                    BlockPos.m_274446_(new Vec3(bb.f_82291_ - 1.0E-3, bb.f_82292_ - 1.0E-3, bb.f_82293_ - 1.0E-3)))) {
                var state = level.m_8055_(pos);
                state.m_60734_().entityInside(state, level, pos.m_7949_(), this);
            }
    }

    /**
     * The part of the step the entity can make against blocks and collidable entities; blocked
     * sideways on the ground, it steps up by at most its step height, where that gets it further.
     */
    private Vec3 m_20272_(Vec3 step) {
        List<VoxelShape> shapes = level == null ? List.of() : level.m_183134_(this, bb.m_82369_(step));
        Vec3 allowed = m_198894_(this, step, bb, level, shapes);
        float up = m_274421_();
        boolean grounded = onGround || step.f_82480_ < 0 && allowed.f_82480_ != step.f_82480_;
        if (up <= 0 || !grounded || allowed.f_82479_ == step.f_82479_ && allowed.f_82481_ == step.f_82481_) return allowed;
        Vec3 raised = m_198894_(this, new Vec3(step.f_82479_, up, step.f_82481_), bb, level, shapes);
        Vec3 stepped = raised.m_82549_(m_198894_(this, new Vec3(0, -raised.f_82480_, 0), bb.m_82383_(raised), level, shapes));
        return stepped.m_165925_() > allowed.m_165925_() + 1.0E-7 ? stepped : allowed;
    }

    /** How high the entity steps up onto a block in its way. */
    public float m_274421_() { return 0.6F; }

    /** Landing after falling the distance; a plain entity takes no damage from it. True when it was hurt. */
    public boolean causeFallDamage(float distance, float multiplier) {
        return false;
    }

    /**
     * The part of the motion the box can make before touching a block or one of the given shapes;
     * resolved one axis at a time: Y, then X, then Z.
     */
    public static Vec3 m_198894_(Entity entity, Vec3 motion, AABB box, Level level, List<VoxelShape> shapes) {
        List<AABB> solids = new ArrayList<>();
        for (VoxelShape shape : shapes) solids.addAll(shape.m_83299_());
        for (VoxelShape shape : level.m_186434_(entity, box.m_82369_(motion))) solids.addAll(shape.m_83299_());
        double dy = motion.f_82480_, dx = motion.f_82479_, dz = motion.f_82481_;
        AABB b = box;
        for (AABB s : solids) dy = clip(dy, b.f_82289_, b.f_82292_, s.f_82289_, s.f_82292_, overlaps(b, s, 0) && overlaps(b, s, 2));
        b = b.m_82386_(0, dy, 0);
        for (AABB s : solids) dx = clip(dx, b.f_82288_, b.f_82291_, s.f_82288_, s.f_82291_, overlaps(b, s, 1) && overlaps(b, s, 2));
        b = b.m_82386_(dx, 0, 0);
        for (AABB s : solids) dz = clip(dz, b.f_82290_, b.f_82293_, s.f_82290_, s.f_82293_, overlaps(b, s, 0) && overlaps(b, s, 1));
        return new Vec3(dx, dy, dz);
    }

    private static boolean overlaps(AABB a, AABB b, int axis) {
        return switch (axis) {
            case 0 -> a.f_82291_ > b.f_82288_ + 1.0E-7 && a.f_82288_ < b.f_82291_ - 1.0E-7;
            case 1 -> a.f_82292_ > b.f_82289_ + 1.0E-7 && a.f_82289_ < b.f_82292_ - 1.0E-7;
            default -> a.f_82293_ > b.f_82290_ + 1.0E-7 && a.f_82290_ < b.f_82293_ - 1.0E-7;
        };
    }

    private static double clip(double move, double min, double max, double sMin, double sMax, boolean facing) {
        if (!facing || move == 0) return move;
        if (move > 0 && max <= sMin + 1.0E-7) return Math.min(move, sMin - max);
        if (move < 0 && min >= sMax - 1.0E-7) return Math.max(move, sMax - min);
        return move;
    }

    // ---- flags ----
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void m_20225_(boolean silent) { this.silent = silent; }
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }
    /**
     * The entity makes a sound of its own at its position, on the server, unless silent:
     * PlayLevelSoundEvent.AtEntity may change its volume and pitch or cancel it; else the level plays it.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (silent || sound == null || level == null || level.f_46443_) return;
        PlayLevelSoundEvent.AtEntity event = new PlayLevelSoundEvent.AtEntity(this, Holder.direct(sound), m_5720_(), volume, pitch);
        if (!MinecraftForge.EVENT_BUS.post(event))
            level.sounds.add(new Level.PlayedSound(null, x, y, z, sound, event.getSource(), event.getNewVolume(), event.getNewPitch()));
    }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public boolean m_5833_() { return false; }
    public boolean m_6084_() { return removalReason == null; }

    public boolean m_20069_() { return level != null && level.m_6425_(m_20183_()).m_205070_(FluidTags.f_13131_); }
    /** Which way the water at the feet flows: toward the sides holding less water (none in still water). */
    private Vec3 waterFlow() {
        BlockPos feet = m_20183_();
        int here = level.m_6425_(feet).amount();
        double fx = 0, fz = 0;
        for (int[] side : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            FluidState there = level.m_6425_(feet.m_7918_(side[0], 0, side[1]));
            if (!there.m_205070_(FluidTags.f_13131_) || there.amount() >= here) continue;
            fx += side[0] * (here - there.amount());
            fz += side[1] * (here - there.amount());
        }
        return fx == 0 && fz == 0 ? Vec3.f_82478_ : new Vec3(fx, 0, fz).m_82541_();
    }

    /** Running on the ground (faster than a walk) out of water raises dust from the block below. */
    public boolean m_5843_() { return level != null && onGround && !m_20069_() && deltaMovement.m_165925_() > 0.09; }

    /** Whether flowing water carries the entity. */
    public boolean m_6063_() { return true; }
    /** How far the fluid of the tag reaches above the feet where the entity stands in it; 0 out of it. */
    public double m_204036_(TagKey<Fluid> fluid) {
        BlockPos feet = m_20183_();
        FluidState state = level == null ? null : level.m_6425_(feet);
        return state == null || !state.m_205070_(fluid) ? 0 : Math.max(0, feet.m_123342_() + state.m_76155_(level, feet) - y);
    }
    public boolean m_5842_() { return level != null && level.m_6425_(BlockPos.m_274446_(m_146892_())).m_205070_(FluidTags.f_13131_); }

    public int m_20094_() { return remainingFireTicks; }
    public void m_20254_(int seconds) { if (remainingFireTicks < seconds * 20) m_7311_(seconds * 20); }
    public void m_7311_(int ticks) { remainingFireTicks = ticks; }
    public boolean m_6060_() { return remainingFireTicks > 0; }
    public void m_20095_() { remainingFireTicks = 0; }

    public void m_20301_(int air) { airSupply = air; }
    public int airSupply() { return airSupply; }
    public int m_6062_() { return 300; }

    // ---- removal ----
    public boolean m_213877_() { return removalReason != null; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        m_8127_();
        for (Entity passenger : List.copyOf(passengers)) passenger.m_8127_();
    }

    // ---- riding ----
    public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }
    /** Puts this entity on the target as a passenger. */
    public boolean mount(Entity target) {
        if (target == this || target == null) return false;
        m_8127_();
        vehicle = target;
        target.passengers.add(this);
        return true;
    }
    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }
    /** Forge: whether a rider of this entity is drawn sitting. */
    public boolean shouldRiderSit() { return true; }

    // ---- relations ----
    /** No teams exist in the stand-in; subclasses with owners say more. */
    public boolean m_7307_(Entity other) { return false; }
    /** The outline colour: the team's, and without teams (none here) white. */
    public int m_19876_() { return 0xFFFFFF; }
    /** Drawn with an outline: the glowing tag (nothing in this host sets it) or what listeners add. */
    public boolean m_142038_() { return glowingTag; }

    // ---- hooks ----
    protected void m_8097_() { }
    public void m_7350_(EntityDataAccessor<?> key) { }
    public boolean m_5829_() { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_7337_(Entity other) { return other.m_5829_() && !passengers.contains(other) && other.vehicle != this; }

    /** A plain entity has no health to lose, so it takes no damage; entities that can be hurt override this. */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /**
     * One game tick of the entity itself: keeps the previous position and rotation, counts age,
     * burns down fire (water puts it out; on the server a burning entity is hurt once a second).
     */
    public void m_8119_() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        if (m_6063_() && m_204036_(FluidTags.f_13131_) > 0) deltaMovement = deltaMovement.m_82549_(waterFlow().m_82490_(0.014));
        if (m_5843_()) level.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, level.m_8055_(m_20183_().m_7495_())),
                x, y + 0.1, z, -deltaMovement.f_82479_ * 4, 1.5, -deltaMovement.f_82481_ * 4);
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        if (remainingFireTicks > 0 && m_20069_()) remainingFireTicks = 0;
        // In lava: set alight for 15 seconds and hurt.
        if (level != null && !level.f_46443_ && level.m_6425_(m_20183_()).m_205070_(FluidTags.f_13132_)) {
            m_20254_(15);
            m_6469_(DAMAGE_SOURCES.lava(), 4.0F);
        }
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0 && level != null && !level.f_46443_) m_6469_(DAMAGE_SOURCES.onFire(), 1.0F);
            remainingFireTicks--;
        }
        if (f_19802_ > 0) f_19802_--;
    }

    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    // ---- saving ----
    protected void m_7380_(CompoundTag tag) { }
    protected void m_7378_(CompoundTag tag) { }

    /** Writes the entity's state (without its type) into the tag and returns it. */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("PosX", x);
        tag.m_128347_("PosY", y);
        tag.m_128347_("PosZ", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128405_("Air", airSupply);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (silent) tag.m_128379_("Silent", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    /** Reads what m_20240_ wrote; missing keys leave the current values. */
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("PosX")) m_7678_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"), tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        if (tag.m_128441_("MotionX")) deltaMovement = new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        if (tag.m_128441_("FallDistance")) f_19789_ = tag.m_128457_("FallDistance");
        if (tag.m_128441_("Fire")) remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("Air")) airSupply = tag.m_128451_("Air");
        if (tag.m_128441_("OnGround")) onGround = tag.m_128471_("OnGround");
        if (tag.m_128441_("Invulnerable")) invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        customNameVisible = tag.m_128471_("CustomNameVisible");
        silent = tag.m_128471_("Silent");
        noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION;
    }
}
