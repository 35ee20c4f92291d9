/*
 * Sends one-shot ability sound cues from the server as AudioNetwork.Cue messages, with gain and
 * pitch fixed at 1. The two play overloads fill in the level and point from the ServerPlayer, and
 * both end in playAt.
 */
package dev.obrorio.totems.audio;

import dev.obrorio.totems.spirit.RealmAttribution;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class AbilityAudio {
    public static void play(ServerPlayer owner, AbilityCue cue){
        play(owner, cue, owner.m_20182_());
    }

    public static void play(ServerPlayer owner, AbilityCue cue, Vec3 at){
        playAt(owner.m_284548_(), owner, cue, at);
    }

    public static void playAt(ServerLevel level, Entity owner, AbilityCue cue, Vec3 at){
        // A null owner, or a point whose m_82556_ value is not finite, sends nothing.
        if(owner == null || !Double.isFinite(at.m_82556_())) return;
        boolean spectral = RealmAttribution.spectral(owner);
        var message = new AudioNetwork.Cue(owner.m_19879_(), cue.ordinal(), at, 1F, 1F);
        // Only listeners whose m_82557_ from the point is at most 64*64 = 4096, and whose spectral
        // flag equals the owner's, receive the message.
        for(ServerPlayer listener : level.m_6907_())
            if(listener.m_20182_().m_82557_(at) <= 64*64
                    && RealmAttribution.spectral(listener) == spectral)
                AudioNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(()->listener), message);
    }

    private AbilityAudio(){}
}
