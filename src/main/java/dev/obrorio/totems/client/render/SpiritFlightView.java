/*
 * Keeps smoothed per-entity flight state (yaw, bank, speed, pitch and a running flap phase) for
 * ids that SpiritFlightPose.flying reports as flying. accept creates or retargets a view from a
 * vector of yaw in radians, bank and speed, while pitch only retargets an existing view. tick
 * drops views that are no longer flying, eases each value toward its target, advances the flap,
 * and plays a sound cue. The cue plays when a spiral starts or once per stroke, but only if the
 * entity and local player share spectral state. Getters interpolate previous and current values by
 * the partial tick.
 */
package dev.obrorio.totems.client.render;

import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.client.RealmClientState;
import dev.obrorio.totems.client.audio.AbilityAudioClient;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class SpiritFlightView {
    /**
     * Each value keeps a previous-tick copy so the getters can interpolate within a tick.
     */
    private float yaw, oldYaw, bank, oldBank, speed, oldSpeed, flap, oldFlap;
    private float pitch, oldPitch, targetPitch;
    private float targetYaw, targetBank, targetSpeed;
    private static final Map<Integer, SpiritFlightView> VIEWS = new HashMap<>();
    /**
     * Start tick of the last spiral that played a cue; MIN_VALUE makes the first spiral count as
     * new.
     */
    private int lastSpiralStart = Integer.MIN_VALUE;

    /**
     * A new view starts with the incoming values as current, previous and target, so it does not
     * ease in from zero.
     */
    public static void accept(int id, Vec3 value) {
        SpiritFlightView v = VIEWS.computeIfAbsent(id, ignored ->
            new SpiritFlightView((float)Math.toDegrees(value.f_82479_),
                (float)value.f_82480_, (float)value.f_82481_));
        v.targetYaw = (float)Math.toDegrees(value.f_82479_);
        v.targetBank = (float)value.f_82480_;
        v.targetSpeed = (float)value.f_82481_;
    }

    /**
     * Ignored until accept has created a view for this id.
     */
    public static void pitch(int id, float value) {
        SpiritFlightView v = VIEWS.get(id);
        if (v != null) v.targetPitch = value;
    }
    public float pitch(float partial) { return Mth.m_14179_(partial, oldPitch, pitch); }

    public static void tick() {
        VIEWS.entrySet().removeIf(e -> !SpiritFlightPose.flying(e.getKey()));
        for (Map.Entry<Integer, SpiritFlightView> entry : VIEWS.entrySet()) {
            SpiritFlightView v = entry.getValue();
            v.oldPitch = v.pitch;
            // Closes 45% of the pitch gap each tick, so a target of 10 from 0 gives 4.5 and then
            // 7.025.
            v.pitch += (v.targetPitch - v.pitch) * 0.45F;
            v.oldYaw = v.yaw; v.oldBank = v.bank; v.oldSpeed = v.speed;
            v.oldFlap = v.flap;
            // Yaw closes 60% of its wrapped gap per tick; bank and speed close 50%.
            v.yaw += Mth.m_14177_(v.targetYaw - v.yaw) * 0.60F;
            v.bank += (v.targetBank - v.bank) * 0.50F;
            v.speed += (v.targetSpeed - v.speed) * 0.50F;
            // The flap phase never resets; speed 1 adds 0.30 per tick.
            v.flap += 0.14F + v.speed * 0.16F;
            ClientState.Visual spiral = spiralVisual(entry.getKey());
            boolean spiralStarted = spiral != null && spiral.start() != v.lastSpiralStart;
            if (spiralStarted) v.lastSpiralStart = spiral.start();
            double turn = Math.PI * 2;
            // Play a cue when a spiral starts, or once per wing stroke outside a spiral.
            if (!spiralStarted && (!(Math.floor((v.oldFlap - Math.PI) / turn)
                    < Math.floor((v.flap - Math.PI) / turn))
                || spiral != null)) continue;
            Minecraft mc = Minecraft.m_91087_();
            Entity e = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(entry.getKey());
            if (e != null && mc.f_91074_ != null
                && RealmClientState.spectral(e) == RealmClientState.spectral(mc.f_91074_)) {
                AbilityAudioClient.oneShot(spiralStarted ? AbilityCue.SPIRAL_FLAP
                        : AbilityCue.SPIRIT_FLAP, e.m_20182_(),
                    0.28F + Math.min(1, v.speed) * 0.14F,
                    0.90F + Math.min(1, v.speed) * 0.14F);
            }
        }
    }

    public static SpiritFlightView get(int id) { return VIEWS.get(id); }
    public float yaw(float partial) { return Mth.m_14189_(partial, oldYaw, yaw); }
    public float bank(float partial) { return Mth.m_14179_(partial, oldBank, bank); }
    public float speed(float partial) { return Mth.m_14179_(partial, oldSpeed, speed); }
    public float flap(float partial) { return Mth.m_14179_(partial, oldFlap, flap); }
    public static void clear() { VIEWS.clear(); }
    /**
     * Progress rises from 0 to 1 over 12 ticks after the newest spiral starts and then stays at 1;
     * -1 means no spiral.
     */
    public static float spiral(int id, float partial) {
        ClientState.Visual v = spiralVisual(id);
        return v == null ? -1 : Math.min(1, (ClientState.ticks - v.start() + partial) / 12);
    }
    /**
     * When several kind 39 visuals are live, the one with the latest start is chosen.
     */
    private static ClientState.Visual spiralVisual(int id) {
        return ClientState.visuals.stream().filter(f -> f.effect().source() == id
                && f.effect().kind() == 39 && f.expiry() > ClientState.ticks)
            .max(Comparator.comparingInt(ClientState.Visual::start)).orElse(null);
    }

    private SpiritFlightView(float yaw, float bank, float speed) {
        targetYaw = this.yaw = this.oldYaw = yaw; targetBank = this.bank = this.oldBank = bank;
        targetSpeed = this.speed = this.oldSpeed = speed;
    }

    private SpiritFlightView() {}
}
