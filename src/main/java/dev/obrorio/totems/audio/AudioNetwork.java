/*
 * Defines the ability_audio channel and three client-bound messages: one-shot ability cues,
 * cyclone loop updates and sounds played for mobs. Server-side senders build a record, keep the
 * level's players that pass an m_82557_ limit and share the sender's spectral flag, and send it to
 * each of them. Client handlers queue the work and call the client audio classes. Each decode
 * checks its fields and throws on bad data. init must run before any send so the record classes
 * are registered.
 */
package dev.obrorio.totems.audio;

import dev.obrorio.totems.client.audio.AbilityAudioClient;
import dev.obrorio.totems.client.audio.CycloneSoundState;
import dev.obrorio.totems.client.audio.NativeAllyAudio;
import dev.obrorio.totems.spirit.RealmAttribution;

import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

public final class AudioNetwork {
    /**
     * Both sides must report protocol string "3". Each predicate accepts only that exact value, so
     * a peer with any other string, or with none, is refused.
     */
    public static final SimpleChannel CHANNEL=NetworkRegistry.newSimpleChannel(new ResourceLocation("zambesitotems","ability_audio"),
            ()->"3",v->"3".equals(v),v->"3".equals(v));

    public record Cue(int owner,int cue,Vec3 position,float gain,float pitch){
        void encode(FriendlyByteBuf b){b.m_130130_(owner);b.m_130130_(cue);b.writeDouble(position.f_82479_);b.writeDouble(position.f_82480_);b.writeDouble(position.f_82481_);b.writeFloat(gain);b.writeFloat(pitch);}
        /**
         * Rejects cue indices outside AbilityCue, non-finite points, gain outside 0 to 2 and pitch
         * outside 0.5 to 2, so the handler can index AbilityCue.values() directly. Summing gain
         * and pitch catches NaN or infinity in either one.
         */
        static Cue decode(FriendlyByteBuf b){var value=new Cue(b.m_130242_(),b.m_130242_(),new Vec3(b.readDouble(),b.readDouble(),b.readDouble()),b.readFloat(),b.readFloat());if(value.cue<0||value.cue>=AbilityCue.values().length||!Double.isFinite(value.position.m_82556_())||!Float.isFinite(value.gain+value.pitch)||value.gain<0||value.gain>2||value.pitch<.5||value.pitch>2)throw new IllegalArgumentException("Ability sound cue");return value;}
    }

    public record Cyclone(int source,Vec3 at,boolean active,boolean spectral){
        void encode(FriendlyByteBuf b){b.m_130130_(source);b.writeDouble(at.f_82479_);b.writeDouble(at.f_82480_);b.writeDouble(at.f_82481_);b.writeBoolean(active);b.writeBoolean(spectral);}
        /**
         * Only the point and a non-negative source id are checked; active and spectral are plain
         * booleans.
         */
        static Cyclone decode(FriendlyByteBuf b){var value=new Cyclone(b.m_130242_(),new Vec3(b.readDouble(),b.readDouble(),b.readDouble()),b.readBoolean(),b.readBoolean());if(!Double.isFinite(value.at.m_82556_())||value.source<0)throw new IllegalArgumentException("Cyclone sound position");return value;}
    }

    public static void cyclone(ServerPlayer owner, Vec3 at, boolean active){
        var value=new Cyclone(owner.m_19879_(),at,active,RealmAttribution.spectral(owner));
        for(ServerPlayer listener:owner.m_284548_().m_6907_()){
            // Cyclone updates reach further than cues, out to 192*192 in the m_82557_ measure, and
            // skip players whose spectral flag differs.
            if(listener.m_20182_().m_82557_(at)>192*192||RealmAttribution.spectral(listener)!=value.spectral)continue;
            CHANNEL.send(PacketDistributor.PLAYER.with(()->listener),value);
        }
    }
    public record AllySound(ResourceLocation sound, Vec3 at, float volume, float pitch, boolean veil, int category){
        void encode(FriendlyByteBuf b){b.m_130085_(sound);b.writeDouble(at.f_82479_);b.writeDouble(at.f_82480_);b.writeDouble(at.f_82481_);b.writeFloat(volume);b.writeFloat(pitch);b.writeBoolean(veil);b.m_130130_(category);}
        /**
         * The sound id must be a registered sound event on the receiving side and category must
         * index SoundSource. Volume must lie in 0 to 16 and pitch in (0, 4]; any failure throws.
         */
        static AllySound decode(FriendlyByteBuf b){var s=b.m_130281_();var at=new Vec3(b.readDouble(),b.readDouble(),b.readDouble());var value=new AllySound(s,at,b.readFloat(),b.readFloat(),b.readBoolean(),b.m_130242_());if(!Double.isFinite(at.m_82556_())||!Float.isFinite(value.volume+value.pitch)||value.volume<0||value.volume>16||value.pitch<=0||value.pitch>4||value.category<0||value.category>=SoundSource.values().length||!ForgeRegistries.SOUND_EVENTS.containsKey(s))throw new IllegalArgumentException("Risen sound frame");return value;}
    }
    /**
     * Returns false without sending if the mob is not in a ServerLevel, the sound has no registry
     * key, or volume or pitch is out of range. Otherwise it returns true, even when no player is
     * in range. Range is volume times 16 with a floor of 16: volume 0.5 gives 16 and volume 3
     * gives 48, which is squared before comparing.
     */
    public static boolean allySound(Mob mob, SoundEvent sound, float volume, float pitch, boolean veil){ResourceLocation id=ForgeRegistries.SOUND_EVENTS.getKey(sound);if(!(mob.m_9236_() instanceof ServerLevel s)||id==null||!Float.isFinite(volume+pitch)||volume<0||volume>16||pitch<=0||pitch>4)return false;var message=new AllySound(id,mob.m_20182_(),volume,pitch,veil,mob.m_5720_().ordinal());boolean spectral=RealmAttribution.spectral(mob);double range=Math.max(16F,volume*16F);for(ServerPlayer listener:s.m_6907_())if(listener.m_20182_().m_82557_(mob.m_20182_())<=range*range&&RealmAttribution.spectral(listener)==spectral)CHANNEL.send(PacketDistributor.PLAYER.with(()->listener),message);return true;}


    public static void init(){
        // enqueueWork defers each handler's client audio call, and DistExecutor runs it only on
        // the client dist. Discriminators 0, 1 and 2 must match on both sides.
        CHANNEL.registerMessage(2,AllySound.class,AllySound::encode,AllySound::decode,(message,context)->{context.get().enqueueWork(()->DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->NativeAllyAudio.play(message)));context.get().setPacketHandled(true);},Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1,Cyclone.class,Cyclone::encode,Cyclone::decode,(message,context)->{context.get().enqueueWork(()->DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->CycloneSoundState.accept(message.source,message.at,message.active,message.spectral)));context.get().setPacketHandled(true);},Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(0,Cue.class,Cue::encode,Cue::decode,(message,context)->{context.get().enqueueWork(()->DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->AbilityAudioClient.oneShot(AbilityCue.values()[message.cue],message.position,message.gain,message.pitch)));context.get().setPacketHandled(true);},Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    private AudioNetwork(){}
}
