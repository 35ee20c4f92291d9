/*
 * Tracks death-totem summons per cast in a static map of groups keyed by cast id, and writes
 * session, owner and expiry tags into each summoned entity's persistent data, so any entity can be
 * traced back to its group by walking the realm-attribution owner chain. spawn registers mobs,
 * inherit attaches the entities they produce, and tick, called per owner player, prunes expired or
 * removed members, drives targeting and following, and disposes groups that have become invalid or
 * empty. Outlined non-spectral haunts get a Ground record that freezes their AI and moves them
 * along a rise or sink offset until DeathGroundMotion reports them ready. A recall is planned in
 * full by planRecall before recall moves any haunt.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.spirit.RealmAttackContext;
import dev.obrorio.totems.spirit.RealmAttribution;
import dev.obrorio.totems.spirit.RealmDelayedDamage;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Death-totem haunts and spectral allies: spawning, targeting, recalls, and child summons. */
public final class DeathAllies {
    /**
     * Persistent-data keys; SESSION holds the cast id that keys GROUPS, OWNER the owning player's
     * UUID, and END the absolute expiry tick.
     */
    public static final String SESSION = "DeathAllySession", OWNER = "DeathAllyOwner", END = "DeathAllyEnd";
    /**
     * SOURCE is set only on non-mob children and points at the mob that produced them, so
     * expiresAt follows that mob's lifetime; DISMISSED marks a haunt that is being released.
     */
    public static final String SOURCE = "DeathAllySource", DISMISSED = "DeathAllyDismissed";

    /**
     * Per-cast state; end is the latest expiry of any member and only ever grows through Math.max.
     */
    public static final class Group {
        public final ServerPlayer owner;
        public final ElementDamage.Cast cast;
        public long end;
        public final boolean spectral;
        /**
         * Set by dispose so valid() fails and inherit stops registering new children.
         */
        boolean clearing;
        final List<Mob> mobs = new ArrayList<>();
        final List<Entity> children = new ArrayList<>();
        final Map<UUID, Long> hits = new HashMap<>();

        Group(ServerPlayer owner, ElementDamage.Cast cast, int duration, boolean spectral) {
            this.owner = owner; this.cast = cast;
            // A negative duration means no expiry; for example, duration 200 at game tick 1000
            // gives end 1200.
            end = duration < 0 ? Long.MAX_VALUE : owner.m_9236_().m_46467_() + duration;
            this.spectral = spectral;
        }
    }
    /** Server-side ground rise/sink animation state for a haunt. */
    private static final class Ground {
        /**
         * Game tick at creation; the mob's age is measured from it for the rise motion.
         */
        final long birth;
        /**
         * Base position to which the vertical offset is added; it is replaced by the current
         * position when sinking starts or the haunt is recalled.
         */
        Vec3 anchor;
        /**
         * Holds the mob's original no-gravity flag, written back once the motion finishes.
         */
        final boolean gravity;
        boolean sinking, restored, sinkSound;
        Ground(Mob m) {
            birth = m.m_9236_().m_46467_();
            anchor = m.m_20182_();
            gravity = m.m_20068_();
        }
    }
    /**
     * Keyed by entity UUID; entries are dropped by discard, by tick pruning and by a failed spawn.
     */
    private static final Map<UUID, Ground> GROUND = new HashMap<>();
    /**
     * True only while a grounded ally is still mid-motion; allowed() refuses its attacks during
     * that time.
     */
    public static boolean transitioning(Entity entity) {
        Ground g = entity == null ? null : GROUND.get(entity.m_20148_());
        Group c = group(entity);
        return g != null && c != null && !DeathGroundMotion.ready(entity.m_9236_().m_46467_() - g.birth, expiresAt(entity) - entity.m_9236_().m_46467_());
    }
    /** Implements emergence + disappearance. Full collision/combat begins only when journey is complete. */
    private static boolean ground(Mob m, Group c) {
        Ground g = GROUND.get(m.m_20148_());
        if (g == null) return false;
        long now = m.m_9236_().m_46467_();
        // A dismissed haunt is given a fixed age of 20 ticks instead of its real age when
        // readiness and offset are computed.
        long age = m.getPersistentData().m_128471_(DISMISSED) ? 20 : now - g.birth;
        long left = expiresAt(m) - now;
        if (DeathGroundMotion.ready(age, left)) {
            // Restores position, physics, the gravity flag and AI once; the restored flag keeps
            // this from repeating every tick.
            if (!g.restored) {
                m.m_146884_(g.anchor); m.f_19794_ = false; m.m_20242_(g.gravity); m.m_21557_(false); g.restored = true;
            }
            return false;
        }
        // Within the last 20 ticks, the current position is captured once as the anchor so the
        // sink starts from where the mob stands.
        if (left <= 20 && !g.sinking) { g.anchor = m.m_20182_(); g.sinking = true; }
        // The membership check keeps the sink sound from playing during the first ground() call in
        // spawn, which runs before the mob joins the group.
        if (left <= 20 && !g.sinkSound && c.mobs.contains(m)) { AbilityAudio.play(c.owner, AbilityCue.HAUNT_SINK, g.anchor); g.sinkSound = true; }
        // While moving, navigation, target, AI, gravity and collision are all switched off and
        // velocity is zeroed, so only the computed offset positions the mob; returning true makes
        // tick skip targeting.
        m.m_21573_().m_26573_(); m.m_6710_(null); m.m_21557_(true); m.m_20242_(true); m.f_19794_ = true;
        m.m_20256_(Vec3.f_82478_);
        m.m_146884_(g.anchor.m_82520_(0, DeathGroundMotion.offset(m.m_20206_(), age, left), 0));
        return true;
    }
    /**
     * Keyed by cast id.
     */
    private static final Map<UUID, Group> GROUPS = new HashMap<>();

