/*
 * Per-item totem behaviour: handle gets actions with input phase, tick gets player and stack, stop
 * only the player.
 */
package dev.obrorio.totems.state;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public interface TotemController {
    void handle(ServerPlayer player, ItemStack stack, Action action, InputPhase phase);

    void tick(ServerPlayer player, ItemStack stack);

    void stop(ServerPlayer player);
}
