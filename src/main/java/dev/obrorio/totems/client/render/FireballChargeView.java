package dev.obrorio.totems.client.render;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Placement of fireball charge orbs relative to their owner. */
public final class FireballChargeView {
    private record Sample(Vec3 offset, float time) {}
    /**
     * Weak keys let samples for discarded entities drop out without explicit removal.
     */
    private static final Map<Entity, Sample> HANDS = new WeakHashMap<>();

    private FireballChargeView() {}

    /** Smooths the hand offset over time; restarts after long gaps or large jumps. */
    public static Vec3 hand(Entity owner, Vec3 target, float time, float partial) {
        Vec3 origin = owner.m_20318_(partial);
        // Only the offset from the owner is smoothed, so the owner's own movement is followed
        // exactly.
        Vec3 offset = target.m_82546_(origin);
        Sample old = HANDS.get(owner);
        // Samples 10 or more time units apart, or offsets past the distance bound, restart from
        // the raw offset.
        if (old != null && time - old.time < 10f && old.offset.m_82557_(offset) < 16d) {
            double dt = Math.max(0f, Math.min(2f, time - old.time));
            // Blend fraction is 1-exp(-0.55·dt), with dt capped at 2. For example, dt=1 moves
            // about 42% toward the new offset.
            offset = old.offset.m_165921_(offset, 1d - Math.exp(-0.55d * dt));
        }
        HANDS.put(owner, new Sample(offset, time));
        return origin.m_82549_(offset);
    }

    /** First-person orbs scale with depth; third-person orbs use a fixed radius. */
    public static double radius(boolean firstPerson, double depth) {
        if (!firstPerson) return 0.18;
        // Depth 0.5 gives 0.0275. Depth of about 0.64 or more hits the 0.035 cap, and zero or
        // negative depth gives 0.002.
        return Math.max(0.002d, Math.min(0.035d, Math.max(0d, depth) * 0.055d));
    }

    /** Places further orbs alternately to either side of the first, slightly behind it. */
    public static Vec3 orb(Vec3 selectedHand, Vec3 look, int index, double radius) {
        if (index == 0) return selectedHand;
        Vec3 side = new Vec3(look.f_82481_, 0d, -look.f_82479_).m_82541_();
        // When looking almost straight up or down, the horizontal side vector collapses, so the x
        // axis is used instead.
        if (side.m_82556_() < 0.01d) side = new Vec3(1d, 0d, 0d);
        // Odd indices go to one side and even indices to the other, 2.2 radii out and half a
        // radius back along the look.
        return selectedHand.m_82549_(side.m_82490_((index % 2 == 1 ? 1d : -1d) * radius * 2.2d)).m_82546_(look.m_82490_(radius * 0.5d));
    }
}