    public static boolean spawn(ServerPlayer owner, ElementDamage.Cast cast, Mob m, int duration, boolean outlined) {
        // Defaults to a non-spectral group.
        return spawn(owner, cast, m, duration, false, outlined);
    }
    public static boolean spawn(ServerPlayer owner, ElementDamage.Cast cast, Mob m, int duration, boolean spectral, boolean outlined) {
        if (m == null || !ElementDamage.valid(owner, cast)) return false;
        // Only the first spawn for a cast fixes the group's owner and spectral flag; later spawns
        // reuse the group and can only push its end outward.
        Group c = GROUPS.computeIfAbsent(cast.id, id -> new Group(owner, cast, duration, spectral));
        m.m_20084_(UUID.randomUUID()); m.m_21557_(false); m.m_20225_(false); m.m_21530_();
        if (!spectral) risenName(m);
        // Clearing DISMISSED stops a stale flag from hiding a reused mob from validEntity.
        CompoundTag t = m.getPersistentData(); t.m_128379_("TotemDeathSummon", true); t.m_128473_(DISMISSED); t.m_128362_(OWNER, owner.m_20148_());
        t.m_128362_(SESSION, cast.id); long expires = duration < 0 ? Long.MAX_VALUE : owner.m_9236_().m_46467_() + duration;
        // Raising the group end to the maximum keeps the group valid until its longest-lived
        // member; members ending at 1200 and 1500 give 1500.
        t.m_128356_(END, expires); c.end = Math.max(c.end, expires); t.m_128379_("DeathSpirit", spectral); t.m_128379_("DeathOutline", outlined); t.m_128362_("RealmSource", owner.m_20148_());
        RealmAttribution.inherit(m, owner);
        // A drop chance of zero in every slot means no equipment drops from the summon.
        for (EquipmentSlot s : EquipmentSlot.values()) m.m_21409_(s, 0f);
        // The Ground record is made and applied before the mob is added to the world, so it
        // appears already at its starting offset.
        if (outlined && !spectral) { GROUND.put(m.m_20148_(), new Ground(m)); ground(m, c); }
        // If the level rejects the entity, its Ground record is removed; a group created above
        // stays until tick finds it empty and disposes it.
        if (!owner.m_284548_().m_7967_(m)) { GROUND.remove(m.m_20148_()); return false; }
        if (!c.mobs.contains(m)) c.mobs.add(m);
        // The rise cue plays only for haunts that have a Ground record.
        if (GROUND.containsKey(m.m_20148_())) AbilityAudio.play(owner, AbilityCue.HAUNT_RISE, GROUND.get(m.m_20148_()).anchor);
        DeathAllyState.send(m);
        return true;
    }
    public static Group group(UUID id) { return GROUPS.get(id); }
    /**
     * Walks from the entity through its attribution owners; the seen set stops at a repeated UUID,
     * and the first link carrying SESSION decides the group.
     */
    public static Group group(Entity e) {
        if (e == null) return null;
        HashSet<UUID> seen = new HashSet<>();
        for (Entity cur = e; cur != null && seen.add(cur.m_20148_()); cur = RealmAttribution.owner(cur))
            if (cur.getPersistentData().m_128403_(SESSION)) return GROUPS.get(cur.getPersistentData().m_128342_(SESSION));
        return null;
    }
    /**
     * Same walk as group(Entity), but true even when the tagged group no longer exists.
     */
    public static boolean marked(Entity e) {
        if (e == null) return false;
        HashSet<UUID> seen = new HashSet<>();
        for (Entity cur = e; cur != null && seen.add(cur.m_20148_()); cur = RealmAttribution.owner(cur))
            if (cur.getPersistentData().m_128403_(SESSION)) return true;
        return false;
    }
    /**
     * Reads only the entity's own OWNER tag, with no chain walk; the result is empty when that
     * player is not online.
     */
    public static Optional<ServerPlayer> owner(Entity e) {
        if (e == null || e.m_20194_() == null || !e.getPersistentData().m_128403_(OWNER)) return Optional.empty();
        return Optional.ofNullable(e.m_20194_().m_6846_().m_11259_(e.getPersistentData().m_128342_(OWNER)));
    }
    /**
     * A group is usable only if it is not being cleared, its end has not been reached, and its
     * cast still passes ElementDamage.valid.
     */
    public static boolean valid(Group c) {
        return c != null && !c.clearing && c.owner.m_9236_().m_46467_() < c.end && ElementDamage.valid(c.owner, c.cast);
    }
    /**
     * The first tagged mob in the chain gives its own END, or 0 when it is a dead ancestor; a
     * tagged non-mob with SOURCE gives its source mob's END while that mob is alive and not
     * dismissed, else 0. Other tagged non-mobs are remembered and the walk goes on, and with no
     * tags at all the result is 0, which counts as expired.
     */
    public static long expiresAt(Entity e) {
        long lastEnd = 0;
        HashSet<UUID> seen = new HashSet<>();
        for (Entity cur = e; cur != null && seen.add(cur.m_20148_()); cur = RealmAttribution.owner(cur)) {
            CompoundTag tag = cur.getPersistentData();
            if (!tag.m_128403_(SESSION)) continue;
            if (cur instanceof Mob) return cur != e && !cur.m_6084_() ? 0 : tag.m_128454_(END);
            if (tag.m_128403_(SOURCE)) {
                Entity source = cur.m_9236_() instanceof ServerLevel sl ?
                    sl.m_8791_(tag.m_128342_(SOURCE)) : null;
                return source instanceof Mob && source.m_6084_() && !source.getPersistentData().m_128471_(DISMISSED) ?
                    source.getPersistentData().m_128454_(END) : 0;
            }
            lastEnd = tag.m_128454_(END);
        }
        return lastEnd;
    }
    /** Alive, in a valid group, and not yet past its expiry tick; dismissed haunts still count. */
    public static boolean retainedEntity(Entity e) {
        return e != null && e.m_6084_() && valid(group(e)) && e.m_9236_().m_46467_() < expiresAt(e);
    }
    /**
     * Same as retainedEntity, except that dismissed haunts are excluded.
     */
    public static boolean validEntity(Entity e) {
        return retainedEntity(e) && !e.getPersistentData().m_128471_(DISMISSED);
    }
    private static void risenName(Mob m) { m.m_6593_(Component.m_237113_("Risen ").m_7220_(m.m_7755_().m_6881_())); }
    public static List<Mob> haunts(ServerPlayer p) {
        // Only non-spectral valid groups of this player count, and only members in the player's
        // current level.
        return GROUPS.values().stream().filter(c -> c.owner == p && !c.spectral && valid(c)).flatMap(c -> c.mobs.stream())
            .filter(m -> m.m_9236_() == p.m_9236_() && validEntity(m)).toList();
    }
    public static boolean ownedHaunt(ServerPlayer p, Entity e) {
        // Checks ownership only, not whether the mob is alive or unexpired.
        Group group = group(e); return e instanceof Mob && group != null && !group.spectral && group.owner == p;
    }
    /** Releases one haunt through a short sinking animation. */
    public static boolean dismissHaunt(ServerPlayer p, Mob m) {
        if (!ownedHaunt(p, m) || !validEntity(m)) return false;
        // The new END of now+20 gives the haunt 20 ticks of sinking, after which tick discards it.
        m.getPersistentData().m_128379_(DISMISSED, true); m.getPersistentData().m_128356_(END, m.m_9236_().m_46467_() + 20);
        // Extends the group end so the group is not disposed before the sink finishes.
        Group c = group(m); c.end = Math.max(c.end, expiresAt(m));
        // A haunt that never had a Ground record gets one here; restored is reset so the sink
        // motion takes over from its current position.
        Ground g = GROUND.computeIfAbsent(m.m_20148_(), id -> new Ground(m));
        g.anchor = m.m_20182_(); g.sinking = true; g.restored = false;
        m.m_6710_(null); m.m_21573_().m_26573_();
        ground(m, c); DeathAllyState.send(m); return true;
    }
    /**
     * With mastery, heals by 2 the haunt with the lowest health fraction, so 5/20 (0.25) is chosen
     * over 10/20, with UUID as the tie-breaker. Otherwise it extends by 100 ticks the haunt that
     * expires soonest, and permanent haunts are skipped.
     */
    public static Optional<Mob> collectSoul(ServerPlayer owner) {
        if (TotemService.mastered(owner, TotemType.DEATH)) {
            var best = haunts(owner).stream().filter(m -> m.m_21223_() < m.m_21233_()).min(
                Comparator.comparingDouble((Mob m) -> m.m_21223_() / m.m_21233_()).thenComparing(Entity::m_20148_));
            best.ifPresent(m -> m.m_5634_(2));
            return best;
        }
        var best = GROUPS.values().stream().filter(c -> c.owner == owner && !c.spectral && valid(c))
            .flatMap(c -> c.mobs.stream()).filter(m -> m.m_6084_() && m.m_9236_() == owner.m_9236_() && validEntity(m) &&
                expiresAt(m) != Long.MAX_VALUE)
            .min(Comparator.comparingLong(DeathAllies::expiresAt).thenComparing(Entity::m_20148_));
        if (best.isEmpty()) return best;
        // Clamping before adding 100 keeps the sum from overflowing; an END of 1500 becomes 1600.
        Mob m = best.get(); long end = Math.min(Long.MAX_VALUE - 101, expiresAt(m)) + 100;
        m.getPersistentData().m_128356_(END, end); Group c = group(m); c.end = Math.max(c.end, end);
        Ground g = GROUND.get(m.m_20148_());
        // A haunt already sinking goes back to its anchor with its flags reset, so the new expiry
        // decides its motion and the sink sound can play again.
        if (g != null && g.sinking) { m.m_146884_(g.anchor); g.sinking = false; g.sinkSound = false; g.restored = false; ground(m, c); }
        DeathAllyState.send(m);
        return best;
    }
    public static boolean eligible(Group c, LivingEntity target) {
        // Spectral groups accept any target that passes the shared checks; non-spectral groups
        // also need combatEnemy, and other death summons are never targets.
        return valid(c) && !DeathWisp.active(c.owner) && Targeting.eligible(c.owner, target)
            && !target.getPersistentData().m_128471_("TotemDeathSummon")
            && !RealmDelayedDamage.realmOnlyDenied(target, c.owner)
            && (c.spectral || combatEnemy(c, target));
    }
    /** Whether the ally hurt or was hurt by the target within the last 200 ticks. */
    private static boolean recentCombat(LivingEntity ally, LivingEntity target) {
        // The window is in entity ticks, compared against the last-hurt timestamps on the ally.
        long window = 200;
        return (ally.m_21188_() == target && ally.f_19797_ - ally.m_21213_() <= window)
            || (ally.m_21214_() == target && ally.f_19797_ - ally.m_21215_() <= window);
    }

