// Stand-in for Forge's NetworkHooks: only what the mod calls.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class NetworkHooks {
    /** What the client needs to make its copy of a spawned entity, taken when the packet is made. */
    public record SpawnEntity(Entity entity, int id, EntityType<?> type, Vec3 position, Vec3 motion, float yRot, float xRot)
            implements Packet<ClientGamePacketListener> {}

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new SpawnEntity(entity, entity.m_19879_(), entity.m_6095_(), entity.m_20182_(), entity.m_20184_(),
                entity.m_146908_(), entity.m_146909_());
    }

    private NetworkHooks() {}
}
