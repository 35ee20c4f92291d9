// Stand-in for Minecraft's ClientLevel: only what the mod calls.
package net.minecraft.client.multiplayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * The client's copy of the level the local player is in. Blocks and block entities are read
 * through from the server level it mirrors (both run in this process); entities are client
 * copies, brought up to date from the server's each tick by id.
 */
public class ClientLevel extends Level {
    private static final Field ENTITY_DATA = entityDataField();

    private ServerLevel source;
    /** Server entity ids whose client copy a join listener refused, so it is not offered again. */
    private final Set<Integer> refused = new HashSet<>();
    private int soundsSeen;
    private int particlesSeen;

    public ClientLevel(ResourceKey<Level> dimension, int minBuildHeight, int height, long seed) {
        super(dimension, true, minBuildHeight, height, seed);
    }

    /** The entities to draw: every entity of the level. */
    public Iterable<Entity> m_104735_() { return List.copyOf(entities()); }

    @Override public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof AbstractClientPlayer p) players.add(p);
        return players;
    }

    /** The server level this copy follows; null before the first mirror. */
    public ServerLevel source() { return source; }

    // ---- blocks: the server's, read through ----

    @Override public BlockState m_8055_(BlockPos pos) { return source != null ? source.m_8055_(pos) : super.m_8055_(pos); }

    @Override public BlockEntity m_7702_(BlockPos pos) { return source != null ? source.m_7702_(pos) : super.m_7702_(pos); }

    @Override public Map<BlockPos, BlockState> blocks() { return source != null ? source.blocks() : super.blocks(); }

    @Override public Map<BlockPos, BlockEntity> blockEntities() { return source != null ? source.blockEntities() : super.blockEntities(); }

    @Override public boolean m_46805_(BlockPos pos) { return source != null ? source.m_46805_(pos) : super.m_46805_(pos); }

    // ---- particles and sounds go to the client's engines ----

    @Override
    public void m_7106_(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) mc.f_91061_.m_107370_(type, x, y, z, dx, dy, dz);
    }

    /** A sound played on the client is heard only when it was played for the local player. */
    @Override
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && except != null && except == mc.f_91074_)
            mc.m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, f_46441_, pos));
    }

    // ---- the mirror ----

    /**
     * Brings this copy up to date with the server level: game time; for each server entity by id a
     * client copy of the same type (the local player stands for the server player of its name,
     * other players get a RemotePlayer), with position, old position, motion, rotation, flags,
     * health, effects, equipment, synched and persistent data; copies of gone entities are
     * removed. Sounds and particles the server sent since the last mirror reach the client.
     */
    public void mirror(ServerLevel server) {
        this.source = server;
        setGameTime(server.m_46467_());
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = mc == null ? null : mc.f_91074_;
        if (local != null && local.m_9236_() == this && !entities().contains(local)) m_7967_(local);

        Map<Integer, Entity> mine = new HashMap<>();
        for (Entity e : entities()) mine.put(e.m_19879_(), e);
        List<Entity> theirs = List.copyOf(server.entities());
        Map<Entity, Entity> copies = new HashMap<>();
        Set<Integer> ids = new HashSet<>();
        for (Entity from : theirs) {
            ids.add(from.m_19879_());
            Entity to = mine.get(from.m_19879_());
            if (to == null && local != null && from instanceof Player p && p.profileName.equals(local.profileName)
                    && local.m_9236_() == this) {
                local.m_20234_(from.m_19879_());
                to = local;
            }
            if (to == null && !refused.contains(from.m_19879_())) to = spawn(from);
            if (to == null) continue;
            copy(from, to);
            copies.put(from, to);
        }
        refused.retainAll(ids);
        // Riding, once every copy exists.
        copies.forEach((from, to) -> {
            Entity vehicle = from.m_20202_() == null ? null : copies.get(from.m_20202_());
            if (vehicle != to.m_20202_()) {
                if (vehicle == null) to.m_8127_();
                else to.mount(vehicle);
            }
        });
        for (Entity e : List.copyOf(entities()))
            if (e != local && !ids.contains(e.m_19879_())) e.m_142687_(Entity.RemovalReason.DISCARDED);
        passOn(server, local, mc);
    }

    /** Makes the client copy of a server entity and lets the join listeners see it; null when none is made. */
    private Entity spawn(Entity from) {
        Entity to;
        if (from instanceof Player p) {
            to = new RemotePlayer(this, p.profileName);
        } else {
            EntityType<?> type = from.m_6095_();
            to = type == null ? null : type.m_20615_(this);
            if (to == null) return null;
        }
        to.m_20234_(from.m_19879_());
        to.m_20084_(from.m_20148_());
        copy(from, to);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(to, this))) {
            refused.add(from.m_19879_());
            return null;
        }
        m_7967_(to);
        return to;
    }

    /** Copies what a client learns about an entity from the server. */
    public static void copy(Entity from, Entity to) {
        to.m_7678_(from.m_20185_(), from.m_20186_(), from.m_20189_(), from.m_146908_(), from.m_146909_());
        to.f_19854_ = from.f_19854_;
        to.f_19855_ = from.f_19855_;
        to.f_19856_ = from.f_19856_;
        to.f_19790_ = from.f_19790_;
        to.f_19791_ = from.f_19791_;
        to.f_19792_ = from.f_19792_;
        to.f_19859_ = from.f_19859_;
        to.f_19860_ = from.f_19860_;
        to.m_20011_(from.m_20191_());
        to.m_20256_(from.m_20184_());
        to.f_19797_ = from.f_19797_;
        to.f_19789_ = from.f_19789_;
        to.f_19864_ = from.f_19864_;
        to.f_19812_ = from.f_19812_;
        to.f_19794_ = from.f_19794_;
        to.f_19862_ = from.f_19862_;
        to.f_19802_ = from.f_19802_;
        to.m_6853_(from.m_20096_());
        to.m_20242_(from.m_20068_());
        to.m_6842_(from.m_20145_());
        if (from.m_20094_() != to.m_20094_()) {
            to.m_20095_();
            if (from.m_20094_() > 0) to.m_20254_((from.m_20094_() + 19) / 20);
        }
        Component name = from.m_7755_();
        to.m_6593_(name instanceof MutableComponent m && m.key() == null ? name : null);
        CompoundTag data = to.getPersistentData();
        for (String key : Set.copyOf(data.m_128431_())) data.m_128473_(key);
        data.m_128391_(from.getPersistentData());
        synched(from).copyTo(synched(to));
        if (from instanceof LivingEntity a && to instanceof LivingEntity b) copyLiving(a, b);
        if (from instanceof Player a && to instanceof Player b) copyPlayer(a, b);
    }

    private static void copyLiving(LivingEntity from, LivingEntity to) {
        to.f_20883_ = from.f_20883_;
        to.f_20884_ = from.f_20884_;
        to.f_20885_ = from.f_20885_;
        to.f_20886_ = from.f_20886_;
        to.f_20911_ = from.f_20911_;
        to.f_20916_ = from.f_20916_;
        to.f_20919_ = from.f_20919_;
        to.f_20920_ = from.f_20920_;
        to.f_20921_ = from.f_20921_;
        to.f_267362_.m_267771_(from.f_267362_.m_267711_(1F));
        to.m_21153_(from.m_21223_());
        // The movement speed, which the client's own walk reads, as the game's attribute updates carry it.
        to.m_21051_(Attributes.f_22279_).copyFrom(from.m_21051_(Attributes.f_22279_));
        // Effects: gone ones leave, new or changed ones are taken over as copies.
        to.activeEffects().removeIf(mine -> !from.m_21023_(mine.m_19544_()));
        for (MobEffectInstance theirs : List.copyOf(from.activeEffects())) {
            MobEffectInstance mine = to.m_21124_(theirs.m_19544_());
            if (mine != null && sameEffect(mine, theirs)) continue;
            to.activeEffects().removeIf(e -> e.m_19544_() == theirs.m_19544_());
            to.m_147215_(new MobEffectInstance(theirs), null);
        }
        if (!(from instanceof Player))
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack theirs = from.m_6844_(slot);
                if (!sameStack(theirs, to.m_6844_(slot))) to.m_8061_(slot, copyStack(theirs));
            }
        if (!sameStack(from.m_21211_(), to.m_21211_())) to.useItem(copyStack(from.m_21211_()));
    }

    private static void copyPlayer(Player from, Player to) {
        to.shiftKeyDown = from.shiftKeyDown;
        to.swimming = from.swimming;
        to.team = from.team;
        to.mayBuild = from.mayBuild;
        to.f_19787_ = from.f_19787_;
        to.f_19867_ = from.f_19867_;
        to.f_36099_ = from.f_36099_;
        to.f_36100_ = from.f_36100_;
        to.m_150110_().f_35935_ = from.m_150110_().f_35935_;
        to.m_150110_().f_35936_ = from.m_150110_().f_35936_;
        to.m_150110_().m_35943_(from.m_150110_().m_35942_());
        if (to instanceof AbstractClientPlayer client) client.spectator = from.m_5833_();
        Inventory a = from.m_150109_(), b = to.m_150109_();
        b.f_35977_ = a.f_35977_;
        copyStacks(a.f_35974_, b.f_35974_);
        copyStacks(a.f_35976_, b.f_35976_);
        b.armor.keySet().removeIf(slot -> !a.armor.containsKey(slot));
        a.armor.forEach((slot, stack) -> {
            if (!sameStack(stack, b.armor.getOrDefault(slot, ItemStack.f_41583_))) b.armor.put(slot, copyStack(stack));
        });
        ICuriosItemHandler theirs = CuriosApi.getCuriosInventory(from).orElse(null);
        ICuriosItemHandler mine = CuriosApi.getCuriosInventory(to).orElse(null);
        if (theirs != null && mine != null)
            for (Map.Entry<String, ICurioStacksHandler> entry : theirs.getCurios().entrySet()) {
                IDynamicStackHandler stacks = entry.getValue().getStacks();
                IDynamicStackHandler own = mine.getStacksHandler(entry.getKey()).map(ICurioStacksHandler::getStacks).orElse(null);
                for (int i = 0; i < stacks.getSlots(); i++) {
                    ItemStack stack = stacks.getStackInSlot(i);
                    if (own == null || i >= own.getSlots() || !sameStack(stack, own.getStackInSlot(i)))
                        mine.setEquippedCurio(entry.getKey(), i, copyStack(stack));
                }
            }
    }

    private static void copyStacks(List<ItemStack> from, List<ItemStack> to) {
        for (int i = 0; i < Math.min(from.size(), to.size()); i++)
            if (!sameStack(from.get(i), to.get(i))) to.set(i, copyStack(from.get(i)));
    }

    private static boolean sameStack(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) return a.m_41619_() && b.m_41619_();
        return a.m_41720_() == b.m_41720_() && a.m_41613_() == b.m_41613_() && Objects.equals(a.m_41783_(), b.m_41783_());
    }

    private static ItemStack copyStack(ItemStack stack) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack copy = new ItemStack(stack.m_41720_(), stack.m_41613_());
        if (stack.m_41783_() != null) copy.m_41784_().m_128391_(stack.m_41783_());
        return copy;
    }

    private static boolean sameEffect(MobEffectInstance a, MobEffectInstance b) {
        return a.m_19557_() == b.m_19557_() && a.m_19564_() == b.m_19564_() && a.m_19571_() == b.m_19571_()
                && a.m_19572_() == b.m_19572_() && a.m_19575_() == b.m_19575_();
    }

    /** An entity's synched data (a protected field every entity has). */
    private static SynchedEntityData synched(Entity entity) {
        try {
            return (SynchedEntityData) ENTITY_DATA.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field entityDataField() {
        try {
            Field field = Entity.class.getDeclaredField("f_19804_");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The sounds and particles the server level recorded since the last mirror: each sound is heard
     * unless it was played for (and so excepts) the local player; particles join the client's engine.
     */
    private void passOn(ServerLevel server, LocalPlayer local, Minecraft mc) {
        if (server.sounds.size() < soundsSeen) soundsSeen = 0;
        if (server.particles.size() < particlesSeen) particlesSeen = 0;
        if (mc == null) {
            soundsSeen = server.sounds.size();
            particlesSeen = server.particles.size();
            return;
        }
        for (Level.PlayedSound sound : List.copyOf(server.sounds.subList(soundsSeen, server.sounds.size()))) {
            boolean excepted = sound.except() instanceof ServerPlayer p && local != null && p.profileName.equals(local.profileName);
            if (!excepted)
                mc.m_91106_().m_120367_(new SimpleSoundInstance(sound.sound(), sound.source(), sound.volume(), sound.pitch(),
                        f_46441_, sound.x(), sound.y(), sound.z()));
        }
        soundsSeen = server.sounds.size();
        for (Level.ShownParticle p : List.copyOf(server.particles.subList(particlesSeen, server.particles.size()))) {
            if (p.count() == 0) {
                mc.f_91061_.m_107370_(p.type(), p.x(), p.y(), p.z(), p.dx() * p.speed(), p.dy() * p.speed(), p.dz() * p.speed());
                continue;
            }
            for (int i = 0; i < p.count(); i++)
                mc.f_91061_.m_107370_(p.type(),
                        p.x() + f_46441_.m_188583_() * p.dx(), p.y() + f_46441_.m_188583_() * p.dy(), p.z() + f_46441_.m_188583_() * p.dz(),
                        f_46441_.m_188583_() * p.speed(), f_46441_.m_188583_() * p.speed(), f_46441_.m_188583_() * p.speed());
        }
        particlesSeen = server.particles.size();
    }
}
