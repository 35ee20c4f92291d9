/*
 * Keeps the client's copy of ability state from the server and turns it into timed visuals, armor
 * animations, wave views and root locks. accept, wave, root and effect take incoming packets.
 * effect switches on the effect kind to add, refresh or remove entries in the shared visuals list,
 * usually matching on source id, kind and the direction vector's x or y component. Every timing
 * test compares against the static ticks counter. tick() uses it to age armors and root controls
 * and then to pin frozen entities in place.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.client.render.SpiritFlightView;
import dev.obrorio.totems.network.TotemNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class ClientState {
    public static TotemNetwork.State state = new TotemNetwork.State(-1, false, 0, 0F, new int[7], 0, 0, false);
    public static final List<Visual> visuals = new ArrayList<>();
    /**
     * Shared clock: every timeline, expiry, wave start and receipt tick in these classes is
     * compared against this value.
     */
    public static int ticks;

    public record WaveView(TotemNetwork.WaveState value, int start) {}

    /**
     * One wave per source id; a newer wave replaces the older one and restarts its start tick.
     */
    public static final Map<Integer, WaveView> waves = new HashMap<>();

    public static void wave(TotemNetwork.WaveState value) {
        waves.put(value.source(), new WaveView(value, ticks));
    }

    public record Visual(TotemNetwork.Effect effect, EffectTimeline timeline) {
        /**
         * Builds a fresh timeline from start to start plus the effect's duration, so start 100
         * with duration 40 expires at 140.
         */
        public Visual(TotemNetwork.Effect effect, int start) {
            this(effect, new EffectTimeline(start, start + effect.duration()));
        }

        public int start() {
            return timeline.birth();
        }

        public int expiry() {
            return timeline.expiry();
        }
    }

    /**
     * Armor animations keyed by source id: created on kind 3, retired on kind 0, and dropped by
     * tick() once finished.
     */
    public static final Map<Integer, ArmorAnimation> armors = new HashMap<>();

    public record RootView(Vec3 anchor, float yaw, float pitch, float head, float body) {}

    public static final Map<Integer, RootView> rootViews = new HashMap<>();

    private record Control(TotemNetwork.RootControl value, int expiry) {}

    /**
     * Active root locks keyed by packed source and victim ids, each with the last tick it still
     * applies; tick() rebuilds rootViews from these.
     */
    private static final Map<Long, Control> controls = new HashMap<>();

    public static void root(TotemNetwork.RootControl value) {
        // Source id in the high 32 bits, victim id in the low 32 bits.
        long key = (long) value.source() << 32 | value.victim() & 0xFFFFFFFFL;
        // A frozen control lasts until ticks plus its duration; an unfrozen one cancels that
        // source-victim lock at once.
        if (value.frozen()) controls.put(key, new Control(value, ticks + value.duration()));
        else controls.remove(key);
    }

    public static void accept(TotemNetwork.State value) {
        state = value;
    }

    /**
     * Kinds 41, 42, 46, 84, 20 and any kind without its own branch fall through to the generic
     * replace-and-add at the end; every other branch returns.
     */
    public static void effect(TotemNetwork.Effect value) {
        if (value.kind() == 68) {
            // Kind 68 is a removal order: it drops this source's visuals whose kind equals the
            // direction's x, so x 43 removes kind 43.
            visuals.removeIf(visual -> visual.effect().source() == value.source() && visual.effect().kind() == (int) value.direction().f_82479_);
            return;
        }
        // Kinds 60 to 64 keep one visual per source and kind, and kind 60 also per direction x; a
        // repeat refreshes the old timeline rather than restarting it.
        if (value.kind() >= 60 && value.kind() <= 64) {
            Visual old = visuals.stream()
                    .filter(visual -> visual.effect().source() == value.source() && visual.effect().kind() == value.kind()
                            && (value.kind() != 60 || visual.effect().direction().f_82479_ == value.direction().f_82479_))
                    .findFirst().orElse(null);
            if (old != null) {
                visuals.remove(old);
            }
            visuals.add(new Visual(value, old == null
                    ? new EffectTimeline(ticks, ticks + value.duration())
                    : old.timeline().refresh(ticks, value.duration())));
            return;
        }
        // Kinds 53 and 82 only spawn particles and are not stored in visuals.
        if (value.kind() == 53) {
            InkBurstParticles.spawn(value);
            return;
        }
        if (value.kind() == 82) {
            AirLandingParticles.burst(value.origin());
            return;
        }
        // Kinds 81, 36, 35 and 48 are end signals that only remove kinds 80, 31, 10 to 12 and 43
        // respectively for this source.
        if (value.kind() == 81) {
            visuals.removeIf(visual -> visual.effect().source() == value.source() && visual.effect().kind() == 80);
            return;
        }
        // Kind 0 ends the source's jet contact, visuals, armor and root locks, but leaves its kind
        // 80 visuals in place.
        if (value.kind() == 0) {
            JetContactState.remove(value.source());
            visuals.removeIf(visual -> visual.effect().source() == value.source() && visual.effect().kind() != 80);
            ArmorAnimation armor = armors.get(value.source());
            if (armor != null) armor.retire(ticks);
            controls.values().removeIf(control -> control.value.source() == value.source());
            return;
        }
        if (value.kind() == 36) {
            visuals.removeIf(visual -> visual.effect().source() == value.source() && visual.effect().kind() == 31);
            return;
        }
        if (value.kind() == 35) {
            visuals.removeIf(visual -> visual.effect().source() == value.source()
                    && visual.effect().kind() >= 10 && visual.effect().kind() <= 12);
            return;
        }
        if (value.kind() == 48) {
            visuals.removeIf(visual -> visual.effect().source() == value.source()
                    && visual.effect().kind() == 43);
            return;
        }
        if (value.kind() == 34) {
            JetContactState.remove(value.source());
            // Because && binds tighter than ||, the direction x of 2 test applies only to kinds 10
            // to 12; kinds 38, 39 and 46 go whatever their direction.
            visuals.removeIf(visual -> visual.effect().source() == value.source()
                    && (visual.effect().kind() == 38 || visual.effect().kind() == 39
                    || visual.effect().kind() == 46
                    || visual.effect().kind() >= 10 && visual.effect().kind() <= 12
                    && visual.effect().direction().f_82479_ == 2D));
            return;
        }
        if (value.kind() >= 10 && value.kind() <= 12) {
            Visual previous = null;
            for (var v : visuals) if (v.effect().source() == value.source() && v.effect().kind() == value.kind() && v.effect().direction().f_82479_ == value.direction().f_82479_) { previous = v; break; }
            if (previous != null) visuals.remove(previous);
            // Only direction x values 2, 4 and 5 refresh the previous timeline; any other mode
            // restarts from ticks even when a match existed.
            boolean continuous = value.direction().f_82479_ == 2D || value.direction().f_82479_ == 4D
                    || value.direction().f_82479_ == 5D;
            visuals.add(new Visual(value, previous == null || !continuous
                    ? new EffectTimeline(ticks, ticks + value.duration())
                    : previous.timeline().refresh(ticks, value.duration())));
            return;
        }
        if (value.kind() == 80) {
            Visual old = visuals.stream()
                    .filter(visual -> visual.effect().source() == value.source() && visual.effect().kind() == 80).findFirst().orElse(null);
            if (old != null) {
                visuals.remove(old);
                // A repeat kind 80 with direction y above zero keeps the original effect and only
                // refreshes its timeline; otherwise the old one is dropped and the new effect
                // starts fresh.
                if (value.direction().f_82480_ > 0) {
                    visuals.add(new Visual(old.effect(), old.timeline().refresh(ticks, value.duration())));
                    return;
                }
            }
            visuals.add(new Visual(value, ticks));
            return;
        }
        if (value.kind() == 31) {
            Visual old = visuals.stream()
                    .filter(visual -> visual.effect().source() == value.source() && visual.effect().kind() == 31
                            && visual.effect().direction().f_82479_ == value.direction().f_82479_)
                    .findFirst().orElse(null);
            if (old != null) visuals.remove(old);
            visuals.add(new Visual(value, old == null
                    ? new EffectTimeline(ticks, ticks + value.duration())
                    : old.timeline().refresh(ticks, value.duration())));
            return;
        }
        if (value.kind() == 3) {
            // Kind 3 feeds the direction's x into the source's armor animation, creating it on
            // first use; no visual is added.
            armors.computeIfAbsent(value.source(), id -> new ArmorAnimation(ticks))
                    .accept(ticks, (float) value.direction().f_82479_);
            return;
        }
        if (value.kind() == 4) {
            Visual previous = null;
            for (var visual : visuals) if (visual.effect().kind() == 4 && visual.effect().source() == value.source() && visual.effect().direction().f_82479_ == value.direction().f_82479_) { previous = visual; break; }
            if (previous != null) visuals.remove(previous);
            visuals.add(new Visual(value, previous == null
                    ? new EffectTimeline(ticks, ticks + value.duration())
                    : previous.timeline().refresh(ticks, value.duration())));
            return;
        }
        if (value.kind() == 46) {
            // The direction's x is converted from radians to degrees for the flight view; then
            // control falls through, and the generic path replaces the kind 46 visual.
            SpiritFlightView.pitch(value.source(), (float) Math.toDegrees(value.direction().f_82479_));
        }
        if (value.kind() == 43) {
            Visual old = visuals.stream()
                    .filter(visual -> visual.effect().kind() == 43 && visual.effect().source() == value.source())
                    .findFirst().orElse(null);
            if (old != null) visuals.remove(old);
            visuals.add(new Visual(value, old == null
                    ? new EffectTimeline(ticks, ticks + value.duration())
                    : old.timeline().refresh(ticks, value.duration())));
            return;
        }
        // For kinds 42, 41, 84 and 46 these removals clear every visual of that kind from the
        // source, so only the new one survives whatever its origin.
        if (value.kind() == 42 || value.kind() == 46) visuals.removeIf(v -> v.effect().kind() == value.kind() && v.effect().source() == value.source());
        if (value.kind() == 41 || value.kind() == 84) visuals.removeIf(v -> v.effect().kind() == value.kind() && v.effect().source() == value.source());
        if (value.kind() == 38) {
            SpiritFlightView.accept(value.source(), value.direction());
            visuals.removeIf(visual -> visual.effect().kind() == 38 && visual.effect().source() == value.source());
            visuals.add(new Visual(value, ticks));
            return;
        }
        // Kind 20 holds one visual per source, so a new one drops both the pack hunt (x 0) and sky
        // sight (x 1) variants.
        if (value.kind() == 20) visuals.removeIf(v -> v.effect().kind() == 20 && v.effect().source() == value.source());
        // Other kinds only replace a same-kind visual from this source whose origin is within
        // m_82557_ .01 of the new one, so copies at separate spots coexist.
        if (value.kind() != 20) visuals.removeIf(v -> v.effect().kind() == value.kind() && v.effect().source() == value.source() && v.effect().origin().m_82557_(value.origin()) < .01D);
        visuals.add(new Visual(value, ticks));
    }

    /**
     * True while the entity has an unexpired kind 20 visual with direction x 0; expired entries
     * are skipped here, not removed.
     */
    public static boolean packHunt(int entity) {
        return visuals.stream().anyMatch(v -> v.effect().kind() == 20 && v.effect().source() == entity
                && v.effect().direction().f_82479_ == 0D && v.expiry() > ticks);
    }

    public static boolean skySight(int entity) {
        return visuals.stream().anyMatch(v -> v.effect().kind() == 20 && v.effect().source() == entity
                && v.effect().direction().f_82479_ == 1D && v.expiry() > ticks);
    }

    public static void tick() {
        SpiritFlightView.tick();
        var mc = Minecraft.m_91087_();
        // With no level loaded the per-entity maps are emptied, but visuals and state stay until
        // clear().
        if (mc.f_91073_ == null) {
            waves.clear();
            armors.clear();
            rootViews.clear();
            controls.clear();
            return;
        }
        armors.entrySet().removeIf(entry -> {
            entry.getValue().tick(ticks);
            return entry.getValue().finished(ticks);
        });
        // A control with expiry 140 still applies when ticks is 140 and is dropped once ticks
        // reaches 141.
        controls.values().removeIf(control -> control.expiry < ticks);
        rootViews.clear();
        for (var control : controls.values()) {
            var value = control.value;
            // If two sources root the same victim, putIfAbsent keeps whichever control the HashMap
            // yields first.
            rootViews.putIfAbsent(value.victim(), new RootView(
                    value.anchor(), value.yaw(), value.pitch(), value.head(), value.body()));
        }
        for (var entry : rootViews.entrySet()) {
            Entity entity = mc.f_91073_.m_6815_(entry.getKey());
            if (!(entity instanceof LivingEntity living)) continue;
            var view = entry.getValue();
            // Motion is zeroed and each rotation goes into both its current and previous field, so
            // partial-tick interpolation cannot drift the frozen pose.
            living.m_20256_(Vec3.f_82478_);
            living.m_146922_(view.yaw);
            living.m_146926_(view.pitch);
            living.f_19859_ = view.yaw;
            living.f_19860_ = view.pitch;
            living.f_20885_ = view.head;
            living.f_20886_ = view.head;
            living.f_20883_ = view.body;
            living.f_20884_ = view.body;
            // Only the local player is moved back to the anchor; other victims just have motion
            // and rotation pinned.
            if (living == mc.f_91074_) living.m_6034_(view.anchor.f_82479_, view.anchor.f_82480_, view.anchor.f_82481_);
        }
    }

    /**
     * Full reset of the other client holders and of every map, list and the default state here.
     */
    public static void clear() {
        DeathClientState.clear();
        NightmareClient.clear();
        DeathAllyClient.clear();
        ElementClientState.clear();
        JetContactState.clear();
        MasteryClientState.clear();
        ProgressionClientState.clear();
        CycloneClientState.clear();
        RealmClientState.clear();
        SpiritFlightView.clear();
        state = new TotemNetwork.State(-1, false, 0, 0F, new int[7], 0, 0, false);
        visuals.clear();
        waves.clear();
        armors.clear();
        rootViews.clear();
        controls.clear();
    }
}
