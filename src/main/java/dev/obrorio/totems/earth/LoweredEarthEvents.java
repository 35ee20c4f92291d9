/*
 * Connects the lowered-earth journal to server events: it restores and checkpoints every level at
 * the end of each server tick, and shields leased blocks from breaking, placing, explosions and
 * pistons.
 */
package dev.obrorio.totems.earth;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid="zambesitotems")
public final class LoweredEarthEvents {
    /**
     * Acts only in the end phase, once for each level the server returns.
     */
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent e){ if(e.phase!=TickEvent.Phase.END) return; MinecraftServer server=ServerLifecycleHooks.getCurrentServer(); if(server==null) return; for(ServerLevel level:server.m_129785_()) LoweredEarth.get(level).tick(level); }
    /**
     * Break events that lower posts itself are let through, so its own leases do not refuse its
     * permission check.
     */
    @SubscribeEvent public static void breaking(BlockEvent.BreakEvent e){ if(e.getLevel() instanceof ServerLevel level){ LoweredEarth terrain=LoweredEarth.get(level); if(!terrain.permissionProbe(e)&&!terrain.beforeEdit(e.getPos()))e.setCanceled(true);} }
    @SubscribeEvent public static void placing(BlockEvent.EntityPlaceEvent e){ if(e.getLevel() instanceof ServerLevel level&&!LoweredEarth.get(level).beforeEdit(e.getPos()))e.setCanceled(true); }
    /**
     * Leased blocks are taken out of the blast list while the rest of the explosion goes ahead.
     */
    @SubscribeEvent public static void explosion(ExplosionEvent.Detonate e){ if(e.getLevel() instanceof ServerLevel level)e.getAffectedBlocks().removeIf(LoweredEarth.get(level)::protects); }
    /**
     * Cancels the whole piston action when any lease is nearby.
     */
    @SubscribeEvent public static void piston(PistonEvent.Pre e){ if(e.getLevel() instanceof ServerLevel level&& LoweredEarth.get(level).nearbyProtected(e.getPos()))e.setCanceled(true); }
}
