/*
 * Runs the Death ultimate. A mastered player who pays 80 opens a veil on the aimed ground for 480
 * ticks. Eight spirit allies spawn around the veil one every 3 ticks, cycling through four mob
 * types. start stores a Session in ACTIVE by player UUID and ticks once at once. tick, run per
 * player, spawns the allies that are due, sends the veil effect and ends the session on expiry or
 * an invalid cast. clear removes the session, has DeathAllies clear that cast and resets the
 * ultimate timer.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class DeathVeil {
    /**
     * Per-activation state: center is fixed when the session is built, and spawned counts the ally
     * slots already used.
     */
    public static final class Session {
        final UUID id = UUID.randomUUID();
        final ServerPlayer owner;
        final Vec3 center;
        final ElementDamage.Cast cast;
        final long start;
        int spawned;
        Session(ServerPlayer player) {
            owner = player;
            // Aims 18 blocks out, then drops a ray from 2 above to 8 below that point, so the
            // centre sits 0.02 above the surface; with no hit, the aim point itself is used.
            Vec3 aim = ElementDamage.end(player, 18.0);
            BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(aim.m_82520_(0, 2, 0), aim.m_82520_(0, -8, 0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            center = hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82450_().m_82520_(0, 0.02, 0) : aim;
            cast = ElementDamage.begin(player, TotemType.DEATH);
            start = player.m_9236_().m_46467_();
        }
    }
    private static final Map<UUID, Session> ACTIVE = new HashMap<>();
    public static Session session(UUID id) { return ACTIVE.get(id); }

    public static void start(ServerPlayer player) {
        // Only one veil per player is allowed, and because the spend is checked last, an open veil
        // or missing mastery costs nothing.
        if (ACTIVE.containsKey(player.m_20148_()) || !TotemService.mastered(player, TotemType.DEATH)
                || !TotemService.spend(player, TotemType.DEATH, Action.ULTIMATE, 80.0, 2400)) return;
        Session session = new Session(player);
        ACTIVE.put(player.m_20148_(), session);
        AbilityAudio.play(player, AbilityCue.VEIL_OPEN, session.center);
        // The end time uses the runtime's own tick counter, not level time.
        TotemService.runtime(player).ultimateUntil = TotemService.runtime(player).tick + 480;
        // The first ally spawns during this call, since age 0 already meets 0 × 3.
        tick(player);
    }

    public static void tick(ServerPlayer player) {
        Session session = ACTIVE.get(player.m_20148_());
        if (session == null) return;
        int age = (int) (player.m_9236_().m_46467_() - session.start);
        // Age is counted in level time from start.
        if (age >= 480 || !ElementDamage.valid(player, session.cast)) { clear(player); return; }
        // Missed spawns are caught up, since ally n is due at age 3n. For example, a first tick at
        // age 7 spawns allies 0, 1 and 2, and the last ally (n = 7) is due at age 21.
        while (session.spawned < 8 && age >= session.spawned * 3) {
            int n = session.spawned++;
            // n % 4 cycles the types, so each type appears twice among the eight allies.
            EntityType<?> type = switch (n % 4) {
                case 0 -> EntityType.f_20460_; case 1 -> EntityType.f_20524_;
                case 2 -> EntityType.f_20501_; default -> EntityType.f_20509_;
            };
            Mob mob = (Mob) type.m_20615_(player.m_9236_());
            // A failed creation still uses up its slot, because spawned was already incremented.
            if (mob == null) continue;
            // The golem slots (0 and 4) get 60 and 8, and the other slots get 24 and 4.
            boolean golem = n % 4 == 0;
            AttributeInstance hp = mob.m_21051_(Attributes.f_22276_); if (hp != null) hp.m_22100_(golem ? 60.0 : 24.0);
            mob.m_21153_(golem ? 60.0f : 24.0f);
            AttributeInstance dmg = mob.m_21051_(Attributes.f_22281_); if (dmg != null) dmg.m_22100_(golem ? 8.0 : 4.0);
            if (mob instanceof Skeleton) mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
            String name = switch (n % 4) { case 0 -> "golem"; case 1 -> "skeleton"; case 2 -> "zombie"; default -> "phantom"; };
            // The name key follows the slot's role; for example, slot 6 gives
            // entity.zambesitotems.spirit_zombie.
            mob.m_6593_(Component.m_237115_("entity.zambesitotems.spirit_" + name));
            mob.m_20340_(false);
            mob.m_146884_(spawnPosition(player, session.center, n));
            // The lifetime passed is 480 - age, so every ally ends with the veil; an ally spawned
            // at age 9 gets 471.
            DeathAllies.spawn(player, session.cast, mob, 480 - age, true, false);
        }
        DeathNetwork.send(player, 5, session.center, Vec3.f_82478_, -1, age, 8, true);
    }

    /**
     * Ally n sits on a circle of radius 1.4 at n × 45°, so the eight allies are evenly spaced and
     * n = 2 lands at the centre plus (0, 0, 1.4). A ray from 4 above to 10 below finds the ground.
     * The "phantom" slots (3 and 7) go 2 above the hit and the others 0.02 above it, while a miss
     * raises the point by 1.
     */
    private static Vec3 spawnPosition(ServerPlayer player, Vec3 center, int n) {
        double angle = n * Math.PI / 4.0;
        Vec3 at = center.m_82520_(Math.cos(angle) * 1.4, 0, Math.sin(angle) * 1.4);
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(at.m_82520_(0, 4, 0), at.m_82520_(0, -10, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82450_().m_82520_(0, n % 4 == 3 ? 2 : 0.02, 0)
                : at.m_82520_(0, 1, 0);
    }

    public static void move(DeathWraithEntity wraith) {
        wraith.m_146870_();
    }

    /**
     * Works without a session: the ultimate timer and effect id 5, the id tick sends with, are
     * reset either way.
     */
    public static void clear(ServerPlayer player) {
        Session old = ACTIVE.remove(player.m_20148_());
        if (old != null) { AbilityAudio.play(player, AbilityCue.VEIL_CLOSE, old.center); DeathAllies.clearCast(old.cast.id); }
        TotemService.runtime(player).ultimateUntil = 0;
        DeathNetwork.clear(player, 5);
    }

}
