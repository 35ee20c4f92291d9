/*
 * Runs the Spirit ultimate for an alive, non-spectator, active spirit player. While the player
 * holds an unused expel, it spends energy without waiting on cooldown and ends the player's exile.
 * It also divides every other Spirit cooldown, three hit-ready timestamps and two mastery charge
 * counts by 2, or by 4 when mastered. Otherwise, mastered players not already in an ultimate
 * banish every living non-spectator within 24 blocks for the standard membership duration. Both
 * branches send a visual effect and sync the player.
 */
package dev.obrorio.totems.spirit;

import dev.obrorio.totems.events.RealmCombatEvents;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.progression.MasteryCharges;
import dev.obrorio.totems.progression.MasteryCooldown;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.EnergyPolicy;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Spirit ultimate: expel with cooldown reduction while exiled, otherwise a mastered AoE banish. */
public final class SpiritExileUltimate {

    public static boolean expelAvailable(ServerPlayer p) {
        return SpiritRealm.membership(p).filter(m -> !m.expelUsed()).isPresent();
    }

    public static boolean activate(ServerPlayer p) {
        if (!p.m_6084_() || p.m_5833_() || !RealmCombatEvents.activeSpirit(p)) {
            return false;
        }
        TotemService.Runtime r = TotemService.runtime(p);
        if (expelAvailable(p)) {
            // On a failed spend the method returns before touching membership or cooldowns.
            if (!r.ledger.trySpendBypassingCooldown(TotemType.SPIRIT, Action.ULTIMATE,
                    EnergyPolicy.cost(p, 100.0), r.tick,
                    MasteryCooldown.ticks(
                            TotemService.mastered(p, TotemType.SPIRIT), Action.ULTIMATE,
                            2400))) {
                return false;
            }
            SpiritRealm.write(p, SpiritRealm.membership(p).orElseThrow().consumeExpel());
            SpiritRealm.clear(p);
            int divisor = TotemService.mastered(p, TotemType.SPIRIT) ? 4 : 2;
            for (Action a : Action.values()) {
                if (a != Action.ULTIMATE) {
                    r.ledger.reduceCooldown(TotemType.SPIRIT, a, r.tick, divisor);
                }
            }
            long clock = p.f_8924_.m_129783_().m_46467_();
            for (String key : new String[]{"TotemHitReady:rushLeap", "TotemHitReady:spiral", "TotemSpiralReady"}) {
                long ready = p.getPersistentData().m_128454_(key);
                if (ready > clock) {
                    // Remaining time is divided rounding up, so a pending timer never lands at or
                    // before now. Example: clock 1000, ready 1050 and divisor 4 give 1000 + 53/4 =
                    // 1013.
                    p.getPersistentData().m_128356_(key, clock + (ready - clock + divisor - 1L) / divisor);
                }
            }
            MasteryCharges.reduce(p, "rushLeap", divisor);
            MasteryCharges.reduce(p, "spiral", divisor);
            TotemNetwork.effect(p, 52, p.m_20182_(),
                    new Vec3(divisor == 4 ? 24.0 : 16.0, divisor == 4 ? 1.0 : 0.0, 0.0), 20);
            TotemService.sync(p);
            return true;
        }
        if (r.ultimateUntil > r.tick || !TotemService.mastered(p, TotemType.SPIRIT)
                || !TotemService.spend(p, TotemType.SPIRIT, Action.ULTIMATE, 100.0,
                2400)) {
            return false;
        }
        for (LivingEntity t : p.m_9236_().m_6443_(LivingEntity.class,
                p.m_20191_().m_82400_(24), e -> e != p && e.m_6084_() && !e.m_5833_()
                        && e.m_20280_(p) <= 576)) {
            SpiritRealm.banish(t, RealmMembership.DURATION_TICKS);
        }
        // Blocks another mass banish until the one just cast has run its full duration.
        r.ultimateUntil = r.tick + RealmMembership.DURATION_TICKS;
        TotemNetwork.effect(p, 51, p.m_20182_(),
                new Vec3(24.0, 1.0, 0.0), 20);
        TotemService.sync(p);
        return true;
    }

    private SpiritExileUltimate() {
    }
}
