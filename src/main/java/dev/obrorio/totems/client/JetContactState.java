/*
 * Keeps, per source entity, the latest contact point of each numbered arm and eases the displayed
 * point toward it, while throttling contact sounds. accept() rebuilds a source's View from the
 * incoming packet, carrying over arms seen in the last six ticks. It records where each arm was
 * being drawn as the start of a three-tick ease that point() then follows. A second map, PLANTS,
 * remembers when and where a sound last played for each arm, so repeated packets for a resting arm
 * stay silent. remove() and clear() drop both maps together.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.client.audio.AbilityAudioClient;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.spirit.JetTraversal;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class JetContactState {
    /**
     * old holds the ease start points, points the targets, seen the tick each arm was last
     * reported, and start the tick the view was built.
     */
    private record View(Map<Integer, Vec3> old, Map<Integer, Vec3> points, Map<Integer, Integer> seen,
            int start) {}

    private static final Map<Integer, View> VIEWS = new HashMap<>();

    public static void accept(TotemNetwork.JetContacts packet) {
        View previous = VIEWS.get(packet.source());
        Map<Integer, Vec3> points = new HashMap<>();
        Map<Integer, Integer> seen = new HashMap<>();
        Map<Integer, Vec3> old = new HashMap<>();
        if (previous != null) {
            for (var entry : previous.points.entrySet()) {
                // The currently displayed point becomes the start of the next ease.
                Vec3 displayed = point(packet.source(), entry.getKey(), 0f);
                if (displayed != null) old.put(entry.getKey(), displayed);
                // Arms missing from this packet survive only if reported within six ticks. An arm
                // last seen at tick 95 is kept at tick 101 and dropped at tick 102.
                if (ClientState.ticks - previous.seen.getOrDefault(entry.getKey(), -100) <= 6) {
                    points.put(entry.getKey(), entry.getValue());
                    seen.put(entry.getKey(), previous.seen.get(entry.getKey()));
                }
            }
        }
        for (JetTraversal.Contact contact : packet.contacts()) {
            Map<Integer, Plant> plants = PLANTS.computeIfAbsent(packet.source(), ignored -> new HashMap<>());
            Plant plant = plants.get(contact.arm());
            // An arm counts as renewed when it was not seen within the last six ticks.
            boolean renewed = previous == null
                    || ClientState.ticks - previous.seen.getOrDefault(contact.arm(), -100) > 6;
            // Reads as plant == null || (4 or more ticks since the last sound && (renewed ||
            // moved)). The move test compares against 0.35 squared, so a resting arm re-reported
            // every tick plays no sound.
            if (plant == null || ClientState.ticks - plant.tick >= 4
                    && (renewed || plant.point.m_82557_(contact.point()) >= 0.35 * 0.35)) {
                plants.put(contact.arm(), new Plant(contact.point(), ClientState.ticks));
                Minecraft mc = Minecraft.m_91087_();
                Entity source = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(packet.source());
                // Contact audio only plays when the source and the local player share the same realm.
                if (source != null && mc.f_91074_ != null
                        && RealmClientState.spectral(source) == RealmClientState.spectral(mc.f_91074_)) {
                    // Strength is capped at 1 and raises both volume and pitch. Each arm index
                    // also adds a pitch step: arm 2 at strength 0.5 gives volume 0.775 and pitch
                    // 0.76 + 0.07 + 0.04 = 0.87.
                    float strength = (float) Math.min(1, source.m_20184_().m_82553_());
                    AbilityAudioClient.oneShot(AbilityCue.JET_CONTACT, contact.point(),
                            0.65f + strength * 0.25f, 0.76f + contact.arm() * 0.035f + strength * 0.08f);
                }
            }
            points.put(contact.arm(), contact.point());
            seen.put(contact.arm(), ClientState.ticks);
        }
        // Immutable snapshots, so later changes to the local maps cannot alter a stored view.
        VIEWS.put(packet.source(), new View(Map.copyOf(old), Map.copyOf(points), Map.copyOf(seen), ClientState.ticks));
    }

    /** Eases from the previously displayed point to the latest one over three ticks. */
    public static Vec3 point(int source, int arm, float partial) {
        View view = VIEWS.get(source);
        // Null when the source has no view or the arm has not been reported within six ticks, so
        // expired arms disappear from rendering.
        if (view == null || ClientState.ticks - view.seen.getOrDefault(arm, -100) > 6) return null;
        Vec3 end = view.points.get(arm);
        // The factor is (ticks + partial - start) / 3, clamped to 0..1. With start 100, tick 101
        // and partial 0.5 it is 0.5. An arm with no start point stays at its target.
        return end == null ? null
                : view.old.getOrDefault(arm, end).m_165921_(end,
                        Math.max(0f, Math.min(1f, (ClientState.ticks + partial - view.start) / 3f)));
    }

    // Last point and tick at which contact audio played, per source and arm.
    private record Plant(Vec3 point, int tick) {}

    private static final Map<Integer, Map<Integer, Plant>> PLANTS = new HashMap<>();

    public static void remove(int source) {
        VIEWS.remove(source);
        PLANTS.remove(source);
    }

    public static void clear() {
        VIEWS.clear();
        PLANTS.clear();
    }

    private JetContactState() {}
}
