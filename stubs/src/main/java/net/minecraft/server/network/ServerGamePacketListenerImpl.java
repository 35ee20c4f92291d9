// Stand-in for Minecraft's ServerGamePacketListenerImpl: only what the mod calls.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.phys.AABB;

import java.util.Set;

/** The server's end of a player's connection: position corrections, the sprint command and the floating check. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;
    /** The client reported the player floating in the air. */
    public boolean f_9736_;
    /** Ticks the player has floated above the ground. */
    public int f_9737_;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }

    /**
     * The client's move of its player: one the server cannot take (not a number, while riding,
     * over 10 blocks at once, or into a block) is corrected back to where the server has it.
     */
    public void m_7185_(ServerboundMovePlayerPacket packet) {
        ServerPlayer p = f_9743_;
        double x = packet.m_14659_(p.m_20185_()), y = packet.m_14662_(p.m_20186_()), z = packet.m_14665_(p.m_20189_());
        float yaw = packet.m_14668_(p.m_146908_()), pitch = packet.m_14671_(p.m_146909_());
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            m_9774_(p.m_20185_(), p.m_20186_(), p.m_20189_(), yaw, pitch);
            return;
        }
        if (p.m_20159_()) {
            m_9774_(p.m_20185_(), p.m_20186_(), p.m_20189_(), yaw, pitch);
            return;
        }
        if (p.m_20275_(x, y, z) > 100) {
            m_9774_(p.m_20185_(), p.m_20186_(), p.m_20189_(), yaw, pitch);
            return;
        }
        AABB moved = p.m_20191_().m_82386_(x - p.m_20185_(), y - p.m_20186_(), z - p.m_20189_());
        if (!p.f_19794_ && p.m_9236_().m_186434_(p, moved).iterator().hasNext()
                && !p.m_9236_().m_186434_(p, p.m_20191_()).iterator().hasNext()) {
            m_9774_(p.m_20185_(), p.m_20186_(), p.m_20189_(), yaw, pitch);
            return;
        }
        m_9780_(x, y, z, yaw, pitch, Set.of());
    }

    /** The client's player started or stopped sprinting. */
    public void handlePlayerCommand(ServerboundPlayerCommandPacket packet) {
        f_9743_.m_6858_(packet.action == ServerboundPlayerCommandPacket.Action.START_SPRINTING);
    }

    public void m_9774_(double x, double y, double z, float yaw, float pitch) {
        m_9780_(x, y, z, yaw, pitch, Set.of());
    }

    /** Moves the player; each component named in relative is added to the current value instead. */
    public void m_9780_(double x, double y, double z, float yaw, float pitch, Set<RelativeMovement> relative) {
        ServerPlayer p = f_9743_;
        p.m_6034_(has(relative, "X") ? p.m_20185_() + x : x, has(relative, "Y") ? p.m_20186_() + y : y,
                has(relative, "Z") ? p.m_20189_() + z : z);
        p.m_146922_(relative.contains(RelativeMovement.Y_ROT) ? p.m_146908_() + yaw : yaw);
        p.m_146926_(relative.contains(RelativeMovement.X_ROT) ? p.m_146909_() + pitch : pitch);
    }

    private static boolean has(Set<RelativeMovement> relative, String name) {
        for (RelativeMovement r : relative) if (r.name().equals(name)) return true;
        return false;
    }
}
