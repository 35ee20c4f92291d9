/*
 * Network record that carries a summon's identity, owner, end tick and spectral and outline flags
 * from the persistent data to clients. It is sent either to every player tracking the mob or to
 * one player, as message 23 registered for server-to-client only, and the client applies it on its
 * main thread.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.client.DeathAllyClient;
import dev.obrorio.totems.network.TotemNetwork;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record DeathAllyState(UUID entity,int id,UUID owner,long end,boolean spectral,boolean outlined){
 /**
  * The field order here must match decode exactly, because the buffer holds no field names.
  */
 public void encode(FriendlyByteBuf b){b.m_130077_(entity);b.m_130130_(id);b.m_130077_(owner);b.writeLong(end);b.writeBoolean(spectral);b.writeBoolean(outlined);}
 /**
  * A negative entity id or end tick is rejected as malformed.
  */
 public static DeathAllyState decode(FriendlyByteBuf b){DeathAllyState s=new DeathAllyState(b.m_130259_(),b.m_130242_(),b.m_130259_(),b.readLong(),b.readBoolean(),b.readBoolean());if(s.id<0||s.end<0)throw new IllegalArgumentException("Ally state");return s;}
 /**
  * The values are taken from the mob's persistent tags DeathAllyOwner, DeathAllyEnd, DeathSpirit
  * and DeathOutline.
  */
 private static DeathAllyState of(Mob m){CompoundTag d=m.getPersistentData();return new DeathAllyState(m.m_20148_(),m.m_19879_(),d.m_128342_("DeathAllyOwner"),d.m_128454_("DeathAllyEnd"),d.m_128471_("DeathSpirit"),d.m_128471_("DeathOutline"));}
 public static void send(Mob m){TotemNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(()->m),of(m));}public static void sendTo(Mob m,ServerPlayer p){TotemNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(()->p),of(m));}
 /**
  * The client hands the state to DeathAllyClient only when the packet arrived on the connection
  * the client is currently using.
  */
 public static void init(){TotemNetwork.CHANNEL.registerMessage(23,DeathAllyState.class,DeathAllyState::encode,DeathAllyState::decode,(s,supplier)->{NetworkEvent.Context c=supplier.get();c.enqueueWork(()->DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->{Minecraft mc=Minecraft.m_91087_();if(mc.m_91403_()!=null&&mc.m_91403_().m_104910_()==c.getNetworkManager())DeathAllyClient.accept(s);}));c.setPacketHandled(true);},Optional.of(NetworkDirection.PLAY_TO_CLIENT));}
}
