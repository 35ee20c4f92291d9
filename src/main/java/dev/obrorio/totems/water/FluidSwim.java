/*
 * Lets a player who counts as submerged swim freely, and hides them while they do. On the server,
 * update either hides the player, storing their earlier invisibility in INVISIBLE, and sends a
 * kind 207 element message, or it calls clear to restore that state. travel takes over movement
 * for submerged entities. Server players steer from input values stored in their TotemService
 * runtime, while the client's own player reads its keys directly, and both paths pass their inputs
 * to FluidSwimMotion.desired.
 */
package dev.obrorio.totems.water;

import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.client.ElementClientState;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.events.TotemPassiveEvents;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public final class FluidSwim {
    // Invisibility each player had before swimming hid them, restored on clear.
    private static final Map<UUID, Boolean> INVISIBLE = new HashMap<>();

    public static boolean submerged(Entity entity) {
        // Only players can be submerged, and only while m_20069_ holds; every other entity gets
        // false.
        if (!(entity instanceof Player player) || !player.m_20069_()) return false;
        // On the server, the answer comes from whether the water totem passive is active.
        if (player instanceof ServerPlayer sp) return TotemPassiveEvents.active(sp, TotemType.WATER);
        // On the client, looks for an element view owned by this player that has kind 207 (the
        // kind update sends) or kind 203 with a positive scale. On a server dist the call yields
        // null, and Boolean.TRUE.equals turns that into false.
        return Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> () -> ElementClientState.views().stream()
                .anyMatch(view -> view.state().owner() == player.m_19879_()
                        && (view.state().kind() == 207 || (view.state().kind() == 203 && view.state().scale() > 0.0F)))));
    }

    public static void update(ServerPlayer player) {
        if (!submerged(player)) { clear(player); return; }
        // putIfAbsent keeps the value from the first submerged tick, so the m_6842_(true) below is
        // never recorded as the player's own state. Invisibility that comes from the potion effect
        // is left out here.
        INVISIBLE.putIfAbsent(player.m_20148_(), player.m_20145_() && !player.m_21023_(MobEffects.f_19609_));
        player.m_6842_(true);
        ElementNetwork.send(player, 207, player.m_20182_(), Vec3.f_82478_, player.m_19879_(), 0, 6, 1.0F);
    }

    public static void clear(ServerPlayer player) {
        Boolean old = INVISIBLE.remove(player.m_20148_());
        // If nothing was stored, update never hid this player, so neither visibility nor the
        // message is touched. If something was stored, the player stays hidden while the effect is
        // present.
        if (old != null) player.m_6842_(old || player.m_21023_(MobEffects.f_19609_));
        if (old != null) ElementNetwork.send(player, 207, player.m_20182_(), Vec3.f_82478_, player.m_19879_(), 0, 0, 0);
    }

    public static boolean travel(LivingEntity entity) {
        if (!submerged(entity)) return false;
        // Resets f_19789_ to zero on every submerged tick.
        entity.f_19789_ = 0.0F;
        // While FluidBody reports recovery, the entity is held still but the call still counts as
        // handled.
        if (FluidBody.recovering(entity)) { entity.m_20256_(Vec3.f_82478_); return true; }
        if (entity instanceof ServerPlayer player) {
            TotemService.Runtime runtime = TotemService.runtime(player);
            // Stored inputs count only if waterSteer was stamped less than 10 ticks ago. With no
            // stamp, the -100 default makes them stale, and stale inputs mean all zero inputs.
            boolean fresh = runtime.tick - runtime.times.getOrDefault("waterSteer", -100L) < 10;
            entity.m_20256_(FluidSwimMotion.desired(entity.m_20154_(), entity.m_146908_(),
                    fresh ? runtime.values.getOrDefault("waterForward", 0.0).floatValue() : 0.0F,
                    fresh ? runtime.values.getOrDefault("waterStrafe", 0.0).floatValue() : 0.0F,
                    fresh && runtime.values.getOrDefault("waterJump", 0.0) > 0.0,
                    fresh && runtime.values.getOrDefault("waterSneak", 0.0) > 0.0,
                    TotemService.mastered(player, TotemType.WATER)));
            return true;
        }
        // Other entities get no motion here but still return true.
        if (entity.m_6109_()) DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> clientTravel(entity));
        return true;
    }

    private static void clientTravel(LivingEntity entity) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Only the local player is steered.
        if (minecraft.f_91074_ != entity) return;
        Options options = minecraft.f_91066_;
        // Keys are ignored while a screen is open.
        boolean input = minecraft.f_91080_ == null;
        Vec3 wanted = FluidSwimMotion.desired(entity.m_20154_(), entity.m_146908_(),
                input ? (options.f_92085_.m_90857_() ? 1 : 0) - (options.f_92087_.m_90857_() ? 1 : 0) : 0.0F,
                input ? (options.f_92086_.m_90857_() ? 1 : 0) - (options.f_92088_.m_90857_() ? 1 : 0) : 0.0F,
                input && options.f_92089_.m_90857_(), input && options.f_92090_.m_90857_(),
                ClientState.state.mastered());
        // Blends the current motion toward the wanted velocity with m_165921_ at 0.4 instead of
        // replacing it.
        Vec3 next = entity.m_20184_().m_165921_(wanted, 0.4D);
        // With no vertical input, vertical motion is zeroed, so the player neither sinks nor
        // drifts.
        if (Math.abs(wanted.f_82480_) < 1.0E-7D) next = new Vec3(next.f_82479_, 0.0D, next.f_82481_);
        entity.m_20256_(next);
        entity.m_6478_(MoverType.SELF, next);
    }

    private FluidSwim() {}
}
