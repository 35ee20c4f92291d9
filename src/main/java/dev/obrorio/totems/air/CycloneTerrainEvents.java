/*
 * Connects the cyclone journal to server events. Once per second, each dimension's leases whose
 * cast is no longer live are restored. At shutdown, every player's cyclone is stopped and every
 * lease is treated as dead. Player block breaks and placements are cancelled when the journal
 * cannot record that a restored lease was dropped.
 */
package dev.obrorio.totems.air;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class CycloneTerrainEvents {
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent e) {
        // Runs once per tick, after the world has updated.
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        CycloneController.tickAll(server);
        // Every 20th tick, leases belonging to casts that CycloneController no longer reports live
        // are restored and checkpointed.
        if (server.m_129921_() % 20 == 0) for (ServerLevel level : server.m_129785_())
            CycloneTerrain.get(level).recover(level, CycloneController::live);
    }
    @SubscribeEvent public static void stopping(ServerStoppingEvent e) {
        for (ServerPlayer p : List.copyOf(e.getServer().m_6846_().m_11314_())) CycloneController.stop(p);
        for (ServerLevel level : e.getServer().m_129785_())
            CycloneTerrain.get(level).recover(level, id -> false);
    }
    @SubscribeEvent public static void breaking(BlockEvent.BreakEvent e) {
        if (e.getLevel() instanceof ServerLevel level
                && !CycloneTerrain.get(level).beforeEdit(e.getPos())) e.setCanceled(true);
    }
    @SubscribeEvent public static void placing(BlockEvent.EntityPlaceEvent e) {
        if (e.getLevel() instanceof ServerLevel level
                && !CycloneTerrain.get(level).beforeEdit(e.getPos())) e.setCanceled(true);
    }
}
