/*
 * Defines the Death totem's network messages and the helpers that send them. State carries one
 * ability effect to clients, and NightmareFrame carries a nightmare session snapshot of up to five
 * actors. Throw and NightmareStrike carry player requests to the server. Each decoder that checks
 * ranges throws on bad data, every handler defers its work to the main thread, and the send
 * helpers choose recipients by tracking or by rift endpoint chunks.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.client.DeathClientState;
import dev.obrorio.totems.client.NightmareClient;
import dev.obrorio.totems.earth.RootRestraints;
import dev.obrorio.totems.events.TotemPassiveEvents;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public final class DeathNetwork {
    /**
     * target is an entity id, with -1 used where there is none; clear sends remaining 0.
     */
    public record State(int owner, int kind, Vec3 origin, Vec3 direction, int target,
                        int age, int remaining, boolean paired) {
        public void encode(FriendlyByteBuf b) {
            b.m_130130_(owner);
            // Kind goes out as one byte and is read back unsigned as 0 to 255, then decode limits
            // it to 7.
            b.writeByte(kind);
            vec(b, origin);
            vec(b, direction);
            b.writeInt(target);
            b.m_130130_(age);
            b.m_130130_(remaining);
            b.writeBoolean(paired);
        }
        public static State decode(FriendlyByteBuf b) {
            State s = new State(b.m_130242_(), b.readUnsignedByte(), vec(b), vec(b),
                    b.readInt(), b.m_130242_(), b.m_130242_(), b.readBoolean());
            // Rejects kinds over 7, ages outside 0 to 100,000,000, remaining outside 0 to 1200 and
            // any vector that fails finite, so a bad packet fails decoding instead of reaching the
            // client.
            if (s.kind > 7 || s.age < 0 || s.age > 100_000_000 || s.remaining < 0
                    || s.remaining > 1200 || !finite(s.origin) || !finite(s.direction))
                throw new IllegalArgumentException("Death state");
            return s;
        }
    }

    /**
     * True only when every coordinate is finite and its magnitude is under 3.0000001E7; NaN and
     * infinities already fail Double.isFinite.
     */
    static boolean finite(Vec3 v) {
        return Double.isFinite(v.f_82479_) && Double.isFinite(v.f_82480_) && Double.isFinite(v.f_82481_)
                && Math.abs(v.f_82479_) < 3.0000001E07 && Math.abs(v.f_82481_) < 3.0000001E07
                && Math.abs(v.f_82480_) < 3.0000001E07;
    }

    /**
     * Writes x, y and z as three doubles, 24 bytes, which vec(b) reads back in the same order.
     */
    static void vec(FriendlyByteBuf b, Vec3 v) {
        b.writeDouble(v.f_82479_); b.writeDouble(v.f_82480_); b.writeDouble(v.f_82481_);
    }
    static Vec3 vec(FriendlyByteBuf b) { return new Vec3(b.readDouble(), b.readDouble(), b.readDouble()); }

    public record ActorFrame(int id, int archetype, Vec3 position, float yaw, int attackAge,
                              float health, int deathTicks, boolean sinking) {
        public ActorFrame(int id, int archetype, Vec3 position, float yaw, int attackAge,
                          float health, int deathTicks) {
            this(id, archetype, position, yaw, attackAge, health, deathTicks, false);
        }
        /**
         * Only living, non-sinking actors count as targets.
         */
        public boolean targetable() { return health > 0 && !sinking; }
    }

    public record NightmareFrame(UUID session, long revision, int remaining, String dimension,
                                 long birth, long end, int viewerRole, List<ActorFrame> actors) {
        public void encode(FriendlyByteBuf b) {
            b.m_130077_(session);
            b.m_130103_(revision);
            b.m_130130_(remaining);
            b.m_130072_(dimension, 128);
            b.writeLong(birth);
            b.writeLong(end);
            b.writeByte(viewerRole);
            b.m_130130_(actors.size());
            for (ActorFrame a : actors) {
                // id, archetype and deathTicks each take one byte; decode reads them unsigned and
                // then bounds them.
                b.writeByte(a.id);
                b.writeByte(a.archetype);
                vec(b, a.position);
                b.writeFloat(a.yaw);
                b.writeInt(a.attackAge);
                b.writeFloat(a.health);
                b.writeByte(a.deathTicks);
                b.writeBoolean(a.sinking);
            }
        }

        public static NightmareFrame decode(FriendlyByteBuf b) {
            UUID id = b.m_130259_();
            long revision = b.m_130258_();
            int remaining = b.m_130242_();
            String dimension = b.m_130136_(128);
            long birth = b.readLong(), end = b.readLong();
            int role = b.readUnsignedByte();
            int n = b.m_130242_();
            // Header rules are role 0 or 1, a non-negative birth with end not before it, and end
            // either Long.MAX_VALUE or within 200 ticks of birth. The dimension must parse as an
            // id, revision must be non-negative, remaining at most 200, and there can be at most
            // five actors. For example, birth 1000 with end 1250 is rejected.
            if (role > 1 || birth < 0 || end < birth || end != Long.MAX_VALUE && end - birth > 200
                    || ResourceLocation.m_135820_(dimension) == null
                    || revision < 0 || remaining < 0 || remaining > 200 || n < 0 || n > 5)
                throw new IllegalArgumentException("Nightmare frame");
            List<ActorFrame> out = new ArrayList<>();
            // Tracks actor ids so that a duplicate id within one frame fails decoding.
            var ids = new HashSet<Integer>();
            for (int i = 0; i < n; i++) {
                ActorFrame a = new ActorFrame(b.readUnsignedByte(), b.readUnsignedByte(), vec(b),
                        b.readFloat(), b.readInt(), b.readFloat(), b.readUnsignedByte(), b.readBoolean());
                // Actor rules are an id from 0 to 4 that is unique, archetype up to 2, finite
                // position and yaw, attackAge from -1 to 8, health from 0 to 200 and deathTicks up
                // to 20.
                if (a.id > 4 || !ids.add(a.id)
                        || a.archetype > 2 || !finite(a.position) || !Float.isFinite(a.yaw)
                        || a.attackAge < -1 || a.attackAge > 8 || !Float.isFinite(a.health)
                        || a.health < 0 || a.health > 200 || a.deathTicks > 20)
                    throw new IllegalArgumentException("Nightmare actor");
                out.add(a);
            }
            // The actors are copied into an immutable list, so the frame cannot change after
            // decoding.
            return new NightmareFrame(id, revision, remaining, dimension, birth, end, role, List.copyOf(out));
        }
    }

    public record Throw() {
        /**
         * No payload: receiving the message is the whole request.
         */
        public void encode(FriendlyByteBuf b) { }
        public static Throw decode(FriendlyByteBuf b) { return new Throw(); }
    }

    public record NightmareStrike(UUID session, int actor) {
        public void encode(FriendlyByteBuf b) { b.m_130077_(session); b.writeByte(actor); }

        public static NightmareStrike decode(FriendlyByteBuf b) {
            NightmareStrike s = new NightmareStrike(b.m_130259_(), b.readUnsignedByte());
            // Actor indexes share ActorFrame's id range, so anything above 4 is rejected.
            if (s.actor > 4) throw new IllegalArgumentException("Nightmare strike");
            return s;
        }
    }

    /**
     * Registers four Death messages under discriminators 24, 21, 22 and 20, plus DeathAllyState's
     * own, each limited to one direction.
     */
    public static void init() {
        TotemNetwork.CHANNEL.registerMessage(24, NightmareStrike.class, NightmareStrike::encode,
                NightmareStrike::decode, (s, supplier) -> {
                    NetworkEvent.Context c = supplier.get();
                    c.enqueueWork(() -> {
                        ServerPlayer p = c.getSender();
                        // Skips a missing sender or a player held by root restraints.
                        if (p != null && !RootRestraints.frozen(p))
                            NightmareSessions.strike(p, s.session, s.actor);
                    });
                    c.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        DeathAllyState.init();
        TotemNetwork.CHANNEL.registerMessage(21, NightmareFrame.class, NightmareFrame::encode,
                NightmareFrame::decode, (s, supplier) -> {
                    NetworkEvent.Context c = supplier.get();
                    // Runs on the client only, and applies the frame only if it arrived on the
                    // current connection's network manager.
                    c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> { Minecraft mc = Minecraft.m_91087_();
                                if (mc.m_91403_() != null && mc.m_91403_().m_104910_() == c.getNetworkManager())
                                    NightmareClient.accept(s); }));
                    c.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        TotemNetwork.CHANNEL.registerMessage(22, Throw.class, Throw::encode, Throw::decode,
                (s, supplier) -> {
                    NetworkEvent.Context c = supplier.get();
                    c.enqueueWork(() -> {
                        ServerPlayer p = c.getSender();
                        // A throw needs the Death passive active and the player free of root
                        // restraints.
                        if (p != null && TotemPassiveEvents.active(p, TotemType.DEATH) && !RootRestraints.frozen(p))
                            DeathCapture.throwHeld(p);
                    });
                    c.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        TotemNetwork.CHANNEL.registerMessage(20, State.class, State::encode, State::decode,
                (s, supplier) -> {
                    NetworkEvent.Context c = supplier.get();
                    c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                            Dist.CLIENT,
                            () -> () -> DeathClientState.accept(s)));
                    c.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void send(ServerPlayer p, int kind, Vec3 origin, Vec3 direction,
                            int target, int age, int remaining, boolean paired) {
        // Goes to the caster and to every player tracking the caster.
        TotemNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
                new State(p.m_19879_(), kind, origin, direction, target, age, remaining, paired));
    }

    public static void target(ServerPlayer p, LivingEntity target, int kind, int age,
                              int remaining, boolean paired) {
        // Sent around the target rather than the caster, with origin at the target's position,
        // zero direction and the target's id.
        TotemNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target),
                new State(p.m_19879_(), kind, target.m_20182_(), Vec3.f_82478_, target.m_19879_(), age, remaining,
                        paired));
    }

    /** Sends the rift to the owner and to players watching the chunk at either end. */
    public static void rift(ServerPlayer owner, Entity actor, Vec3 from, Vec3 to, boolean paired) {
        // A linked set keeps the owner first and sends each viewer a single packet even when both
        // ends lie in chunks it watches.
        LinkedHashSet<ServerPlayer> recipients = new LinkedHashSet<>();
        recipients.add(owner);
        ChunkMap chunks = owner.m_284548_().m_7726_().f_8325_;
        recipients.addAll(chunks.m_183262_(new ChunkPos(
                BlockPos.m_274446_(from)), false));
        recipients.addAll(chunks.m_183262_(new ChunkPos(
                BlockPos.m_274446_(to)), false));
        // Kind 3 packs from into origin and to into direction, with the actor's id as target and
        // 16 ticks remaining.
        State state = new State(owner.m_19879_(), 3, from, to, actor.m_19879_(), 0, 16, paired);
        for (ServerPlayer viewer : recipients)
            TotemNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), state);
    }

    public static void clear(ServerPlayer p, int kind) {
        // Ends an effect kind by sending remaining 0 at the player's position with no target. The
        // controller's stop uses kind 0, and Haunt's clear uses kind 4.
        send(p, kind, p.m_20182_(), Vec3.f_82478_, -1, 0, 0, false);
    }
}
