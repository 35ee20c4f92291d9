/*
 * Smooths a point that follows an entity. For each entity it remembers the last offset and time in
 * a weak map, so entries go away with the entity, and each call eases the offset toward a new
 * target.
 */
package dev.obrorio.totems.client.render;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class WaterOrbView {
    private record Sample(Vec3 offset, float time) {}

    private static final Map<Entity, Sample> ANCHORS = new WeakHashMap<>();

    // Eases the offset from the entity toward the target; a gap of 10 ticks or more snaps it directly.
    public static Vec3 hand(Entity entity, Vec3 target, float time) {
        Sample old = ANCHORS.get(entity);
        Vec3 pos = entity.m_20318_(Minecraft.m_91087_().m_91296_());
        Vec3 next = target.m_82546_(pos);
        // Only a sample newer than 10 ticks is eased from; otherwise the raw offset is used at
        // once.
        if (old != null && time - old.time < 10.0F) {
            // dt is clamped to 0..2, so the blend 1 - exp(-0.55*dt) stays between 0 and about
            // 0.67; at dt = 1 it is about 0.42.
            double dt = Math.max(0.0F, Math.min(2.0F, time - old.time));
            next = old.offset.m_165921_(next, 1.0D - Math.exp(-0.55D * dt));
        }
        ANCHORS.put(entity, new Sample(next, time));
        // The stored value is the offset rather than the world point, so the result moves with the
        // entity and only the offset lags.
        return pos.m_82549_(next);
    }

    private WaterOrbView() {}
}
