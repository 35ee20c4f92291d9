/*
 * On server stop, runs the Death controller's stop for every player in every level, iterating over
 * a copied list. It then drops all global ally and remains state.
 */
package dev.obrorio.totems.death;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class DeathLifecycle {
    @SubscribeEvent
    public static void stop(ServerStoppingEvent e) {
        for (ServerLevel level : e.getServer().m_129785_())
            for (ServerPlayer p : List.copyOf(level.m_6907_()))
                new DeathController().stop(p);
        DeathAllies.clearAll();
        DeathRemains.clear();
    }
}
