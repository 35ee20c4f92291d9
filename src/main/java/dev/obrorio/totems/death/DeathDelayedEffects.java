/*
 * Extends Death ally allegiance to effects created after a hit. It resolves the true source of
 * damage and asks DeathAllies whether that source may harm a target. It also stamps NBT that later
 * effects check; stamp writes the keys that the tag form of denied reads back.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.spirit.RealmAttackContext;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Death allegiance for entities and harmful data created after a hit. */
public final class DeathDelayedEffects {
    /**
     * A marked supplier wins. Otherwise the realm-attack scope is used when it is marked and
     * either nothing was supplied or the scope's owner is the supplier. Failing both, the supplier
     * is returned as given.
     */
    private static Entity source(Entity supplied) {
        if (DeathAllies.marked(supplied)) return supplied;
        Entity scope = RealmAttackContext.current();
        if (DeathAllies.marked(scope) && (supplied == null
                || DeathAllies.owner(scope).filter(p -> p == supplied).isPresent())) return scope;
        return supplied;
    }

    public static boolean denied(LivingEntity target, Entity supplied) {
        return !DeathAllies.allowed(source(supplied), target);
    }

    public static void stamp(CompoundTag tag, Entity supplied) {
        DeathAllies.Group g = DeathAllies.group(source(supplied));
        if (g != null) {
            tag.m_128362_("Source", g.owner.m_20148_());
            tag.m_128356_("Birth", g.cast.birth);
            tag.m_128356_("BirthRevision", g.cast.revision);
            tag.m_128362_("DeathCast", g.cast.id);
            tag.m_128356_("DeathEnd", g.end);
        }
    }

    /**
     * Blocks a non-spectral ally from effects stamped by its own owner. It also blocks any
     * cast-stamped effect whose group no longer admits the target, or whose DeathEnd game time has
     * been reached.
     */
    public static boolean denied(CompoundTag tag, LivingEntity target) {
        DeathAllies.Group g = DeathAllies.group(target);
        if (g != null && !g.spectral && tag.m_128403_("Source")
                && tag.m_128342_("Source").equals(g.owner.m_20148_())) return true;
        return tag.m_128403_("DeathCast") && (!DeathAllies.eligible(
                DeathAllies.group(tag.m_128342_("DeathCast")), target)
                || target.m_9236_().m_46467_() >= tag.m_128454_("DeathEnd"));
    }

    private DeathDelayedEffects() {
    }
}