    private static boolean combatEnemy(Group c, LivingEntity target) {
        // A target qualifies if it is hostile by type, fought the owner recently, targets the
        // owner or a group member, or fought any group member recently.
        if (target instanceof Enemy || recentCombat(c.owner, target)) return true;
        if (target instanceof Mob m && (m.m_5448_() == c.owner || c.mobs.contains(m.m_5448_()))) return true;
        return c.mobs.stream().anyMatch(ally -> recentCombat(ally, target));
    }
    /** An owner's attacks never hit their own haunts; allied attackers must be valid and target eligible foes. */
    public static boolean allowed(Entity source, LivingEntity target) {
        // The owner's own attacks, resolved through realm attribution, never land on their
        // non-spectral haunts.
        Group targetSession = group(target);
        if (targetSession != null && !targetSession.spectral && source != null
                && RealmAttribution.source(source).orElse(null) == targetSession.owner)
            return false;
        // Unmarked sources are unrestricted; a marked source must be a valid, settled ally, and a
        // null group fails eligible through valid(null).
        return !marked(source) || validEntity(source) && !transitioning(source) && eligible(group(source), target);
    }
    /** Owner's most recent attacker within 200 ticks, for non-spectral groups only. */
    public static LivingEntity defenderTarget(Group c) {
        if (c == null || c.spectral) return null;
        // The owner's last attacker counts only if it is in the same level, hit within 200 ticks
        // and is eligible.
        LivingEntity t = c.owner.m_21188_();
        return t != null && t.m_9236_() == c.owner.m_9236_()
            && c.owner.f_19797_ - c.owner.m_21213_() <= 200 && eligible(c, t) ? t : null;
    }

