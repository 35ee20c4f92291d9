/*
 * Tracks each ability use as a Cast held in the player's runtime casts map under a "TYPE:ACTION"
 * key, so damage can be credited to it and its cooldown charged when it starts. begin checks
 * equipment, restraint, existing casts, cooldown and energy before storing a Cast; the damage,
 * attach, retain and resolve paths then recheck it. A Cast stops counting once replaced under its
 * key, past until, in another dimension or detached from the totem it was cast with, and realm
 * taint blocks its damage.
 */
package dev.obrorio.totems.state;

import dev.obrorio.totems.earth.RootRestraints;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.progression.MasteryCooldown;
import dev.obrorio.totems.progression.TotemProgress;
import dev.obrorio.totems.spirit.RealmAttribution;
import dev.obrorio.totems.spirit.RealmClock;
import dev.obrorio.totems.spirit.SpiritController;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class HitCooldowns {
    /**
     * One ability use: until is the runtime tick at which it lapses, projectiles counts attached
     * in-flight projectiles, and realmTainted latches once the realm clock reports a change since
     * realmBirth.
     */
    public static final class Cast {
        public final UUID id = UUID.randomUUID(), source;
        public final String key, dimension;
        public final TotemType type;
        public final Action action;
        public final int cooldown;
        public final boolean extra;
        public long until;
        public int projectiles;
        public boolean confirmed;
        public final long realmBirth,realmBirthRevision;
        public boolean realmTainted;
        private Cast(ServerPlayer player, TotemType type, Action action, String key, int cd, int duration, boolean extra) {
            realmBirth=RealmClock.now(player.f_8924_); realmBirthRevision=RealmClock.revision(player.f_8924_); realmTainted=RealmAttribution.spectral(player);
            // Captures the resolved totem's identity and the dimension id at creation; valid
            // compares both later, so swapping totems or changing dimension voids the cast.
            source=TotemItem.identity(EquipmentResolver.resolve(player)); dimension = player.m_9236_().m_46472_().m_135782_().toString(); this.type = type; this.action = action; this.key = key; cooldown = cd; until = TotemService.runtime(player).tick + duration; this.extra = extra;
        }
    }
    public static String key(TotemType type, Action action) {return type.name() + ":" + action.name();}
    public static Cast get(ServerPlayer player, TotemType type, Action action) {return get(player, key(type, action));}
    public static Cast get(ServerPlayer player, String key) {Cast cast = TotemService.runtime(player).casts.get(key); return valid(player, cast) ? cast : null;}
    /**
     * The reference test rejects a Cast that was replaced under its key, even by an
     * identical-looking one; tick < until makes until itself the first dead tick.
     */
    public static boolean valid(ServerPlayer player, Cast cast) {if (cast == null || !player.m_6084_() || player.m_5833_()) return false; TotemService.Runtime runtime = TotemService.runtime(player); ItemStack stack = EquipmentResolver.resolve(player); return runtime.casts.get(cast.key) == cast && runtime.tick < cast.until && player.m_9236_().m_46472_().m_135782_().toString().equals(cast.dimension) && stack.m_41720_() instanceof TotemItem item && item.type == cast.type && TotemItem.active(stack) && TotemItem.identity(stack).equals(cast.source);}
    public static Cast begin(ServerPlayer player, TotemType type, Action action, double cost, int cooldown, int duration) {return begin(player, type, action, key(type, action), cost, cooldown, duration, false);}
    public static Cast extra(ServerPlayer player, String key, double cost, int cooldown, int duration) {return begin(player, TotemType.SPIRIT, Action.MOBILITY, key, cost, cooldown, duration, true);}
    /**
     * TotemService.spend is last in the short-circuit chain, so energy is taken only after every
     * other test passes. Wolf halving rounds up: 7 ticks becomes 4. Extra casts keep their ready
     * time in persistent data against clock(), not in the ledger.
     */
    private static Cast begin(ServerPlayer player, TotemType type, Action action, String key, double cost, int cooldown, int duration, boolean extra) {ItemStack stack = EquipmentResolver.resolve(player); if (!player.m_6084_() || player.m_5833_() || RootRestraints.frozen(player) || !(stack.m_41720_() instanceof TotemItem item) || item.type != type || !TotemItem.active(stack)) return null; TotemService.Runtime runtime = TotemService.runtime(player); if (get(player, key) != null || extra && !player.getPersistentData().m_128471_("TotemCooldownsDisabled") && clock(player) < player.getPersistentData().m_128454_("TotemHitReady:" + key) || !TotemService.spend(player, type, action, cost, 0)) return null; boolean mastered = TotemService.mastered(player, type); int actual = MasteryCooldown.ticks(mastered, action, cooldown); if (type == TotemType.SPIRIT && action != Action.SECONDARY && action != Action.ULTIMATE && runtime.times.getOrDefault("howlCooldownUntil", 0L) > runtime.tick && TotemService.CONTROLLERS.get(type) instanceof SpiritController controller && controller.wolfCost(player, action)) actual = (actual + 1) / 2; Cast cast = new Cast(player, type, action, key, actual, duration, extra); runtime.casts.put(key, cast); if (extra) { if (!player.getPersistentData().m_128471_("TotemCooldownsDisabled")) player.getPersistentData().m_128356_("TotemHitReady:" + key, clock(player) + actual); } else runtime.ledger.setCooldown(type, action, runtime.tick, actual); TotemService.sync(player); return cast;}
    /**
     * Damage is capped at 18 when mastered, else 10, so 25 becomes 10; a hit needs the sum of
     * m_21223_ and m_6103_ to fall or m_6084_ to turn false. A tainted cast stays tainted and
     * deals nothing.
     */
    public static boolean damage(ServerPlayer player, Cast cast, LivingEntity target, float amount) {if (!valid(player, cast) || !Targeting.eligible(player, target)) return false; RealmClock.get(player.f_8924_).history(player.m_20148_()); if(RealmClock.get(player.f_8924_).tainted(player.m_20148_(),cast.realmBirth,cast.realmBirthRevision)) cast.realmTainted=true; if(cast.realmTainted) return false; float before = target.m_21223_() + target.m_6103_(); boolean accepted = target.m_6469_(player.m_269291_().m_269075_(player), Math.min(amount, TotemService.mastered(player, cast.type) ? 18F : 10F)); boolean hit = accepted && (target.m_21223_() + target.m_6103_() < before || !target.m_6084_()); if (hit) confirm(player, cast); return hit;}
    public static boolean projectileDamage(ServerPlayer player, Cast cast, Entity projectile, LivingEntity target, float amount){if(!valid(player,cast))return false;
        // Unlike damage, no cap applies here; ProjectileDamage.hit decides acceptance and the
        // once-per-target rule.
        if(RealmClock.get(player.f_8924_).tainted(player.m_20148_(),cast.realmBirth,cast.realmBirthRevision)) cast.realmTainted=true; if(cast.realmTainted)return false; boolean accepted=ProjectileDamage.hit(player,projectile,target,amount); if(accepted)confirm(player,cast);return accepted;}
    public static void confirm(ServerPlayer player, Cast cast) {if (!valid(player, cast) || cast.confirmed) return; cast.confirmed = true;}
    /**
     * Setting until to the current tick makes valid fail; a Cast no longer stored is left alone.
     */
    public static void finish(ServerPlayer player, Cast cast) {if (cast != null && TotemService.runtime(player).casts.get(cast.key) == cast) cast.until = TotemService.runtime(player).tick;}
    /**
     * Each attached projectile keeps the cast alive at least 280 ticks; the returned id feeds
     * retain, projectile and resolved.
     */
    public static UUID attach(ServerPlayer player, TotemType type, Action action) {Cast cast = get(player, type, action); if (cast == null) return null; cast.projectiles++; cast.until = Math.max(cast.until, TotemService.runtime(player).tick + 280); return cast.id;}
    /**
     * Looks up by id and skips valid's expiry check, so a still-stored cast past until can be
     * revived; it also needs canActivate and no realm taint.
     */
    public static boolean retain(ServerPlayer player, UUID id, int ticks) { if (id == null || !player.m_6084_() || player.m_5833_()) return false; TotemService.Runtime runtime = TotemService.runtime(player); Cast cast = runtime.casts.values().stream().filter(v -> v.id.equals(id)).findFirst().orElse(null); ItemStack stack = EquipmentResolver.resolve(player); if (cast == null || !player.m_9236_().m_46472_().m_135782_().toString().equals(cast.dimension) || !(stack.m_41720_() instanceof TotemItem item) || item.type != cast.type || !TotemItem.active(stack) || !TotemItem.identity(stack).equals(cast.source) || !TotemProgress.get(player, cast.type).canActivate() || RealmClock.get(player.f_8924_).tainted(player.m_20148_(),cast.realmBirth,cast.realmBirthRevision)) return false; cast.until = Math.max(cast.until, runtime.tick + ticks); return true; }
    public static Cast projectile(ServerPlayer player, UUID id) {if (id == null) return null; return TotemService.runtime(player).casts.values().stream().filter(v -> v.id.equals(id) && valid(player, v)).findFirst().orElse(null);}
    /**
     * The cast ends when its last attached projectile resolves; a resolve on an unattached cast
     * ends it at once since the count drops below one.
     */
    public static void resolved(ServerPlayer player, UUID id) {Cast cast = projectile(player, id); if (cast != null && --cast.projectiles <= 0) finish(player, cast);}
    /**
     * Drops every Cast, so held references fail valid; ledger cooldowns already charged stay.
     */
    public static void cancel(ServerPlayer player) {TotemService.runtime(player).casts.clear();}
    /**
     * Reads m_46467_ from the level keyed Level.f_46428_, so extra ready times use one clock in
     * every dimension.
     */
    private static long clock(ServerPlayer player) {return player.f_8924_.m_129880_(Level.f_46428_).m_46467_();}
    private HitCooldowns() {}
}
