/*
 * Defines the two packets of the element abilities and the helpers that fill them. The server
 * broadcasts an ElementState snapshot of an ability to the player and to everyone tracking them,
 * and the client stores it through ElementClientState. The client sends ElementSteer movement
 * input, which the server routes to the water or fire controller. Both handlers queue their work
 * onto the main thread.
 */
package dev.obrorio.totems.element;

import dev.obrorio.totems.client.ElementClientState;
import dev.obrorio.totems.earth.RootRestraints;
import dev.obrorio.totems.events.TotemPassiveEvents;
import dev.obrorio.totems.fire.FireController;
import dev.obrorio.totems.fire.FireHeat;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;
import dev.obrorio.totems.water.WaterController;

import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public final class ElementNetwork {
   public record ElementState(int owner,int type,int kind,Vec3 origin,Vec3 direction,int target,int age,int remaining,float scale,int heat){
      /**
       * The field order in encode and decode must match exactly. decode throws on a type outside
       * 3..4, a kind outside 0..208, remaining outside 0..1200, or a non-finite origin, direction
       * or scale; summing the squared lengths and the scale makes any NaN or infinity fail the
       * single check.
       */
      public void encode(FriendlyByteBuf b){b.m_130130_(owner);b.writeByte(type);b.m_130130_(kind);b.writeDouble(origin.f_82479_);b.writeDouble(origin.f_82480_);b.writeDouble(origin.f_82481_);b.writeDouble(direction.f_82479_);b.writeDouble(direction.f_82480_);b.writeDouble(direction.f_82481_);b.writeInt(target);b.m_130130_(age);b.m_130130_(remaining);b.writeFloat(scale);b.m_130130_(heat);}public static ElementState decode(FriendlyByteBuf b){ElementState s=new ElementState(b.m_130242_(),b.readByte(),b.m_130242_(),new Vec3(b.readDouble(),b.readDouble(),b.readDouble()),new Vec3(b.readDouble(),b.readDouble(),b.readDouble()),b.readInt(),b.m_130242_(),b.m_130242_(),b.readFloat(),b.m_130242_());if(s.type<3||s.type>4||s.kind<0||s.kind>208||s.remaining<0||s.remaining>1200|| !Double.isFinite(s.origin.m_82556_()+s.direction.m_82556_()+s.scale))throw new IllegalArgumentException("Element state");return s;}}
   public record ElementSteer(float forward, float strafe, boolean jump, boolean sneak, boolean attack, boolean sprint) {
      /**
       * Four-field form, in which attack and sprint default to false.
       */
      public ElementSteer(float forward,float strafe,boolean jump,boolean sneak){this(forward,strafe,jump,sneak,false,false);}
      public void encode(FriendlyByteBuf b){b.writeFloat(forward);b.writeFloat(strafe);b.writeBoolean(jump);b.writeBoolean(sneak);b.writeBoolean(attack);b.writeBoolean(sprint);}
      public static ElementSteer decode(FriendlyByteBuf b){return new ElementSteer(b.readFloat(),b.readFloat(),b.readBoolean(),b.readBoolean(),b.readBoolean(),b.readBoolean());}
   }
   /**
    * Steer input is dropped when the sender is missing, when an axis is non-finite or out of
    * range, or when the player is rooted. An active water totem takes precedence and returns
    * early, so fire controls run only when water is not active.
    */
   public static void init(){TotemNetwork.CHANNEL.registerMessage(19,ElementSteer.class,ElementSteer::encode,ElementSteer::decode,(m,f)->{NetworkEvent.Context c=f.get();c.enqueueWork(()->{ServerPlayer p=c.getSender();if(p==null||!Float.isFinite(m.forward+m.strafe)||Math.abs(m.forward)>1||Math.abs(m.strafe)>1||RootRestraints.frozen(p))return;if(TotemPassiveEvents.active(p,TotemType.WATER)){if(TotemService.CONTROLLERS.get(TotemType.WATER) instanceof WaterController water){water.steer(p,m.forward,m.strafe,m.jump,m.sneak);water.controls(p,m.attack,m.sprint);return;}}if(TotemPassiveEvents.active(p,TotemType.FIRE)){if(TotemService.CONTROLLERS.get(TotemType.FIRE) instanceof FireController fire)fire.controls(p,m.attack,m.sprint);}});c.setPacketHandled(true);},Optional.of(NetworkDirection.PLAY_TO_SERVER));
      // Client-bound state is handed to ElementClientState on the main thread, and only on the
      // client dist.
      TotemNetwork.CHANNEL.registerMessage(18,ElementState.class,ElementState::encode,ElementState::decode,(m,f)->{NetworkEvent.Context c=f.get();c.enqueueWork(()->DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->ElementClientState.accept(m)));c.setPacketHandled(true);},Optional.of(NetworkDirection.PLAY_TO_CLIENT));
   }
   public static ElementState snapshot(ServerPlayer p,int kind,Vec3 origin,Vec3 direction,int target,int age,int remaining,float scale) {
      ItemStack selected = EquipmentResolver.resolve(p);
      // Only totem ordinals of 3 and above go through elementType; anything else, including a
      // non-totem stack, is sent as 3, which keeps the value inside decode's 3..4 range.
      int type = selected.m_41720_() instanceof TotemItem item && item.type.ordinal()>=3 ? elementType(item.type.ordinal()) : 3;
      // owner is the entity's network id rather than its UUID, and heat carries the player's
      // current FireHeat.
      return new ElementState(p.m_19879_(),type,kind,origin,direction,target,age,remaining,scale,FireHeat.get(p));
   }
   public static void send(ServerPlayer p,int kind,Vec3 origin,Vec3 direction,int target,int age,int remaining,float scale) { TotemNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(()->p),snapshot(p,kind,origin,direction,target,age,remaining,scale)); }
   /**
    * Maps 4 to 4 and every other value to 3.
    */
   public static int elementType(int type){return type==4?4:3;}
   /**
    * Sends kind 0 with a zero direction, target -1 and no remaining time.
    */
   public static void clear(ServerPlayer p){send(p,0,p.m_20182_(),Vec3.f_82478_,-1,0,0,0f);}
   private ElementNetwork(){}
}
