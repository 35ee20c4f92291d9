/*
 * Turns nearby fallen mobs into Haunt allies, or dismisses them when the player is sneaking. start
 * fills the free ally slots from remains within 14 blocks. Energy and cooldown are kept only once
 * at least one ally spawns, and clients then get the kind 4 state; clear removes the allies and
 * ends that state.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DeathHaunt {
    public static void start(ServerPlayer p) {
        if (p.m_6144_()) { dismiss(p); return; }
        int available = DeathAllies.hauntLimit(p) - DeathAllies.hauntCount(p);
        if (available <= 0) {
            p.m_5661_(Component.m_237113_("Your Haunt allies are at their limit"), true);
            return;
        }
        // Remains are restored one at a time, and each new mob's box is reserved so later restores
        // can avoid overlapping it. The loop stops once the free slots are filled; for example, a
        // limit of 3 with 1 haunt out allows 2.
        var prepared = new ArrayList<Map.Entry<DeathRemains.Remains, Mob>>();
        var reserved = new ArrayList<AABB>();
        for (DeathRemains.Remains r : DeathRemains.near(p, 14.0)) {
            Mob m = DeathRemains.restore(p, r, reserved);
            if (m != null) { prepared.add(Map.entry(r, m)); reserved.add(m.m_20191_()); }
            if (prepared.size() >= available) break;
        }
        if (prepared.isEmpty()) {
            p.m_5661_(Component.m_237113_("No recent fallen mobs nearby"), true);
            return;
        }
        // Energy is read before spending so that a run with no spawns can refund exactly what
        // spend took.
        double before = TotemService.runtime(p).ledger.energy(TotemType.DEATH);
        if (!TotemService.spend(p, TotemType.DEATH, Action.SPECIAL, 24.0, 0)) return;
        ElementDamage.Cast cast = ElementDamage.begin(p, TotemType.DEATH);
        int count = 0;
        // Mastered players pass -1 instead of HAUNT_TICKS. Only remains whose mob actually spawned
        // are consumed.
        for (var entry : prepared) if (DeathAllies.spawn(p, cast, entry.getValue(),
                TotemService.mastered(p, TotemType.DEATH) ? -1 : DeathBalance.HAUNT_TICKS, true)) {
            DeathRemains.consume(p, entry.getKey());
            count++;
        }
        // With no ally spawned, the spent energy comes back, the cast's ally group is dropped, and
        // no cooldown or client state is sent.
        if (count == 0) {
            TotemService.runtime(p).ledger.refund(TotemType.DEATH,
                    before - TotemService.runtime(p).ledger.energy(TotemType.DEATH));
            DeathAllies.clearCast(cast.id);
            return;
        }
        TotemService.cooldown(p, TotemType.DEATH, Action.SPECIAL, 280);
        DeathNetwork.send(p, 4, p.m_20182_(), Vec3.f_82478_, -1, 0, 20,
                TotemService.mastered(p, TotemType.DEATH));
    }

    /** Dismiss the aimed haunt ally or, without one, every haunt ally. */
    public static void dismiss(ServerPlayer p) {
        // Reach for the aim check is the level's vertical extent combined by hypot with the
        // diagonal of a square whose half-width is the player list's distance plus 2 chunks. For
        // example, a distance of 10 gives sqrt2*12*16, about 271.5 blocks horizontally.
        double limit = Math.hypot(p.m_9236_().m_141928_(),
                Math.sqrt(2.0) * (p.f_8924_.m_6846_().m_11312_() + 2) * 16.0);
        Optional<Mob> aimed = DeathStep.aimedHaunt(p, limit);
        if (aimed.isPresent()) DeathAllies.dismissHaunt(p, aimed.get());
        else for (Mob mob : DeathAllies.haunts(p))
            DeathAllies.dismissHaunt(p, mob);
    }

    public static void clear(ServerPlayer p) {
        DeathAllies.clearHaunt(p);
        DeathNetwork.clear(p, 4);
    }

    private DeathHaunt() { }
}
