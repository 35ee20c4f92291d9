/*
 * Replaces the teleport calls inside the server's move-packet handler with a choice. The default
 * is the normal teleport. While EarthFormationEntity.recentlyCarried holds for the player, the
 * replacement is a teleport whose rotation is sent as relative. require = 4 makes mixin
 * application fail unless at least four such calls are matched.
 */
package dev.obrorio.totems.mixin;

import dev.obrorio.totems.entity.EarthFormationEntity;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.RelativeMovement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * While an Earth formation has recently carried the player, position
 * corrections in the move handler keep the player's own rotation.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class EarthRiderLookMixin {
    @Redirect(method = "handleMovePlayer(Lnet/minecraft/network/protocol/game/ServerboundMovePlayerPacket;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/network/ServerGamePacketListenerImpl;"
                    + "teleport(DDDFF)V"), require = 4)
    private void earthPositionCorrection(ServerGamePacketListenerImpl listener,
                                         double x, double y, double z, float yaw, float pitch) {
        ServerPlayer player = listener.f_9743_;
        if (!EarthFormationEntity.recentlyCarried(player))
            listener.m_9774_(x, y, z, yaw, pitch);
        else {
            // Keep the player's own rotation.
            player.m_146922_(yaw);
            player.m_146926_(pitch);
            // Only the position is corrected absolutely; X_ROT and Y_ROT are in the relative set,
            // so the rotation part of the correction does not replace the client's view. The
            // server-side player's rotation is set through m_146922_ and m_146926_ just before.
            listener.m_9780_(x, y, z, yaw, pitch,
                    Set.of(RelativeMovement.X_ROT, RelativeMovement.Y_ROT));
        }
    }
}
