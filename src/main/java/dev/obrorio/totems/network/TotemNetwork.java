/*
 * Defines the mod's single network channel, every message record carried on it, and the static
 * helpers that build and send those messages. Each record has an encode and a static decode that
 * must read its fields in exactly the order encode writes them. init binds each record to a fixed
 * numeric id and a direction. Server-bound messages are applied to the sending player through
 * TotemService or the element controllers, and client-bound messages are handed to client state
 * holders on the client's main thread. sync, realmSnapshot, realm, cyclone, jetContacts and effect
 * collect server-side state and send it to one player or to everyone tracking an entity.
 */
package dev.obrorio.totems.network;

import dev.obrorio.totems.air.AirController;
import dev.obrorio.totems.air.CycloneController;
import dev.obrorio.totems.audio.AudioNetwork;
import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.client.CycloneClientState;
import dev.obrorio.totems.client.JetContactState;
import dev.obrorio.totems.client.MasteryClientState;
import dev.obrorio.totems.client.ProgressionClientState;
import dev.obrorio.totems.client.RealmClientState;
import dev.obrorio.totems.death.DeathWispNetwork;
import dev.obrorio.totems.earth.EarthController;
import dev.obrorio.totems.earth.SurfWaveCharges;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.progression.MasteryCharges;
import dev.obrorio.totems.progression.TotemProgress;
import dev.obrorio.totems.spirit.JetTraversal;
import dev.obrorio.totems.spirit.RealmAttackContext;
import dev.obrorio.totems.spirit.RealmAttribution;
import dev.obrorio.totems.spirit.RealmClock;
import dev.obrorio.totems.spirit.RealmMembership;
import dev.obrorio.totems.spirit.SpiritController;
import dev.obrorio.totems.spirit.SpiritRealm;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.Aspect;
import dev.obrorio.totems.state.EnergyPolicy;
import dev.obrorio.totems.state.InputPhase;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class TotemNetwork {
    /**
     * The version supplier and both acceptance predicates use the same string "38", so a client
     * and server connect on this channel only when both report exactly that string; the two sides
     * must also agree on the ids registered in init.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("zambesitotems", "main"), () -> "38", "38"::equals, "38"::equals);
    /**
     * Snapshot of the held totem sent only to its owner by sync. type is -1 when no totem is held;
     * it is written with writeByte and read with readByte, which is signed, so -1 survives the
     * trip but values outside -128..127 wrap. cooldowns must hold exactly seven entries: encode
     * writes every element with no length prefix and decode always reads seven, so any other
     * length shifts every field after it.
     */
    public record State(int type, boolean active, int aspect, float energy, int[] cooldowns, int ultimate, int passive, boolean mastered, boolean energyFree, int maximumEnergy) {
        /**
         * The nine-argument form fills maximumEnergy with 100, the same fallback sync uses when no
         * totem is held.
         */
        public State(int type, boolean active, int aspect, float energy, int[] cooldowns, int ultimate, int passive, boolean mastered, boolean energyFree) {
            this(type, active, aspect, energy, cooldowns, ultimate, passive, mastered, energyFree, 100);
        }

        /**
         * The eight-argument form chains through the nine-argument one, so it yields energyFree
         * false and maximumEnergy 100.
         */
        public State(int type, boolean active, int aspect, float energy, int[] cooldowns, int ultimate, int passive, boolean mastered) {
            this(type, active, aspect, energy, cooldowns, ultimate, passive, mastered, false);
        }

        /**
         * Any change to the write order here must be mirrored in decode, because the buffer
         * carries no field tags.
         */
        public void encode(FriendlyByteBuf b) {
            b.writeByte(type);
            b.writeBoolean(active);
            b.writeByte(aspect);
            b.writeFloat(energy);
            // Each cooldown is written with m_130130_ and read back in decode with m_130242_.
            for (var each : cooldowns) {
                b.m_130130_(each);
            }
            b.m_130130_(ultimate);
            b.writeByte(passive);
            b.writeBoolean(mastered);
            b.writeBoolean(energyFree);
            b.m_130130_(maximumEnergy);
        }

        public static State decode(FriendlyByteBuf b) {
            int type = b.readByte();
            boolean active = b.readBoolean();
            int aspect = b.readByte();
            float energy = b.readFloat();
            // The fixed length 7 matches the array that sync allocates for the per-action
            // cooldowns.
            int[] c = new int[7];
            for (int i = 0; i < 7; i++) {
                c[i] = b.m_130242_();
            }
            // Java evaluates constructor arguments left to right, so the trailing reads consume
            // ultimate, passive, mastered, energyFree and maximumEnergy in the same order encode
            // wrote them.
            return new State(type, active, aspect, energy, c, b.m_130242_(), b.readByte(), b.readBoolean(), b.readBoolean(), b.m_130242_());
        }
    }

    /**
     * Client press of one action in one input phase, plus the movement axes at that moment. decode
     * performs no checks; the range checks are done in the handler registered under id 0 before
     * anything is applied.
     */
    public record Input(int action, int phase, int aspect, float forward, float strafe, boolean jump, boolean sneak) {
        public void encode(FriendlyByteBuf b) {
            b.writeByte(action);
            b.writeByte(phase);
            b.writeByte(aspect);
            b.writeFloat(forward);
            b.writeFloat(strafe);
            b.writeBoolean(jump);
            b.writeBoolean(sneak);
        }

        /**
         * The seven reads run left to right in argument order, matching encode.
         */
        public static Input decode(FriendlyByteBuf b) {
            return new Input(b.readByte(), b.readByte(), b.readByte(), b.readFloat(), b.readFloat(), b.readBoolean(), b.readBoolean());
        }
    }

    /**
     * all is passed unchanged as the second argument of EarthController.fireOffense for the
     * sender.
     */
    public record PebbleFire(boolean all) {
        public void encode(FriendlyByteBuf b) {
            b.writeBoolean(all);
        }

        public static PebbleFire decode(FriendlyByteBuf b) {
            return new PebbleFire(b.readBoolean());
        }
    }

    /**
     * Carries no fields. The arrival of this message type is the whole signal, so encode writes
     * nothing and decode reads nothing.
     */
    public record SpiritThrow() {
        public void encode(FriendlyByteBuf b) {
        }

        public static SpiritThrow decode(FriendlyByteBuf b) {
            return new SpiritThrow();
        }
    }

    /**
     * Five-field spirit steering input. The handler passes all five values to
     * SpiritController.steer in declaration order.
     */
    public record SpiritSteer(float forward, float strafe, boolean jump, boolean sneak, boolean boost) {
        public void encode(FriendlyByteBuf b) {
            b.writeFloat(forward);
            b.writeFloat(strafe);
            b.writeBoolean(jump);
            b.writeBoolean(sneak);
            b.writeBoolean(boost);
        }

        public static SpiritSteer decode(FriendlyByteBuf b) {
            return new SpiritSteer(b.readFloat(), b.readFloat(), b.readBoolean(), b.readBoolean(), b.readBoolean());
        }
    }

    /**
     * Empty like SpiritThrow. Its handler calls TotemService.switchAbility for the sender.
     */
    public record SwitchAbility() {
        public void encode(FriendlyByteBuf b) {
        }

        public static SwitchAbility decode(FriendlyByteBuf b) {
            return new SwitchAbility();
        }
    }

    /**
     * Same layout as SpiritSteer, with vertical up and down flags in place of jump and sneak,
     * delivered to AirController.steer.
     */
    public record AirSteer(float forward, float strafe, boolean up, boolean down, boolean boost) {
        public void encode(FriendlyByteBuf b) {
            b.writeFloat(forward);
            b.writeFloat(strafe);
            b.writeBoolean(up);
            b.writeBoolean(down);
            b.writeBoolean(boost);
        }

        public static AirSteer decode(FriendlyByteBuf b) {
            return new AirSteer(b.readFloat(), b.readFloat(), b.readBoolean(), b.readBoolean(), b.readBoolean());
        }
    }

    /**
     * Empty signal whose handler calls AirController.throwHeld for the sender.
     */
    public record AirThrow() {
        public void encode(FriendlyByteBuf b) {
        }

        public static AirThrow decode(FriendlyByteBuf b) {
            return new AirThrow();
        }
    }

    /**
     * source is the caster's entity id, written with plain writeInt rather than m_130130_. base
     * travels as its three components f_82479_, f_82480_ and f_82481_ in that order, and decode
     * rebuilds the Vec3 in the same order.
     */
    public record CycloneState(int source, UUID cast, int stage, Vec3 base, int remaining) {
        public void encode(FriendlyByteBuf b) {
            b.writeInt(source);
            b.m_130077_(cast);
            b.writeInt(stage);
            b.writeDouble(base.f_82479_);
            b.writeDouble(base.f_82480_);
            b.writeDouble(base.f_82481_);
            b.writeInt(remaining);
        }

        public static CycloneState decode(FriendlyByteBuf b) {
            return new CycloneState(b.readInt(), b.m_130259_(), b.readInt(), new Vec3(b.readDouble(), b.readDouble(), b.readDouble()), b.readInt());
        }
    }

    /**
     * The audio call receives true whenever the view's stage is zero or above. The state message
     * goes to the caster and to every client tracking the caster, keyed by the caster's entity id.
     */
    public static void cyclone(ServerPlayer player, CycloneController.View view) {
        AudioNetwork.cyclone(player, view.base(), view.stage() >= 0);
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new CycloneState(player.m_19879_(), view.cast(), view.stage(), view.base(), view.remaining()));
    }

    /**
     * remaining is written with writeByte and read with readUnsignedByte, so 0..255 survive the
     * trip and larger counts wrap; for example, 300 arrives as 44. The other three fields use
     * m_130130_ and m_130242_.
     */
    public record WaveState(int source, int remaining, int cooldown, int duration) {
        public void encode(FriendlyByteBuf b) {
            b.m_130130_(source);
            b.writeByte(remaining);
            b.m_130130_(cooldown);
            b.m_130130_(duration);
        }

        public static WaveState decode(FriendlyByteBuf b) {
            return new WaveState(b.m_130242_(), b.readUnsignedByte(), b.m_130242_(), b.m_130242_());
        }
    }

    /**
     * Contact points for one entity's arms. The list is prefixed by a one-byte count, and each
     * contact is written as its arm byte followed by three doubles.
     */
    public record JetContacts(int source, List<JetTraversal.Contact> contacts) {
        public void encode(FriendlyByteBuf b) {
            b.m_130130_(source);
            // The count is written without a limit, but decode rejects counts above six, so a list
            // longer than six cannot be decoded by the receiver.
            b.writeByte(contacts.size());
            for (var contact : contacts) {
                b.writeByte(contact.arm());
                var point = contact.point();
                b.writeDouble(point.f_82479_);
                b.writeDouble(point.f_82480_);
                b.writeDouble(point.f_82481_);
            }
        }

        /**
         * Validates while reading and throws IllegalArgumentException on bad input. It rejects a
         * count above six, an arm of six or more, a repeated arm (HashSet.add returns false on a
         * duplicate), and a point whose summed components are not finite. A NaN or infinite
         * component always fails the sum check. Two huge finite components whose sum overflows
         * also fail it.
         */
        public static JetContacts decode(FriendlyByteBuf b) {
            int id = b.m_130242_();
            int count = b.readUnsignedByte();
            if (count > 6) {
                throw new IllegalArgumentException("Jet contacts");
            }
            var points = new ArrayList<JetTraversal.Contact>();
            var used = new HashSet<Integer>();
            for (int i = 0; i < count; i++) {
                int arm = b.readUnsignedByte();
                var point = new Vec3(b.readDouble(), b.readDouble(), b.readDouble());
                if (arm >= 6 || !used.add(arm) || !Double.isFinite(point.f_82479_ + point.f_82480_ + point.f_82481_)) {
                    throw new IllegalArgumentException("Jet contact");
                }
                points.add(new JetTraversal.Contact(arm, point));
            }
            // List.copyOf returns an unmodifiable list, so the client side cannot alter the
            // decoded contacts.
            return new JetContacts(id, List.copyOf(points));
        }
    }

    /**
     * Sends the contacts to the player and to every client tracking them, tagged with the player's
     * entity id.
     */
    public static void jetContacts(ServerPlayer player, List<JetTraversal.Contact> points) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new JetContacts(player.m_19879_(), points));
    }

    /**
     * type is written and read as a signed byte, so sync's -1 for no totem survives. The three
     * charge counts are read unsigned, so 0..255 survive. sync sends 1 in any slot that does not
     * apply to the held type.
     */
    public record MasteryVariant(int source, int type, boolean mastered, int spiral, int suffocation, int rush) {
        public void encode(FriendlyByteBuf b) {
            b.m_130130_(source);
            b.writeByte(type);
            b.writeBoolean(mastered);
            b.writeByte(spiral);
            b.writeByte(suffocation);
            b.writeByte(rush);
        }

        public static MasteryVariant decode(FriendlyByteBuf b) {
            return new MasteryVariant(b.m_130242_(), b.readByte(), b.readBoolean(),
                    b.readUnsignedByte(), b.readUnsignedByte(), b.readUnsignedByte());
        }
    }

    /**
     * The whole tag is written with m_130079_ and read with m_130260_. The handler passes only the
     * tag to ProgressionClientState.accept.
     */
    public record ProgressionState(CompoundTag data) {
        public void encode(FriendlyByteBuf b) { b.m_130079_(data); }
        public static ProgressionState decode(FriendlyByteBuf b) { return new ProgressionState(b.m_130260_()); }
    }

    /**
     * Asks the client to open the guide for one totem type.
     */
    public record GuideOpen(int type) {
        public void encode(FriendlyByteBuf b) { b.writeByte(type); }
        /**
         * The type is read unsigned and rejected when it is not a valid TotemType ordinal. A -1
         * written by encode would arrive as 255 and be rejected.
         */
        public static GuideOpen decode(FriendlyByteBuf b) {
            int t = b.readUnsignedByte();
            if (t >= TotemType.values().length) throw new IllegalArgumentException("Invalid guide");
            return new GuideOpen(t);
        }
    }

    /**
     * kind selects what ClientState.effect does with the message. direction can also carry numbers
     * other than a direction: sync packs a ready delay and a charge count into its first two
     * components for kinds 41 and 84.
     */
    public record Effect(int kind, int source, Vec3 origin, Vec3 direction, int duration, boolean spectral) {
        /**
         * Defaults spectral to false. The effect helper below always passes the flag explicitly.
         */
        public Effect(int kind, int source, Vec3 origin, Vec3 direction, int duration) {
            this(kind, source, origin, direction, duration, false);
        }

        public void encode(FriendlyByteBuf b) {
            b.m_130130_(kind);
            b.m_130130_(source);
            b.writeDouble(origin.f_82479_);
            b.writeDouble(origin.f_82480_);
            b.writeDouble(origin.f_82481_);
            b.writeDouble(direction.f_82479_);
            b.writeDouble(direction.f_82480_);
            b.writeDouble(direction.f_82481_);
            b.m_130130_(duration);
            b.writeBoolean(spectral);
        }

        /**
         * Reads kind, source, both vectors component by component, then duration and spectral,
         * matching encode.
         */
        public static Effect decode(FriendlyByteBuf b) {
            return new Effect(b.m_130242_(), b.m_130242_(), new Vec3(b.readDouble(), b.readDouble(), b.readDouble()),
                    new Vec3(b.readDouble(), b.readDouble(), b.readDouble()), b.m_130242_(), b.readBoolean());
        }
    }

    /**
     * Server-bound attack and sprint flags, passed in that order to EarthController.controls for
     * the sender.
     */
    public record EarthControl(boolean attack, boolean sprint) {
        public void encode(FriendlyByteBuf b) {
            b.writeBoolean(attack);
            b.writeBoolean(sprint);
        }

        public static EarthControl decode(FriendlyByteBuf b) {
            return new EarthControl(b.readBoolean(), b.readBoolean());
        }
    }

    /**
     * Two entity ids, an anchor point, four angles, a frozen flag and a duration, handed to
     * ClientState.root on the client.
     */
    public record RootControl(int source, int victim, Vec3 anchor, float yaw, float pitch, float head,
                              float body, boolean frozen, int duration) {
        public void encode(FriendlyByteBuf b) {
            b.m_130130_(source);
            b.m_130130_(victim);
            b.writeDouble(anchor.f_82479_);
            b.writeDouble(anchor.f_82480_);
            b.writeDouble(anchor.f_82481_);
            b.writeFloat(yaw);
            b.writeFloat(pitch);
            b.writeFloat(head);
            b.writeFloat(body);
            b.writeBoolean(frozen);
            b.m_130130_(duration);
        }

        public static RootControl decode(FriendlyByteBuf b) {
            return new RootControl(b.m_130242_(), b.m_130242_(),
                    new Vec3(b.readDouble(), b.readDouble(), b.readDouble()),
                    b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(), b.readBoolean(), b.m_130242_());
        }
    }

    /**
     * Built by realmSnapshot. entity and entityId identify the same entity by UUID and by numeric
     * id. revision is written with m_130103_ and read with m_130258_. remainingTicks uses plain
     * writeInt, because realmSnapshot can set it to -1.
     */
    public record RealmState(UUID entity, int entityId, long revision, int remainingTicks,
                             boolean exiled, boolean expelUsed) {
        public void encode(FriendlyByteBuf b) {
            b.m_130077_(entity);
            b.m_130130_(entityId);
            b.m_130103_(revision);
            b.writeInt(remainingTicks);
            b.writeBoolean(exiled);
            b.writeBoolean(expelUsed);
        }

        public static RealmState decode(FriendlyByteBuf b) {
            return new RealmState(b.m_130259_(), b.m_130242_(), b.m_130258_(), b.readInt(), b.readBoolean(), b.readBoolean());
        }
    }

    /**
     * Registers DeathWispNetwork's messages first, then ids 0 through 17, each used exactly once
     * in this method. Because each id is given explicitly, the order of calls does not affect the
     * ids. Every handler queues its work with enqueueWork so that it runs on the main thread
     * rather than the network thread, then marks the packet handled. Client-bound handlers wrap
     * their call in DistExecutor.unsafeRunWhenOn(Dist.CLIENT, ...), so the client state classes
     * are touched only on a physical client.
     */
    public static void init() {
        DeathWispNetwork.init();
        CHANNEL.registerMessage(16, JetContacts.class, JetContacts::encode, JetContacts::decode,
                (packet, supplier) -> {
                    var ctx = supplier.get();
                    ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> JetContactState.accept(packet)));
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(15, MasteryVariant.class, MasteryVariant::encode, MasteryVariant::decode,
                (packet, supplier) -> {
                    var ctx = supplier.get();
                    ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> MasteryClientState.accept(packet)));
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(14, EarthControl.class, EarthControl::encode, EarthControl::decode,
                (packet, supplier) -> {
                    var ctx = supplier.get();
                    // getSender is null when no server player sent the message, so the control is
                    // skipped rather than applied to nobody.
                    ctx.enqueueWork(() -> { var p = ctx.getSender(); if (p != null) EarthController.controls(p, packet.attack(), packet.sprint()); });
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(12, ProgressionState.class, ProgressionState::encode, ProgressionState::decode,
                (packet, supplier) -> {
                    var ctx = supplier.get();
                    ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ProgressionClientState.accept(packet.data())));
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(13, GuideOpen.class, GuideOpen::encode, GuideOpen::decode,
                (packet, supplier) -> {
                    var ctx = supplier.get();
                    ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ProgressionClientState.openGuide(packet.type())));
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(11, CycloneState.class, CycloneState::encode, CycloneState::decode,
                (packet, supplier) -> {
                    var ctx = supplier.get();
                    ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> CycloneClientState.accept(packet)));
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(9, AirSteer.class, AirSteer::encode, AirSteer::decode,
                (packet, supplier) -> {
                    var ctx = supplier.get();
                    ctx.enqueueWork(() -> {
                        var p = ctx.getSender();
                        // The AIR controller is looked up on each message. If it is missing or is
                        // not an AirController, the pattern match fails and the message is
                        // ignored.
                        if (p != null && TotemService.CONTROLLERS.get(TotemType.AIR)
                                instanceof AirController controller) {
                            controller.steer(p, packet.forward(), packet.strafe(), packet.up(),
                                    packet.down(), packet.boost());
                        }
                    });
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(10, AirThrow.class, AirThrow::encode, AirThrow::decode,
                (packet, supplier) -> {
                    var ctx = supplier.get();
                    ctx.enqueueWork(() -> {
                        var p = ctx.getSender();
                        if (p != null && TotemService.CONTROLLERS.get(TotemType.AIR)
                                instanceof AirController controller) controller.throwHeld(p);
                    });
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(8, RealmState.class, RealmState::encode, RealmState::decode,
                (packet, supplier) -> {
                    var ctx = supplier.get();
                    ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> RealmClientState.apply(packet)));
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(7, SwitchAbility.class, SwitchAbility::encode, SwitchAbility::decode,
                (packet, supplier) -> {
                    var ctx = supplier.get();
                    ctx.enqueueWork(() -> {
                        var p = ctx.getSender();
                        if (p != null) TotemService.switchAbility(p);
                    });
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(6, SpiritSteer.class, SpiritSteer::encode, SpiritSteer::decode,
                (packet, supplier) -> {
                    var ctx = supplier.get();
                    ctx.enqueueWork(() -> {
                        var p = ctx.getSender();
                        // Same guard as the air handlers: the message is applied only when the
                        // SPIRIT entry is a SpiritController and a sender exists.
                        if (p != null) if (TotemService.CONTROLLERS.get(TotemType.SPIRIT)
                                instanceof SpiritController controller)
                            controller.steer(p, packet.forward(), packet.strafe(), packet.jump(), packet.sneak(), packet.boost());
                    });
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(5, SpiritThrow.class, SpiritThrow::encode, SpiritThrow::decode,
                (packet, supplier) -> {
                    var ctx = supplier.get();
                    ctx.enqueueWork(() -> {
                        var p = ctx.getSender();
                        if (p != null && TotemService.CONTROLLERS.get(TotemType.SPIRIT)
                                instanceof SpiritController controller) controller.throwGrasp(p);
                    });
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(4, PebbleFire.class, PebbleFire::encode, PebbleFire::decode,
                (packet, supplier) -> {
                    var ctx = supplier.get();
                    ctx.enqueueWork(() -> {
                        var p = ctx.getSender();
                        if (p != null) EarthController.fireOffense(p, packet.all());
                    });
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(0, Input.class, Input::encode, Input::decode,
                (packet, supplier) -> {
                    var ctx = supplier.get();
                    ctx.enqueueWork(() -> {
                        var p = ctx.getSender();
                        // Drops the message when there is no sender, when action lies outside
                        // 0..6, when phase lies outside 0..2, or when either axis is NaN, infinite
                        // or above 1 in magnitude. The action and phase bounds keep the values()
                        // lookups below within those ranges. aspect is not range-checked here and
                        // reaches TotemService.input unchanged.
                        if (p == null || packet.action < 0 || packet.action >= 7
                                || packet.phase < 0 || packet.phase >= 3
                                || !Float.isFinite(packet.forward) || !Float.isFinite(packet.strafe)
                                || Math.abs(packet.forward) > 1 || Math.abs(packet.strafe) > 1) return;
                        var runtime = TotemService.runtime(p);
                        // The axes and flags are written into the player's runtime map before
                        // TotemService.input is called, so the map already holds this message's
                        // values during that call.
                        runtime.values.put("forward", (double) packet.forward);
                        runtime.values.put("strafe", (double) packet.strafe);
                        // The map holds doubles, so jump and sneak are stored as 1.0 or 0.0.
                        runtime.values.put("jump", packet.jump ? 1D : 0D);
                        runtime.values.put("sneak", packet.sneak ? 1D : 0D);
                        TotemService.input(p, Action.values()[packet.action], InputPhase.values()[packet.phase], packet.aspect);
                    });
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(17, WaveState.class, WaveState::encode, WaveState::decode,
                (packet, supplier) -> {
                    var ctx = supplier.get();
                    ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientState.wave(packet)));
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, State.class, State::encode, State::decode,
                (packet, supplier) -> {
                    var ctx = supplier.get();
                    ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientState.accept(packet)));
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, Effect.class, Effect::encode, Effect::decode,
                (packet, supplier) -> {
                    var ctx = supplier.get();
                    ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientState.effect(packet)));
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(3, RootControl.class, RootControl::encode, RootControl::decode,
                (packet, supplier) -> {
                    var ctx = supplier.get();
                    ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientState.root(packet)));
                    ctx.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Sends the player's full totem picture in a fixed order: progress is saved, the progression
     * display goes to the player, mastery variants go to the player and everyone tracking them,
     * the optional wave, eagle and wolf extras go to the player, and State is sent last. type is
     * -1 when the stack's item is not a TotemItem, and every type-dependent value below falls back
     * for that case.
     */
    public static void sync(ServerPlayer player, ItemStack stack, TotemService.Runtime runtime) {
        TotemProgress.save(player);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ProgressionState(TotemProgress.display(player)));
        int type = stack.m_41720_() instanceof TotemItem item ? item.type.ordinal() : -1;
        boolean master = type >= 0 && TotemService.mastered(player, TotemType.values()[type]);
        // Each charge slot is filled only for a mastered totem of the matching type, and is 1
        // otherwise. For example, a mastered type 2 sends spiral 1, its remaining suffocation
        // charges, and rush 1.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new MasteryVariant(player.m_19879_(), type, master,
                        type == 1 && master ? MasteryCharges.remaining(player, "spiral") : 1,
                        type == 2 && master ? MasteryCharges.remaining(player, "suffocation") : 1,
                        type == 1 && master ? MasteryCharges.remaining(player, "rushLeap") : 1));
        // Only a mastered type 0 totem sends wave charges and cooldown, always with duration 10.
        if (type == 0 && master) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new WaveState(player.m_19879_(), SurfWaveCharges.remaining(player),
                            SurfWaveCharges.cooldown(player), 10));
        }
        // Indexed by Action ordinal and sized 7 to match State.decode. With no totem held, every
        // entry stays 0.
        var cooldowns = new int[7];
        if (type >= 0) for (var action : Action.values()) {
            cooldowns[action.ordinal()] = runtime.ledger.remainingCooldown(TotemType.values()[type], action, runtime.tick);
        }
        // passive starts as the stack's aspect ordinal. For an active type 1 totem, the SPIRIT
        // controller's answer replaces it.
        int passive = TotemItem.aspect(stack).ordinal();
        if (type == 1 && TotemItem.active(stack) && TotemService.CONTROLLERS.get(TotemType.SPIRIT)
                instanceof SpiritController controller) {
            passive = controller.passive(player, stack).ordinal();
        }
        // An eagle passive on an active type 1 totem sends kind 42 with direction Vec3.f_82478_
        // and duration 1, then kind 41. In kind 41 the direction's first component is the ticks
        // left until the stored "TotemHitReady:spiral" time, clamped at 0, and the second is the
        // spiral charge count, or 1 when not mastered. For example, a stored time of 1200 at now
        // 1150 gives 50, and at now 1300 gives 0.
        if (type == 1 && TotemItem.active(stack) && passive == Aspect.EAGLE.ordinal()) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new TotemNetwork.Effect(42, player.m_19879_(), player.m_20182_(), Vec3.f_82478_, 1));
            long now = player.f_8924_.m_129880_(Level.f_46428_).m_46467_();
            var tag = player.getPersistentData();
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new TotemNetwork.Effect(41, player.m_19879_(), player.m_20182_(),
                            new Vec3(Math.max(0L, tag.m_128454_("TotemHitReady:spiral") - now),
                                    master ? MasteryCharges.remaining(player, "spiral") : 1D, 0), 10));
        }
        // The wolf passive uses the same layout as kind 41, sent as kind 84 with the "rushLeap"
        // ready time and charges.
        if (type == 1 && TotemItem.active(stack) && passive == Aspect.WOLF.ordinal()) {
            long now = player.f_8924_.m_129783_().m_46467_();
            var tag = player.getPersistentData();
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new Effect(84, player.m_19879_(), player.m_20182_(), new Vec3(
                            Math.max(0L, tag.m_128454_("TotemHitReady:rushLeap") - now),
                            master ? MasteryCharges.remaining(player, "rushLeap") : 1D, 0), 10));
        }
        // The aspect field depends on type. Type 0 sends the stack tag's "EarthOffense" int. Type
        // 2 sends 1 when "AirSuffocation" is set. Types 3 and above send 1 only when
        // "ElementAlternate" is set and the type is mastered. Otherwise the stack's aspect ordinal
        // is sent. The ultimate field is the ticks left until ultimateUntil, clamped at 0; for
        // example, 500 against tick 460 gives 40. Energy falls back to 0 and maximum energy to 100
        // when no totem is held.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new State(type, TotemItem.active(stack),
                        type == 0 ? stack.m_41784_().m_128451_("EarthOffense")
                                : type == 2 ? stack.m_41784_().m_128471_("AirSuffocation") ? 1 : 0
                                : type >= 3 ? stack.m_41784_().m_128471_("ElementAlternate")
                                && TotemService.mastered(player, TotemType.values()[type]) ? 1 : 0 : TotemItem.aspect(stack).ordinal(),
                        type < 0 ? 0 : (float) runtime.ledger.energy(TotemType.values()[type]), cooldowns,
                        (int) Math.max(0, runtime.ultimateUntil - runtime.tick), passive,
                        type >= 0 && TotemService.mastered(player, TotemType.values()[type]),
                        EnergyPolicy.free(player), type < 0 ? 100 : runtime.ledger.maximum(TotemType.values()[type])));
    }

    /**
     * Computes realm data for any entity and also writes into its persistent data, so calling it
     * has side effects. remaining starts at -1 for a spectral entity and at 0 otherwise. A present
     * membership replaces it with ticks until endsAt, clamped at 0.
     */
    public static RealmState realmSnapshot(Entity entity) {
        var spectral = RealmAttribution.spectral(entity);
        var membership = entity instanceof LivingEntity living
                ? SpiritRealm.membership(living) : Optional.<RealmMembership>empty();
        int remaining = spectral ? -1 : 0;
        if (membership.isPresent()) {
            remaining = (int) Math.max(0, membership.get().endsAt() - RealmClock.now(entity.m_20194_()));
        } else if (spectral && entity instanceof LivingEntity) {
            var source = RealmAttribution.source(entity).flatMap(SpiritRealm::membership);
            if (source.isPresent()) {
                remaining = (int) Math.max(0, source.get().endsAt() - RealmClock.now(entity.m_20194_()));
            } else if (entity.getPersistentData().m_128403_("RealmSource")) {
                remaining = (int) Math.max(0, RealmClock.get(entity.m_20194_())
                        .history(entity.getPersistentData().m_128342_("RealmSource")).m_128454_("End")
                        - RealmClock.now(entity.m_20194_()));
            }
        }
        var tag = entity.getPersistentData();
        // Packs three flags into one int: 1 for spectral, 2 for member, 4 for expel used. For
        // example, a spectral member that has used expel scores 7.
        int signature = (spectral ? 1 : 0) + (membership.isPresent() ? 2 : 0)
                + (membership.map(RealmMembership::expelUsed).orElse(false) ? 4 : 0);
        // The stored revision is restamped from RealmClock.revision only when this signature
        // differs from the stored one or no revision exists yet. Repeated snapshots with unchanged
        // flags therefore carry the same revision.
        if (tag.m_128451_("RealmSignature") != signature || !tag.m_128441_("RealmRevision")) {
            tag.m_128405_("RealmSignature", signature);
            tag.m_128356_("RealmRevision", RealmClock.revision(entity.m_20194_()));
        }
        // exiled receives whether a membership is present, and expelUsed is false whenever there
        // is no membership.
        return new RealmState(entity.m_20148_(), entity.m_19879_(), tag.m_128454_("RealmRevision"),
                remaining, membership.isPresent(), membership.map(RealmMembership::expelUsed).orElse(false));
    }

    /**
     * Builds a fresh snapshot, which may update the entity's stored signature and revision, and
     * sends it to the entity and to every client tracking it.
     */
    public static void realm(Entity entity) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), realmSnapshot(entity));
    }

    /**
     * Sends to the player and to all trackers. The spectral flag is true when the player is
     * attributed as spectral or RealmAttackContext reports tainted, except for kinds 51 and 52,
     * which always go out with false.
     */
    public static void effect(ServerPlayer player, int kind, Vec3 pos, Vec3 dir, int duration) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new Effect(kind, player.m_19879_(), pos, dir, duration,
                        kind != 51 && kind != 52
                                && (RealmAttribution.spectral(player) || RealmAttackContext.tainted())));
    }
}
