/*
 * Routes Death totem input to its abilities, advances them all each tick, and tears every one down
 * on stop. Input acts only on the press phase, and stop also ends the kind 0 client effect.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.InputPhase;
import dev.obrorio.totems.state.TotemController;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class DeathController implements TotemController {
    @Override public void handle(ServerPlayer p, ItemStack s, Action a, InputPhase phase) {
        if (phase != InputPhase.PRESS) return;
        // The alternate branch needs mastery plus an ElementAlternate flag on the item's tag;
        // otherwise primary starts a blast. The later checks are separate ifs, but each action
        // value matches at most one of them.
        if (a == Action.PRIMARY && TotemService.mastered(p, TotemType.DEATH)
                && s.m_41784_().m_128471_("ElementAlternate")) DeathCapture.toggle(p);
        else if (a == Action.PRIMARY) DeathBlast.start(p);
        if (a == Action.MOBILITY) DeathStep.use(p);
        if (a == Action.SPECIAL) DeathHaunt.start(p);
        if (a == Action.SECONDARY) NightmareSessions.start(p);
        if (a == Action.ULTIMATE) DeathVeil.start(p);
    }
    @Override public void tick(ServerPlayer p, ItemStack s) {
        DeathBlast.tick(p); DeathCapture.tick(p); NightmareSessions.tick(p);
        DeathVeil.tick(p); DeathSouls.tick(p); DeathAllies.tick(p);
    }
    @Override public void stop(ServerPlayer p) {
        DeathBlast.clear(p); DeathCapture.stop(p); DeathHaunt.clear(p); NightmareSessions.clear(p);
        DeathVeil.clear(p); DeathSouls.clear(p); DeathAllies.clear(p);
        DeathNetwork.clear(p, 0);
    }
}
