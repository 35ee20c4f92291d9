/*
 * Runs each player's Deluge cast as a series of timed phases, all measured from the world time at
 * which it was constructed. tick advances a wave, holds a flood field, fires a single shatter
 * burst, and closes the cast at END or once it stops being valid. Live casts sit in the static
 * LIVE map, keyed by the owner's UUID. The static queries contains, depth, damageMultiplier,
 * iceShapes and collide read that map, so a cast affects them only between construction and close.
 */
package dev.obrorio.totems.water;

import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.element.ElementFluidVolume;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.events.TotemPassiveEvents;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.spirit.RealmDelayedDamage;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Cast state for Deluge: wave, flood field, ice and shatter. */
public final class Deluge {
    /**
     * Damage type key used only for the flood-field hits in tick, which pass it to hitUsing.
     */
    public static final ResourceKey<DamageType> DROWNING =
            ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("zambesitotems", "deluge_drowning"));
    /**
     * Holds one cast per owner UUID: constructing a new Deluge replaces the previous entry without
     * closing it.
     */
    private static final Map<UUID, Deluge> LIVE = new HashMap<>();
    private final ServerPlayer owner;
    private final Vec3 origin;
    private final Vec3 direction;
    /**
     * Captured once at cast time; it sets the radius to 16 instead of 12 and the wave damage to 18
     * instead of 10 for the whole cast.
     */
    private final boolean master;
    /**
     * Every phase check subtracts this from the current world time, so age 0 is the construction
     * tick.
     */
    private final long start;
    /**
     * Both handles come from identical begin calls. Validity checks, wave hits and shatter hits
     * use cast, while flood is used only for the repeated drowning hits.
     */
    private final ElementDamage.Cast cast;
    private final ElementDamage.Cast flood;
    /**
     * Filled only during the wave phase and never cleared.
     */
    private final Set<UUID> hit = new HashSet<>();
    /**
     * Latches the one-time shatter burst so later ticks up to END skip it.
     */
    private boolean shattered;
    private final Level level;

    public Deluge(ServerPlayer player) {
        owner = player;
        origin = player.m_20182_();
        Vec3 look = player.m_20154_();
        // Zeroes the second component of the look vector and normalizes the rest. If its squared
        // length is under 0.001, the direction falls back to (0, 0, 1), so direction is never a
        // zero vector.
        direction = new Vec3(look.f_82479_, 0, look.f_82481_).m_82556_() < 1.0E-3 ? new Vec3(0, 0, 1) : new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        master = TotemService.mastered(player, TotemType.WATER);
        start = player.m_9236_().m_46467_();
        cast = ElementDamage.begin(player, TotemType.WATER);
        flood = ElementDamage.begin(player, TotemType.WATER);
        level = player.m_9236_();
        // Registering here means construction alone makes the cast visible to the static queries.
        LIVE.put(player.m_20148_(), this);
    }

    public static boolean contains(Level level, Vec3 pos) {
        // Levels are compared by identity; any live cast in that level counts, whoever owns it.
        return LIVE.values().stream().anyMatch(deluge -> deluge.level == level && deluge.inside(pos));
    }

    /** Water depth relative to Deluge's active walkable ice plane. */
    public static double depth(Level level, Vec3 pos) {
        // Only casts whose field holds pos, with pos at or above the current ice top, count. Each
        // gives the distance from pos up to 6 above the origin, and the largest wins, with 0.0 if
        // none qualify. Example: origin at 64, ice grown to 3 and pos at 67 gives 64 + 6 - 67 = 3.
        return LIVE.values().stream().filter(deluge -> deluge.level == level && deluge.inside(pos)
                && pos.f_82480_ >= deluge.origin.f_82480_ + DelugePhases.iceHeight(level.m_46467_() - deluge.start)).mapToDouble(deluge ->
                deluge.origin.f_82480_ + 6 - pos.f_82480_).max().orElse(0.0);
    }

    public static boolean contains(ServerPlayer player, Vec3 pos) {
        return contains(player.m_9236_(), pos);
    }

    /**
     * The field is centred 20 blocks ahead of the origin with radius 16 or 12, reaching from 0.5
     * below to 6 above the center. It exists only from WAVE until before SHATTER and while the
     * cast is valid. Example: radius 12 and a point whose squared distance by m_165925_ is 100
     * passes, since 100 <= 144.
     */
    private boolean inside(Vec3 pos) {
        long age = level.m_46467_() - start;
        Vec3 center = origin.m_82549_(direction.m_82490_(20.0));
        double radius = master ? 16 : 12;
        return age >= DelugePhases.WAVE && age < DelugePhases.SHATTER && ElementDamage.valid(owner, cast)
                && pos.f_82480_ >= center.f_82480_ - 0.5 && pos.f_82480_ <= center.f_82480_ + 6 && pos.m_82546_(center).m_165925_() <= radius * radius;
    }

    /**
     * The 1.5 multiplier applies inside any live field in the player's level, not only the
     * player's own.
     */
    public static float damageMultiplier(ServerPlayer player, Vec3 pos) { return contains(player, pos) ? 1.5F : 1.0F; }

    public boolean tick(ServerPlayer player) {
        int age = (int) (player.m_9236_().m_46467_() - start);
        // An invalid cast closes at once in any phase; otherwise the cast runs until age 340.
        if (age >= DelugePhases.END || !ElementDamage.valid(player, cast)) {
            close(player);
            return false;
        }
        // The wave front moves 0.5 blocks per tick and stops at 20. It reaches 20 at age 40, which
        // is WAVE, exactly where the flood field is centred.
        Vec3 center = origin.m_82549_(direction.m_82490_(Math.min(20.0, age * 0.5)));
        double radius = master ? 16 : 12;
        if (age < DelugePhases.WAVE) for (LivingEntity entity : player.m_9236_().m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(radius, 5, radius),
                e -> Targeting.eligible(player, e) && player.m_142582_(e))) {
            Vec3 rel = entity.m_20182_().m_82546_(center);
            // along is the signed distance along direction and side is the length of what remains.
            // A target must be within 2.5 of the front either way and within 0.8 of the radius
            // sideways.
            double along = rel.m_82526_(direction), side = rel.m_82546_(direction.m_82490_(along)).m_165924_();
            // Each target is struck by the advancing wave at most once.
            if (Math.abs(along) > 2.5 || side > radius * 0.8 || Math.abs(rel.f_82480_) > 5 || !hit.add(entity.m_20148_())) continue;
            // Knockback is applied only when the hit lands: 1.1 along the direction plus 0.3 in
            // the second component.
            if (ElementDamage.hit(player, cast, entity, master ? 18.0F : 10.0F, 20)) {
                entity.m_20256_(direction.m_82490_(1.1).m_82520_(0.0, 0.3, 0.0));
                entity.f_19864_ = true;
            }
        }
        if (age >= DelugePhases.WAVE && age < DelugePhases.SHATTER) {
            // Hold the curtain over its fired position instead of sliding away.
            Vec3 settled = origin.m_82549_(direction.m_82490_(20.0));
            // The query box runs from the settled center up 6, widened by radius sideways and 0.5
            // vertically. Each candidate's box center must then pass inside, and water bearers and
            // targets denied by RealmDelayedDamage are skipped.
            for (LivingEntity e : player.m_9236_().m_6443_(LivingEntity.class, new AABB(settled, settled.m_82520_(0, 6, 0)).m_82377_(radius, 0.5, radius),
                    e -> !waterBearer(e) && inside(e.m_20191_().m_82399_()) && Targeting.eligible(player, e) && !RealmDelayedDamage.denied(e, player))) {
                e.m_20301_(-20);
                Vec3 m = e.m_20184_();
                // Only upward surfacing is prevented; targets keep sinking.
                e.m_20334_(m.f_82479_ * 0.08, Math.min(0.0, m.f_82480_) - 0.12, m.f_82481_ * 0.08);
                e.f_19864_ = true;
                // Reapplied every tick with a 5-tick duration, so it lapses soon after the target
                // leaves the field.
                e.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 5, 7, false, false), player);
                if (e instanceof Mob mob) mob.m_21573_().m_26573_();
                // A drowning hit worth 2.0 is attempted on every tick of this phase through the
                // separate flood handle.
                ElementDamage.hitUsing(player, flood, e, 2.0F, 20, DROWNING);
            }
        }
        if (age >= DelugePhases.SHATTER && !shattered) {
            shattered = true;
            Vec3 settled = origin.m_82549_(direction.m_82490_(20.0));
            // The burst arrives from the settled wall, not from the caster's position.
            for (LivingEntity e : player.m_9236_().m_6443_(LivingEntity.class, new AABB(settled, settled.m_82520_(0, 6, 0)).m_82377_(radius + 4, 1, radius + 4),
                    e -> !waterBearer(e) && Targeting.eligible(player, e))) {
                Vec3 away = e.m_20182_().m_82546_(settled);
                // The query box is square, so this trims its corners to a disc of radius + 4.
                if (away.m_165925_() > (radius + 4) * (radius + 4)) continue;
                // Example with radius 12: targets within 12 and inside the field's height band
                // take 14.0, and those in the ring out to 16 take 6.0.
                boolean inside = away.m_165925_() <= radius * radius && away.f_82480_ >= -0.5 && away.f_82480_ <= 6;
                if (ElementDamage.hit(player, cast, e, inside ? 14.0F : 6.0F, 1)) {
                    // The push points outward from the settled center, scaled 0.8 inside or 0.45
                    // in the ring, plus 0.35 in the second component.
                    Vec3 out = away.m_82542_(1, 0, 1).m_82541_().m_82490_(inside ? 0.8 : 0.45);
                    e.m_20256_(out.m_82520_(0, 0.35, 0));
                    e.f_19864_ = true;
                }
            }
            AbilityAudio.play(player, AbilityCue.TSUNAMI_SHATTER, settled);
        }
        // Every third tick of the player's runtime counter, the origin, direction, age and radius
        // are sent through ElementNetwork.
        if (TotemService.runtime(player).tick % 3 == 0) {ElementNetwork.send(player, 204, origin, direction, -1, age, 10, (float) radius);}
        return true;
    }

    public static boolean waterBearer(Entity entity) {
        // Non-players are never bearers. Server players qualify through the Water passive; other
        // players qualify when their resolved equipment is an active Water TotemItem.
        if (!(entity instanceof Player p)) return false;
        if (p instanceof ServerPlayer sp) return TotemPassiveEvents.active(sp, TotemType.WATER);
        ItemStack stack = EquipmentResolver.resolve(p);
        return stack.m_41720_() instanceof TotemItem it && it.type == TotemType.WATER && TotemItem.active(stack);
    }

    /** Projectiles shot by a Water bearer pass through the ice. */
    public static boolean fastProjectile(Entity entity) {
        // Owners are tested exactly as in waterBearer; projectiles with no owner, or an owner that
        // is not a player, fail.
        if (!(entity instanceof Projectile p && p.m_19749_() instanceof Player owner)) return false;
        if (owner instanceof ServerPlayer sp) return TotemPassiveEvents.active(sp, TotemType.WATER);
        ItemStack stack = EquipmentResolver.resolve(owner);
        return stack.m_41720_() instanceof TotemItem it && it.type == TotemType.WATER && TotemItem.active(stack);
    }

    /**
     * Returns no shapes when the level's f_46443_ flag is set or the entity is a water bearer. A
     * cast contributes only while iceHeight is positive, from FREEZE until before SHATTER, and
     * only if the ice's overall bounds meet query.
     */
    public static List<VoxelShape> iceShapes(Entity entity, AABB query) {
        if (entity.m_9236_().f_46443_ || waterBearer(entity)) return List.of();
        List<VoxelShape> result = new ArrayList<>();
        for (Deluge deluge : LIVE.values()) {
            double iceHeight = DelugePhases.iceHeight(entity.m_9236_().m_46467_() - deluge.start);
            if (deluge.level != entity.m_9236_() || iceHeight <= 0 || !ElementDamage.valid(deluge.owner, deluge.cast)) continue;
            Vec3 c = deluge.origin.m_82549_(deluge.direction.m_82490_(20.0));
            double r = deluge.master ? 16 : 12;
            if (!query.m_82381_(new AABB(c.f_82479_ - r, c.f_82480_, c.f_82481_ - r, c.f_82479_ + r, c.f_82480_ + iceHeight, c.f_82481_ + r))) continue;
            // One column per x slice approximates the round silhouette.
            for (int dx = -(int) r; dx < (int) r; dx++) {
                // Each one-block slice uses its farther edge, so the column stays within the
                // circle. Example: r = 12 and dx = 5 give n = 6 and a half-width of sqrt(144 - 36)
                // ≈ 10.39. The end slices, dx = -12 and 11, give n = 12 and a half-width of 0, and
                // are skipped.
                double n = Math.max(Math.abs(dx), Math.abs(dx + 1)), zr = Math.sqrt(Math.max(0.0, r * r - n * n));
                if (zr <= 1.0E-7) continue;
                AABB col = new AABB(c.f_82479_ + dx, c.f_82480_, c.f_82481_ - zr, c.f_82479_ + dx + 1, c.f_82480_ + iceHeight, c.f_82481_ + zr);
                if (col.m_82381_(query)) result.add(Shapes.m_83064_(col));
            }
        }
        return result;
    }

    /** Manual collision makes the Deluge ice a curved floor/wall. */
    public static Vec3 collide(Entity entity, Vec3 movement) {
        // Near-zero movement (squared length under 1e-9), water bearers and their projectiles are
        // returned unchanged.
        if (movement.m_82556_() < 1.0E-9 || waterBearer(entity) || fastProjectile(entity)) return movement;
        // Client levels get their ice from ElementFluidVolume.clientIce, since iceShapes returns
        // nothing when f_46443_ is set.
        List<VoxelShape> ice = entity.m_9236_().f_46443_ ? ElementFluidVolume.clientIce(entity, entity.m_20191_().m_82369_(movement)) :
                iceShapes(entity, entity.m_20191_().m_82369_(movement));
        if (ice.isEmpty()) return movement;
        // An entity already overlapping the ice is stopped outright.
        for (VoxelShape shape : ice) if (!shape.m_83281_() && shape.m_83215_().m_82381_(entity.m_20191_().m_82406_(1.0E-3))) return Vec3.f_82478_;
        return Entity.m_198894_(entity, movement, entity.m_20191_(), entity.m_9236_(), ice);
    }

    /**
     * The two-argument remove deletes the entry only if it still maps to this instance, so closing
     * a replaced cast leaves its successor in place.
     */
    public void close(ServerPlayer player) { LIVE.remove(player.m_20148_(), this); }
}