    /** Plans the complete placement set before the recall mutates any haunt. */
    public static Optional<Map<Mob, Vec3>> planRecall(ServerPlayer p, List<Mob> haunts, Vec3 destination) {
        var existing = new ArrayList<AABB>();
        // The player's box, moved to the destination, is reserved first so no haunt is placed
        // overlapping the arriving player.
        existing.add(p.m_20191_().m_82383_(destination.m_82546_(p.m_20182_())));
        Map<Mob, Vec3> plan = new LinkedHashMap<>();
        // Widest haunts are placed first, while the most room is free.
        for (Mob haunt : haunts.stream().sorted(Comparator.<Mob>comparingDouble(Mob::m_20205_).reversed()).toList()) {
            // Any invalid or unplaceable haunt aborts the whole plan; nothing has moved yet.
            if (!ownedHaunt(p, haunt) || !validEntity(haunt)) return Optional.empty();
            var spot = HauntPlacement.find(p, haunt, destination, existing, true);
            if (spot.isEmpty()) return Optional.empty();
            plan.put(haunt, spot.get());
            // Each placed box is reserved so later haunts avoid it.
            existing.add(haunt.m_20191_().m_82383_(spot.get().m_82546_(haunt.m_20182_())));
        }
        return Optional.of(plan);
    }

