/*
 * Runs a held water beam from the player's hand each tick, damaging eligible, visible living
 * entities inside a thin corridor along it once a wind-up has passed. One target near the tip is
 * tracked by UUID across ticks, and holding it there long enough raises its damage. The
 * constructor fixes the cast and start tick that every later call shares; tick runs once per
 * server tick and returns false to end the lash.
 */
package dev.obrorio.totems.water;

import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Water PRIMARY: a line of force from the hand. */
public final class WaterLash {
    private final ElementDamage.Cast cast;
    private final long start;
    private UUID pressure;
    private long contactStart;
    /**
     * Starts far in the past so the first tick with no tip target already counts as a lapse and
     * leaves pressure cleared.
     */
    private long lastContact = -100;

    public WaterLash(ServerPlayer player) {
        cast = ElementDamage.begin(player, TotemType.WATER);
        start = player.m_9236_().m_46467_();
    }

    public boolean tick(ServerPlayer player) {
        TotemService.Runtime runtime = TotemService.runtime(player);
        // The checks short-circuit, so upkeep is only charged while the action is held and the
        // cast is still valid.
        if (!runtime.held.contains(Action.PRIMARY) || !ElementDamage.valid(player, cast)
                || !TotemService.upkeep(player, TotemType.WATER, Action.PRIMARY, 0.2, 1)) {
            return false;
        }
        boolean mastered = TotemService.mastered(player, TotemType.WATER);
        double length = mastered ? 24.0 : 16.0;
        Vec3 from = ElementDamage.hand(player);
        Vec3 to = ElementDamage.end(player, length);
        Vec3 axis = to.m_82546_(from);
        double reach = axis.m_82553_();
        long now = player.m_9236_().m_46467_();
        // Hits only start after a short wind-up.
        int age = (int) (now - start);
        LivingEntity flowTarget = null;
        if (age >= 6 && reach > 0.1) {
            for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class,
                    new AABB(from, to).m_82400_(1.0),
                    candidate -> Targeting.eligible(player, candidate) && player.m_142582_(candidate))) {
                Vec3 offset = target.m_20191_().m_82399_().m_82546_(from);
                double along = offset.m_82526_(axis) / reach;
                // Along must lie between 0 and reach; targets outside that span are skipped.
                if (along < 0 || along > reach) continue;
                if (offset.m_82546_(axis.m_82490_(along / reach)).m_82556_() > 0.8 * 0.8) continue;
                // Targets near the tip can be held under pressure; a sustained hold
                // raises the damage.
                boolean tip = along >= reach * 0.65;
                if (tip && (flowTarget == null || target.m_20280_(player) < flowTarget.m_20280_(player)))
                    flowTarget = target;
                float base = (tip && target.m_20148_().equals(pressure)
                        && now - contactStart >= 40L) ? 18f : 12f;
                float amount = base * (mastered ? 1.5f : 1f)
                        * Deluge.damageMultiplier(player, player.m_20182_());
                ElementDamage.hit(player, cast, target, amount);
            }
        }
        // Track a single pressure target; contact lapses after a gap of more than two ticks.
        if (flowTarget != null) {
            // A new target, or a gap such as last contact at 100 and now 103, restarts the hold
            // timer, while hits on consecutive ticks keep it running.
            if (!flowTarget.m_20148_().equals(pressure) || now - lastContact > 2L) {
                pressure = flowTarget.m_20148_();
                contactStart = now;
            }
            lastContact = now;
        } else if (now - lastContact > 2L) {
            pressure = null;
        }
        // Visual updates go out every third runtime tick, carrying the flow target's id or -1 when
        // there is none.
        if (runtime.tick % 3 == 0) {
            ElementNetwork.send(player, 200, from, to.m_82546_(from),
                    flowTarget == null ? -1 : flowTarget.m_19879_(), age, 10, (float) length);
        }
        return true;
    }

}
