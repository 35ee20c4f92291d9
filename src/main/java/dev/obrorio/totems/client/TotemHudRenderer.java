/*
 * Builds the totem HUD as a list of positioned HudRow records and draws them. render returns early
 * in several client states, then asks current for rows and draws each one whose id the stored
 * HudLayout does not mark hidden. current reads the shared ClientState.state snapshot plus
 * progression and per-effect client state, stacking rows downward from a start y computed from the
 * screen height. It stops early when only the awakening requirements or only the activation prompt
 * apply. Recorder collects the rows, folds wrapped passive lines into one row and rejects repeated
 * ids, since layout settings are looked up by row id.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.client.render.AirVisuals;
import dev.obrorio.totems.client.render.SpiritAttachmentLayer;
import dev.obrorio.totems.client.render.SpiritFlightPose;
import dev.obrorio.totems.client.render.TotemEnergyBar;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.progression.GuideContent;
import dev.obrorio.totems.progression.ProgressionRecord;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.Aspect;
import dev.obrorio.totems.state.SelectionPolicy;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class TotemHudRenderer {
    /**
     * Collects rows in the order they are emitted. Every text row gets height 10 and a width of
     * the font call's result plus one.
     */
    static final class Recorder {
        /**
         * Insertion order matters: list() reinserts the merged passive row at the index of the
         * first passive line.
         */
        final List<HudRow> list = new ArrayList<>();

        void text(String id, String text, int x, int y, int color, boolean shadow) {
            list.add(new HudRow(id, text, x, y, Minecraft.m_91087_().f_91062_.m_92895_(text) + 1, 10, color, 0, null, 0, 0));
        }

        void text(String id, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
            list.add(new HudRow(id, text, x, y, Minecraft.m_91087_().f_91062_.m_92724_(text) + 1, 10, color, 0, null, 0, 0));
        }

        /**
         * Offsets the bar 4 left and 2 up from the given point. FIRE bars are widened by
         * TotemEnergyBar.reserveWidth for the current mastery, on top of 112 rather than the usual
         * 108.
         */
        void energy(TotemType type, int x, int y, double energy, double max) {
            list.add(new HudRow("energy.bar", null, x - 4, y - 2, type == TotemType.FIRE ? 112 + TotemEnergyBar.reserveWidth(ClientState.state.mastered()) : 108, 10, 0, 1, type, energy, max));
        }

        /**
         * A 100 by 2 strip tinted with the type's accent colour, holding the remaining time
         * against ProgressionRecord.CAPACITY as its maximum.
         */
        void activation(TotemType type, int x, int y, double remaining) {
            list.add(new HudRow("activation.bar", null, x, y, 100, 2, TotemEnergyBar.accent(type), 2, type, remaining, ProgressionRecord.CAPACITY));
        }

        List<HudRow> list() {
            // Wrapped passive lines are merged into a single multi-line row
            List<HudRow> passives = list.stream().filter(r -> r.id().startsWith("passive.")).toList();
            if (!passives.isEmpty()) {
                HudRow first = passives.get(0);
                List<FormattedCharSequence> lines = passives.stream().map(r -> (FormattedCharSequence) r.text()).toList();
                // The merged row takes the slot of the first passive line, so the rows that came
                // before and after it keep their order.
                int at = list.indexOf(first);
                list.removeAll(passives);
                // The height matches the 11-pixel line spacing used in current: three lines give
                // 11 * 3 - 1 = 32. The width is the widest line, or 1 when none has a width.
                list.add(at, new HudRow("passive.0", lines, first.x(), first.y(), passives.stream().mapToInt(HudRow::width).max().orElse(1), 11 * lines.size() - 1, first.color(), 0, null, 0, 0));
            }
            // Each row id must be unique, because HudLayout entries and the hidden flag are keyed
            // by id; a repeat throws IllegalStateException instead of returning rows.
            HashSet<String> ids = new HashSet<>();
            for (HudRow row : list) {
                if (!ids.add(row.id())) throw new IllegalStateException("Duplicate HUD row " + row.id());
            }
            // Returns an unmodifiable snapshot, so callers cannot change the recorder's list.
            return List.copyOf(list);
        }
    }

    public static void render(GuiGraphics g, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn when f_91074_ is null, when no totem type is selected (negative index),
        // when f_92062_ is set, or while a TotemHudEditor is the f_91080_ screen.
        if (mc.f_91074_ == null || ClientState.state.type() < 0 || mc.f_91066_.f_92062_ || mc.f_91080_ instanceof TotemHudEditor) return;
        HudLayout layout = HudLayoutStore.get();
        for (HudRow row : current(width, height)) {
            // Position and draw details come from the layout entry for the row's id, so each row
            // can be moved or hidden on its own.
            if (!layout.get(row.id()).hidden()) row.draw(g, layout, width, height);
        }
    }

    /**
     * Rows are rebuilt on every call from the current client state, and nothing is cached between
     * calls. ClientState.state.type() must be a valid TotemType index here, which render checks
     * beforehand.
     */
    public static List<HudRow> current(int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        var s = ClientState.state;
        var rows = new Recorder();
        // Counters that give each wrapped line its own id, such as requirement.0 and
        // requirement.1.
        int requirementLine = 0, passiveLine = 0;
        TotemType type = TotemType.values()[s.type()];

        int x = 12;
        // Centers the block vertically but keeps it at least 230 above the bottom and at least 30
        // from the top. Height 480 gives min(190, 250) = 190, while height 240 gives min(70, 10) =
        // 10, which is raised to 30.
        int y = Math.max(30, Math.min((height - 144) / 2 + 22, height - 230));
        // The title sits 22 above the first row. Any type not listed falls back to the yellow
        // colour.
        rows.text("title", type.name() + " TOTEM", x, y - 22,
                type == TotemType.DEATH ? 0xBDA2E3
                : type == TotemType.FIRE ? 0xFF953D
                : type == TotemType.WATER ? 0x65BFFF
                : type == TotemType.EARTH ? 0x8BFF57 : 0xFFDC66, true);

        ProgressionRecord progress = ProgressionClientState.get(type);
        TotemHudModel.Visibility visibility = TotemHudModel.visibility(progress.awakened(), s.active(), progress.mastered());
        // Wrap width is the screen width minus both margins, clamped to 90..220: width 854 gives
        // 220, and width 100 gives 90.
        int wrap = Math.max(90, Math.min(220, width - x - 12));
        // Before awakening, only the title and the wrapped requirement text are shown, and no
        // energy or action rows.
        if (visibility.requirements()) {
            rows.text("awakening.header", "Awakening Requirements", x, y, 0xFFE1AE, true);
            y += 14;
            for (FormattedCharSequence line : mc.f_91062_.m_92923_(Component.m_237113_(GuideContent.requirements(type, progress)), wrap)) {
                rows.text("requirement." + requirementLine++, line, x, y, 0xFFFFFF, true);
                y += 11;
            }
            return rows.list();
        }
        // The bar is placed 8 above the energy text, which sits at y + 4. The two rows together
        // take 20 pixels.
        rows.energy(type, x, y - 8, s.energy(), s.maximumEnergy());
        rows.text("energy.value", s.energyFree() ? "Energy Costs Disabled" : "Energy " + (int) s.energy() + " / " + s.maximumEnergy(), x, y + 4, 0xFFFFFF, true);
        y += 20;
        // In prompt mode, the energy rows, an optional activation time and the activate key are
        // the only rows.
        if (visibility.prompt()) {
            if (visibility.reserve()) {
                rows.text("activation.time", "Activation " + GuideContent.time(progress.remainingMs()), x, y, 0xFFFFFF, true);
                y += 14;
            }
            rows.text("action.activate", "[" + ClientSetup.KEYS[Action.ACTIVATE.ordinal()].m_90863_().getString() + "] Activate Totem", x, y, 0xFFFFFF, true);
            return rows.list();
        }
        if (visibility.reserve()) {
            rows.text("activation.time", "Activation " + GuideContent.time(progress.remainingMs()), x, y, 0xFFFFFF, true);
            y += 11;
            // The activation strip sits 11 below its time text and takes 13 more pixels before the
            // action list.
            rows.activation(type, x, y, progress.remainingMs());
            y += 13;
        }

        for (Action a : SelectionPolicy.hudActions(type, s.active())) {
            // By precedence this reads (non-SPIRIT and MODE) or (ULTIMATE while unmastered, unless
            // SPIRIT with expel true). MODE is therefore listed only for SPIRIT, and an unmastered
            // ULTIMATE appears only in the SPIRIT expel case.
            if (type != TotemType.SPIRIT && a == Action.MODE || a == Action.ULTIMATE && !s.mastered() && (type != TotemType.SPIRIT || !RealmClientState.expel(mc.f_91074_))) continue;
            String label = a == Action.ACTIVATE ? (s.active() ? "Deactivate" : "Activate Totem") : ClientSetup.move(type, a, s.aspect());
            // In the SPIRIT expel case the ultimate ignores its cooldown and shows readiness by
            // energy instead: Ready at 100 or more, or when energy costs are off.
            boolean escape = type == TotemType.SPIRIT && a == Action.ULTIMATE && RealmClientState.expel(mc.f_91074_);
            int cd = escape ? 0 : s.cooldowns()[a.ordinal()];
            // Cooldowns count in twentieths of a second: a cooldown of 50 shows as "  2.5s".
            String suffix = escape ? (s.energy() >= 100 || s.energyFree() ? "  Ready" : "  (100 energy required)") :
                    a == Action.ULTIMATE && !s.mastered() ? "  (Mastery locked)" :
                    cd > 0 ? String.format("  %.1fs", cd / 20f) : "";
            // Row ids come from the lowercased action name, for example action.ultimate. Rows
            // still cooling down are greyed.
            rows.text("action." + a.name().toLowerCase(Locale.ROOT), "[" + ClientSetup.KEYS[a.ordinal()].m_90863_().getString() + "] " + label + suffix, x, y, cd > 0 ? 0xAAAAAA : 0xFFFFFF, true);
            y += 12;
        }
        // Looks for the first element view with kind 108 owned by this client's id. Its target,
        // floored at 0, and its age, divided by 20, fill the charge text.
        if (s.active() && s.type() == 3 && s.mastered()) {
            var launch = ElementClientState.views().stream()
                    .filter(v -> v.state().owner() == mc.f_91074_.m_19879_() && v.state().kind() == 108)
                    .findFirst();
            if (launch.isPresent()) {
                rows.text("charge.fire_boost", "Sprint: Boost | " + Math.max(0, launch.get().state().target()) + " / 3 | 10 energy"
                        + (launch.get().state().age() > 0 ? String.format(" | +1 %.1fs", launch.get().state().age() / 20f) : ""), x, y, 0xFFA34D, true);
                y += 12;
            }
        }
        if (s.active() && s.type() == 4) {
            var fluid = ElementClientState.views().stream()
                    .filter(v -> v.state().owner() == mc.f_91074_.m_19879_() && v.state().kind() == 203 && v.state().scale() > 0)
                    .findFirst();
            if (fluid.isPresent()) {
                ElementClientState.View f = fluid.get();
                // Time left is the view's scale minus the ticks elapsed since its start, floored
                // at 0: scale 100 started 40 ticks ago leaves 60, shown as "Fluid Body 3.0s".
                float left = Math.max(0, f.state().scale() - (ClientState.ticks - f.start()));
                rows.text("fluid.time", String.format("Fluid Body %.1fs", left / 20), x, y, 0x9EEFFF, true);
                y += 12;
            }
        }
        if (s.active() && (s.type() == 4 || s.type() == 3 && s.mastered())) {
            // Type index 3 looks for held kind 111 and type index 4 for kind 206. The loaded count
            // is the integer part of the view's f_82479_ direction component, and 0 when no view
            // is found.
            int heldKind = s.type() == 3 ? 111 : 206;
            var balls = ElementClientState.views().stream()
                    .filter(v -> v.state().owner() == mc.f_91074_.m_19879_() && v.state().kind() == heldKind)
                    .findFirst();
            int loaded = balls.map(v -> (int) v.state().direction().f_82479_).orElse(0);
            if (loaded > 0) {
                rows.text("projectiles", "[Left Click] Fire | Loaded " + loaded + (s.mastered() ? " / 3 | Hold: Sequential Fire" : " / 1"), x, y, 0x9EEFFF, true);
                y += 12;
            }
            if (s.type() == 4 && s.mastered() && ElementClientState.active(mc.f_91074_.m_19879_(), 202)) {
                rows.text("hint.water_wave", "Sprint: Wave | 15 energy", x, y, 0x9EEFFF, true);
                y += 12;
            }
        }
        // The capture and switch ids are shared by several type branches, and each branch tests a
        // different type index, so one call emits at most one of each.
        if (s.active() && s.type() == 2 && AirVisuals.grasping(mc.f_91074_.m_19879_())) {
            rows.text("capture", "[Left Click] Throw | Secondary: release", x, y, 0x9EEFFF, true);
            y += 12;
        }
        if (s.active() && s.type() == 2 && AirVisuals.flying(mc.f_91074_.m_19879_())) {
            rows.text("movement.0", "WASD move | Jump/Sneak height", x, y, 0x9EEFFF, true);
            y += 12;
            rows.text("movement.1", "Sprint: accelerate | Flight: land", x, y, 0x9EEFFF, true);
            y += 12;
        }
        if (s.active() && s.type() == 1 && SpiritAttachmentLayer.grasping(mc.f_91074_.m_19879_())) {
            rows.text("capture", s.mastered() ? "[Left Click] Release | Squeezing target" : "[Left Click] Throw captured entity", x, y, 0x9EEFFF, true);
            y += 12;
        }
        if (s.active() && s.type() == 1 && SpiritFlightPose.flying(mc.f_91074_.m_19879_())) {
            rows.text("movement.0", "W speed | A/D steer | S brake", x, y, 0x9EEFFF, true);
            y += 12;
            rows.text("movement.1", "Jump/Sneak height | Sprint spiral", x, y, 0x9EEFFF, true);
            y += 12;
            ClientState.Visual boost = ClientState.visuals.stream()
                    .filter(v -> v.effect().kind() == 41 && v.effect().source() == mc.f_91074_.m_19879_())
                    .findFirst().orElse(null);
            // The spiral cooldown is the boost visual's f_82479_ component minus the ticks since
            // its start, floored at 0. With no kind 41 visual it is 0.
            int cooldown = boost == null ? 0 : (int) Math.max(0, boost.effect().direction().f_82479_ - (ClientState.ticks - boost.start()));
            // When ready, a mastered SPIRIT progression shows the f_82480_ count out of 3, or 3
            // when no boost visual exists. An unmastered one shows a plain ready text.
            rows.text("charge.spiral", cooldown > 0 ? String.format("Spiral %.1fs | 20 energy", cooldown / 20f) : (ProgressionClientState.get(TotemType.SPIRIT).mastered() ? "Spirals " + (boost == null ? 3 : (int) boost.effect().direction().f_82480_) + " / 3 | 20 energy" : "Spiral ready | 20 energy"), x, y, cooldown > 0 ? 0xAAAAAA : 0x9EEFFF, true);
            y += 12;
        }
        // Shown only while an unexpired kind 10 visual from this id has an f_82479_ of exactly
        // 2.0. This does not require the totem to be active.
        if (s.type() == 1 && ClientState.visuals.stream().anyMatch(v -> v.effect().source() == mc.f_91074_.m_19879_() && v.effect().kind() == 10 && v.effect().direction().f_82479_ == 2.0 && v.expiry() > ClientState.ticks)) {
            ClientState.Visual leap = ClientState.visuals.stream()
                    .filter(v -> v.effect().source() == mc.f_91074_.m_19879_() && v.effect().kind() == 84)
                    .findFirst().orElse(null);
            // The kind 84 visual's f_82479_ minus elapsed ticks: 60 with 20 elapsed gives 40,
            // shown as "Sprint Attack 2.0s".
            int cd = leap == null ? 0 : (int) Math.max(0, leap.effect().direction().f_82479_ - (ClientState.ticks - leap.start()));
            String hint = cd > 0 ? String.format("Sprint Attack %.1fs", cd / 20f)
                    : "Sprint: Pounce | Attacks " + (s.mastered() ? MasteryClientState.rush(mc.f_91074_.m_19879_()) + " / 3" : "1 / 1");
            rows.text("charge.pounce", hint, x, y, cd > 0 ? 0xAAAAAA : 0x9EEFFF, true);
            y += 12;
        }
        if (s.type() == 1 && s.mastered() && ClientState.visuals.stream()
                .anyMatch(v -> v.effect().source() == mc.f_91074_.m_19879_() && v.effect().kind() == 12 && v.effect().direction().f_82479_ == 2.0 && v.expiry() > ClientState.ticks)) {
            rows.text("hint.climb", "WASD Move | Jump: Terrain Climb", x, y, 0x9EEFFF, true);
            y += 12;
        }
        if (s.active() && s.mastered() && (s.type() == 3 || s.type() == 4)) {
            rows.text("switch", "[" + ClientSetup.SWITCH_ABILITY.m_90863_().getString() + "] Switch Ability: " + (s.type() == 3 ? "Flame Torrent / Fireball" : "Water Blast / Ice Shards"), x, y, 0x9EEFFF, true);
            y += 12;
        }
        if (s.active() && s.type() == 2) {
            rows.text("switch", "[" + ClientSetup.SWITCH_ABILITY.m_90863_().getString() + "] Switch Ability: Air Blast / Suffocation", x, y, 0x9EEFFF, true);
            y += 12;
        }
        if (s.active() && s.type() == 0 && s.mastered() && ClientState.visuals.stream().anyMatch(v ->
                v.effect().kind() == 1 && v.effect().source() == mc.f_91074_.m_19879_() && v.expiry() > ClientState.ticks)) {
            // With no wave entry for this id, the row shows 3 remaining and no cooldown. Otherwise
            // the cooldown is the stored value minus the ticks since the entry's start.
            var wave = ClientState.waves.get(mc.f_91074_.m_19879_());
            int remaining = wave == null ? 3 : wave.value().remaining();
            int cooldown = wave == null ? 0 : Math.max(0, wave.value().cooldown() - (ClientState.ticks - wave.start()));
            rows.text("charge.surf_wave", cooldown > 0 ? String.format("Sprint Wave %.1fs", cooldown / 20f) : "Sprint: Wave | " + remaining + " / 3 | 15 energy", x, y, cooldown > 0 ? 0xAAAAAA : 0x9EEFFF, true);
            y += 12;
        }
        if (s.active() && s.type() == 5 && s.mastered()) {
            rows.text("switch", "[" + ClientSetup.SWITCH_ABILITY.m_90863_().getString() + "] Switch Ability: Blast / Telekinesis", x, y, 0xBDA2E3, true);
            y += 12;
            // The throw hint appears under the switch row only while DeathClientState reports
            // effect 2 active for this id.
            if (DeathClientState.active(mc.f_91074_.m_19879_(), 2)) {
                rows.text("capture", "[Left Click] Throw | Primary: release", x, y, 0xBDA2E3, true);
                y += 12;
            }
        }
        if (s.active() && s.type() == 0) { rows.text("switch", "[" + ClientSetup.SWITCH_ABILITY.m_90863_().getString() + "] Switch Ability: Boulder / Pebbles", x, y, 0x9EEFFF, true); y += 12; }
        if (s.active()) {
            // Passive text wraps at the same width as the requirements. The lines sit 3 below the
            // running y, and list() merges them into one passive.0 row.
            for (FormattedCharSequence line : mc.f_91062_.m_92923_(Component.m_237113_("Passive: " + TotemHudModel.passiveLabel(type, Aspect.values()[s.passive()], s.mastered())), wrap)) {
                rows.text("passive." + passiveLine++, line, x, y + 3, 0xFFFFFF, true);
                y += 11;
            }
            var cyclone = CycloneClientState.get(mc.f_91074_.m_19879_());
            // A cyclone at stage 0 takes precedence over the numeric countdown. This row is placed
            // 8 below the passive block and does not advance y, so it is the last row.
            if (cyclone != null && cyclone.state().stage() == 0) rows.text("ultimate.time", "ULTIMATE Rising", x, y + 8, 0xFFDD77, true);
            else if (s.ultimate() > 0) rows.text("ultimate.time", "ULTIMATE " + String.format("%.1fs", s.ultimate() / 20f), x, y + 8, 0xFFDD77, true);
        }
        return rows.list();
    }
    private TotemHudRenderer() {}
}