    /** Teleports a haunt to the planned spot and plays the rift effect and sound. */
    public static void recall(ServerPlayer p, Mob m, Vec3 spot) {
        Vec3 from = m.m_20182_();
        // Fall distance, velocity and navigation are reset so the mob does not carry motion or
        // fall damage from its old spot.
        m.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_); m.f_19789_ = 0; m.m_20256_(Vec3.f_82478_);
        m.m_21573_().m_26573_();
        // Moves a grounded haunt's anchor so its motion goes on at the new spot instead of pulling
        // it back.
        Ground ground = GROUND.get(m.m_20148_()); if (ground != null) ground.anchor = spot;
        DeathNetwork.rift(p, m, from, spot, false);
        AbilityAudio.play(p, AbilityCue.DEATH_STEP, spot);
    }
    /** Same check as validEntity; dismissed haunts are not valid. */
    public static boolean valid(Mob m) {
        return validEntity(m);
    }
    public static int hauntCount(ServerPlayer p) {
        // Counts living, non-dismissed mobs in non-spectral groups, whatever the group's validity.
        return GROUPS.values().stream().filter(c -> c.owner == p && !c.spectral)
            .mapToInt(c -> (int) c.mobs.stream().filter(Entity::m_6084_)
                .filter(m -> !m.getPersistentData().m_128471_(DISMISSED)).count()).sum();
    }
    public static int hauntLimit(ServerPlayer p) {
        // The limit inherit enforces on mob children of non-spectral groups.
        return TotemService.mastered(p, TotemType.DEATH) ? 8 : 4;
    }
    public static void clearHaunt(ServerPlayer p) {
        // Spectral groups are left in place.
        GROUPS.values().removeIf(c -> {
            if (c.owner != p || c.spectral) return false;
            dispose(c);
            return true;
        });
    }

    private static void follow(Mob m, ServerPlayer p) {
        // The distance is squared: above 1024 (32 blocks) the mob is teleported, above 9 (3
        // blocks) it moves toward the player, and closer than that nothing happens.
        double d = m.m_20280_(p);
        if (d > 1024) {
            Vec3 base = p.m_20182_().m_82520_(2, 0, 0);
            // A ray from 3 blocks above to 5 below a point 2 blocks along x from the player finds
            // ground, and the mob is placed 0.05 above the hit only if its box fits there.
            BlockHitResult hit = p.m_9236_().m_45547_(new ClipContext(base.m_82520_(0,3,0),
                base.m_82520_(0,-5,0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, m));
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                Vec3 safe = hit.m_82450_().m_82520_(0,.05,0);
                if (m.m_9236_().m_45756_(m, m.m_20191_()
                        .m_82383_(safe.m_82546_(m.m_20182_())))) m.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
            }
        } else if (d > 9) {
            // Phantoms are steered by velocity at 0.35 toward a point 2 blocks above the player;
            // other mobs pathfind at speed 1.15.
            if (m instanceof Phantom) m.m_20256_(p.m_20182_().m_82520_(0,2,0).m_82546_(m.m_20182_()).m_82541_().m_82490_(.35));
            else m.m_21573_().m_5624_(p, 1.15);
        }
    }
    public static int count(ServerPlayer p) {
        // Counts living mobs in every group of the player, spectral and dismissed ones included.
        return GROUPS.values().stream().filter(c -> c.owner == p)
            .mapToInt(c -> (int) c.mobs.stream().filter(Entity::m_6084_).count()).sum();
    }
    public static void tick(ServerPlayer p) {
        var it = GROUPS.entrySet().iterator();
        while (it.hasNext()) {
            Group c = it.next().getValue();
            if (c.owner != p) continue;
            // Invalid groups are disposed before any member is processed.
            if (!valid(c)) { dispose(c); it.remove(); continue; }
            // Removed or expired mobs are discarded and their Ground record dropped; children are
            // pruned the same way.
            c.mobs.removeIf(m -> { if (m.m_213877_() || m.m_9236_().m_46467_() >= expiresAt(m)) { discard(m); GROUND.remove(m.m_20148_()); return true; } return false; });
            c.children.removeIf(m -> { if (m.m_213877_() || m.m_9236_().m_46467_() >= expiresAt(m)) { discard(m); return true; } return false; });
            // A group with no mobs left is disposed even if its children remain.
            if (c.mobs.isEmpty()) { dispose(c); it.remove(); continue; }
            for (Mob m : c.mobs) {
                if (!m.m_6084_()) continue;
                // While DeathWisp is active, every ally is frozen in place with no target.
                if (DeathWisp.active(p)) { m.m_6710_(null); m.m_21573_().m_26573_(); m.m_20256_(Vec3.f_82478_); continue; }
                // Grounded allies mid-motion skip targeting and following.
                if (ground(m, c)) continue;
                LivingEntity defend = defenderTarget(c);
                // The owner's recent attacker overrides any other target.
                if (defend != null && m.m_5448_() != defend) m.m_6710_(defend);
                // Every 10 ticks of the mob's age, or when its target is missing or no longer
                // eligible, it picks the defender or the nearest eligible entity in a box
                // extending 16 blocks each way.
                if (m.f_19797_ % 10 == 0 || m.m_5448_() == null || !eligible(c, m.m_5448_())) {
                    LivingEntity near = defend != null ? defend : m.m_9236_().m_6443_(LivingEntity.class,
                        new AABB(m.m_20182_(), m.m_20182_()).m_82400_(16), e -> eligible(c, e)).stream()
                        .min(Comparator.comparingDouble(e -> e.m_20280_(m))).orElse(null);
                    m.m_6710_(near); if (near != null && m instanceof PathfinderMob)
                        m.m_21573_().m_5624_(near, 1.15);
                }
                // Only allies without a target follow the owner.
                if (m.m_5448_() == null) follow(m, p);
            }
        }
    }
    public static void inherit(Entity child, Entity parent) {
        if (parent == null || child == parent || !parent.getPersistentData().m_128403_(SESSION)) return;
        CompoundTag pt = parent.getPersistentData(), ct = child.getPersistentData();
        // The child's END takes the parent's resolved expiry, so it expires with the parent's
        // chain.
        ct.m_128362_(SESSION, pt.m_128342_(SESSION)); ct.m_128362_(OWNER, pt.m_128342_(OWNER)); ct.m_128356_(END, expiresAt(parent));
        if (!(child instanceof Mob)) {
            // Non-mob children point SOURCE at the parent mob, or pass on the parent's own SOURCE.
            if (parent instanceof Mob) ct.m_128362_(SOURCE, parent.m_20148_());
            else if (pt.m_128403_(SOURCE)) ct.m_128362_(SOURCE, pt.m_128342_(SOURCE));
        }
        ct.m_128362_("RealmSource", pt.m_128342_(OWNER)); RealmAttribution.inherit(child, parent);
        // Without a live group the tags stay but nothing is registered; otherwise the child joins
        // children before the limit check.
        Group c = GROUPS.get(pt.m_128342_(SESSION)); if (c == null || c.clearing) return; if (!c.children.contains(child)) c.children.add(child);
        if (child instanceof Mob m) {
            // The limit is counted before this child joins mobs; a rejected child is tagged and
            // removed, and tick prunes it from children.
            if (!c.spectral && hauntCount(c.owner) >= hauntLimit(c.owner)) { ct.m_128379_("DeathAllyRejected", true); child.m_146870_(); return; }
            ct.m_128379_("DeathSpirit", pt.m_128471_("DeathSpirit")); ct.m_128379_("DeathOutline", pt.m_128471_("DeathOutline"));
            ct.m_128379_("TotemDeathSummon", true);
            // Skips renaming when the name already carries the prefix, so the prefix is never
            // doubled.
            if (!c.spectral && !m.m_7755_().getString().startsWith("Risen ")) risenName(m);
            if (!c.mobs.contains(m)) c.mobs.add(m);
            for (EquipmentSlot s : EquipmentSlot.values()) m.m_21409_(s, 0f);
        }
    }
    public static void clearCast(UUID id) {
        // Removes the group from GROUPS first, then disposes it.
        Group c = GROUPS.remove(id); if (c != null) dispose(c);
    }
    public static void clear(ServerPlayer p) {
        GROUPS.values().removeIf(c -> { if (c.owner != p) return false; dispose(c); return true; });
    }
    public static void clearAll() { GROUPS.values().forEach(DeathAllies::dispose); GROUPS.clear(); }
    private static void dispose(Group c) {
        // Setting clearing first makes valid() fail at once; the lists are iterated through copies
        // and left uncleared, since callers drop the group from GROUPS.
        c.clearing = true;
        for (Mob m : List.copyOf(c.mobs)) discard(m);
        for (Entity ent : List.copyOf(c.children)) discard(ent);
    }
    private static void discard(Entity ent) {
        GROUND.remove(ent.m_20148_());
        // Removal runs inside RealmAttackContext and is skipped for entities already removed.
        if (!ent.m_213877_()) RealmAttackContext.run(ent, ent::m_146870_);
    }
    private DeathAllies() {}
}
