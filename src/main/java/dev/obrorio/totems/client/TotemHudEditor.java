/*
 * Runs an editor screen where the player moves, resizes, hides, recolors and mutes rows of the
 * totem HUD on a working copy of the saved layout. Each change either goes through edit(), or
 * through a drag or text-field session that keeps a "before" snapshot and records it in the
 * history when the session ends. sync() then rebuilds the row list and refreshes every panel
 * widget from the draft. Rows are selected by clicking in the list or on the canvas, by
 * modifier-clicking, or by dragging a marquee. Only Save writes the draft back to the store.
 */
package dev.obrorio.totems.client;

import com.mojang.logging.LogUtils;

import dev.obrorio.totems.client.audio.AbilityMutes;
import dev.obrorio.totems.progression.GuideContent;
import dev.obrorio.totems.state.Aspect;
import dev.obrorio.totems.state.TotemType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class TotemHudEditor extends Screen {
    /**
     * Ids of every selected row, in the order they were added; `selected` is the primary row whose
     * values fill the X/Y/Size fields.
     */
    private final Set<String> selection = new LinkedHashSet<>();
    /**
     * Box of each selected row as it was when a drag or nudge began, so that every move is
     * measured from these origins and the offset is not added again on each event.
     */
    private final Map<String, HudLayout.Box> dragBoxes = new LinkedHashMap<>();
    /**
     * The marquee's start point is fixed at the press; its end point follows the pointer.
     */
    private boolean marquee; private double marqueeX, marqueeY, marqueeEndX, marqueeEndY;
    /**
     * gestureBefore holds the snapshot taken at drag start and is recorded on release; fieldBefore
     * is taken at the first valid field edit, so a whole typing session becomes one undo step.
     */
    private final HudHistory history = new HudHistory(); private HudLayout gestureBefore, fieldBefore; private Aspect aspect = Aspect.WOLF; private Button undo, redo, controls;
    /**
     * All edits apply to this copy; the stored layout changes only in save().
     */
    private final HudLayout draft = HudLayoutStore.get().copy();
    private final List<HudRowCatalog.Item> catalog = new ArrayList<>(HudRowCatalog.items());
    private String selected = "title", error = "";
    /**
     * type is a TotemType ordinal, mode indexes the four state() labels and scroll is the first
     * visible list index; updating stops applyFields while sync() writes the fields, and valid
     * decides whether Save is enabled.
     */
    private int type, mode = 2, scroll; private boolean updating, valid = true, resizing, openingColors;
    private double dragX, dragY, dragScale; private HudLayout.Box dragBox; private String dragging;
    private EditBox xField, yField, scaleField; private Button save, hidden, colorButton, mute, resetSound;
    private final List<AbstractWidget> panel = new ArrayList<>();

    public TotemHudEditor() {
        // Starts on the current state's totem type, with a negative type raised to 0.
        super(Component.m_237113_("Totem HUD Editor")); type = Math.max(0, ClientState.state.type());
        List<TotemType> allowed = HudUnlocks.types();
        // If that type isn't unlocked, the first unlocked one is used instead.
        if (!allowed.isEmpty() && !allowed.contains(TotemType.values()[type])) type = allowed.get(0).ordinal();
        mode = HudUnlocks.mode(TotemType.values()[type]);
        // The live aspect is used only for the worn type, clamped to the three aspects 0..2.
        if (ClientState.state.type() == type) aspect = Aspect.values()[Math.max(0, Math.min(2, ClientState.state.aspect()))];
        selection.add(selected); error = HudLayoutStore.warning();
    }
    @Override public boolean m_7043_() { return false; }
    @Override public void m_86600_() {
        TotemType worn = HudUnlocks.wornType();
        // With no totem worn there is nothing to edit, so the screen closes.
        if (worn == null) { m_7379_(); return; }
        // Switching to another worn totem first commits any pending field edit to the history,
        // then resets the selection to the title row.
        if (type != worn.ordinal()) { finishFields(); type = worn.ordinal(); mode = HudUnlocks.mode(worn); selected = "title"; selection.clear(); selection.add(selected); sync(); }
        int detected = HudUnlocks.mode(TotemType.values()[type]);
        // For a type that isn't worn, the chosen aspect is kept, so only the mode can change it.
        Aspect detectedAspect = ClientState.state.type() == type ? Aspect.values()[Math.max(0, Math.min(2, ClientState.state.aspect()))] : aspect;
        if (mode != detected || aspect != detectedAspect) { finishFields(); mode = detected; aspect = detectedAspect; sync(); }
    }
    /**
     * The side panel is the rightmost 184 pixels of the screen.
     */
    private int px() { return f_96543_ - 184; } private int listTop() { return HudEditing.editorPanel(f_96544_).listTop(); }
    private int listBottom() { return HudEditing.editorPanel(f_96544_).listBottom(); }
    /**
     * List rows are 14 pixels tall; for example, a list area of 100 pixels shows 7 rows. There is
     * always at least one row, which keeps the scroll limit sensible on very small screens.
     */
    private int visibleRows() { return Math.max(1, (listBottom() - listTop()) / 14); }

    @Override protected void m_7856_() {
        // The panel list is cleared because this runs again whenever the widgets are rebuilt.
        panel.clear(); undo = m_142416_(Button.m_253074_(Component.m_237113_("Undo"), btn -> undo()).m_252987_(f_96543_ - 234, 7, 50, 18).m_253136_());
        redo = m_142416_(Button.m_253074_(Component.m_237113_("Redo"), btn -> redo()).m_252987_(f_96543_ - 178, 7, 50, 18).m_253136_());
        controls = m_142416_(Button.m_253074_(Component.m_237113_("Hide Controls"), btn -> edit(() -> draft.hideControls(!draft.hideControls()))).m_252987_(f_96543_ - 118, 7, 108, 18).m_253136_());
        xField = field(px() + 8, f_96544_ - 91, 48, "X"); yField = field(px() + 64, f_96544_ - 91, 48, "Y");
        scaleField = field(px() + 120, f_96544_ - 91, 48, "Scale percent");
        colorButton = addPanel(Button.m_253074_(Component.m_237113_("Colors..."), button -> {
            finishFields(); TotemType editing = TotemType.values()[type];
            // The energy bar takes no colors, so it is left out of the rows being recolored.
            Set<String> targets = selection.stream().filter(id -> !id.equals("energy.bar")).collect(Collectors.toUnmodifiableSet());
            // The picker opens on a row it changes: the selected one unless it is the excluded bar.
            String seed = targets.contains(selected) || targets.isEmpty() ? selected : targets.iterator().next();
            // The label names the row when one target remains, otherwise it gives the count.
            String label = targets.size() == 1 ? HudRowCatalog.name(seed) : targets.size() + " selected rows";
            // Keeps the sound preview alive while the color screen replaces this one.
            openingColors = true;
            // The picker is seeded with the stored picker state of the seed row and of the
            // all-rows entry "*". Its apply and reset callbacks both run inside edit(), so each
            // one is a single undo step.
            f_96541_.m_91152_(new HudColorScreen(this, editing, draft.rowPicker(editing, seed, draft.rowColor(editing, seed, row(seed).color())), draft.rowPicker(editing, "*", draft.rowColor(editing, "*", row().color())), draft.pickerAllRows(editing), label, (all, picker) -> edit(() -> {
                int color = new HudColorSelection(picker).color();
                // Applying to all rows sets one color everywhere and stores the picker state under
                // "*"; otherwise only the captured targets change.
                if (all) { draft.setAllRowColors(editing, color); draft.setRowPicker(editing, "*", picker); }
                else for (String id : targets) { draft.setRowColor(editing, id, color); draft.setRowPicker(editing, id, picker); }
                draft.pickerAllRows(editing, all);
            }), all -> edit(() -> { if (all) draft.resetAllRowColors(editing); else for (String id : targets) draft.resetRowColor(editing, id); })));
        }).m_252987_(px() + 8, 74, 160, 18).m_253136_());
        // HudEditing.shouldHide picks one value for the whole selection, so a mixed selection ends
        // up uniformly hidden or shown.
        hidden = addPanel(Button.m_253074_(Component.m_237119_(), btn -> edit(() -> { boolean hide = HudEditing.shouldHide(draft, selection); for (String id : selection) draft.hidden(id, hide); })).m_252987_(px() + 8, f_96544_ - 66, 160, 18).m_253136_());
        // The mute toggle acts on the abilities derived from the selection, not on row ids.
        mute = addPanel(Button.m_253074_(Component.m_237119_(), btn -> edit(() -> AbilityMutes.toggle(draft, TotemType.values()[type], selectedAbilities()))).m_252987_(px() + 8, HudEditing.editorPanel(f_96544_).soundY(), 90, 18).m_253136_());
        resetSound = addPanel(Button.m_253074_(Component.m_237113_("Reset Sound"), btn -> edit(() -> { for (String ability : selectedAbilities()) draft.muted(TotemType.values()[type], ability, false); })).m_252987_(px() + 102, HudEditing.editorPanel(f_96544_).soundY(), 66, 18).m_253136_());
        resetSound.m_257544_(Tooltip.m_257550_(Component.m_237113_("Restore sound for the selected abilities.")));
        // The four 74-pixel buttons with 6-pixel gaps span 314 pixels and are centered, with a
        // left margin of at least 3; for a width of 400, start is 43.
        int start = Math.max(3, (f_96543_ - 314) / 2); save = m_142416_(Button.m_253074_(Component.m_237113_("Save"), btn -> save()).m_252987_(start, f_96544_ - 25, 74, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), btn -> m_7379_()).m_252987_(start + 80, f_96544_ - 25, 74, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Reset Row"), btn -> edit(() -> { for (String id : selection) draft.reset(id); })).m_252987_(start + 160, f_96544_ - 25, 74, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Reset All"), btn -> edit(draft::clear)).m_252987_(start + 240, f_96544_ - 25, 74, 20).m_253136_());
        sync();
    }
    /**
     * Panel widgets are tracked separately from the top-bar and bottom buttons.
     */
    private <T extends AbstractWidget> T addPanel(T widget) { panel.add(widget); widget.f_93624_ = true; return m_142416_(widget); }
    private EditBox field(int x, int y, int w, String label) {
        // Input is limited to 12 characters, and every change calls applyFields.
        EditBox f = new EditBox(f_96547_, x, y, w, 18, Component.m_237113_(label)); f.m_94199_(12); f.m_94151_(v -> applyFields()); return addPanel(f);
    }
    /**
     * state() expects mode to be in 0..3, matching the four labels.
     */
    private String totem() { return GuideContent.name(TotemType.values()[type]); } private String state() { return new String[] {"Not Awakened", "Awakened", "Active", "Mastered"}[mode]; }
    public List<HudRow> preview() {
        // Types that are not unlocked show no rows.
        if (!HudUnlocks.types().contains(TotemType.values()[type])) return List.of();
        // The worn totem is previewed with its live HUD rows.
        if (ClientState.state.type() == type) return TotemHudRenderer.current(f_96543_, f_96544_);
        // Other totems show catalog rows built for the current mode and aspect.
        List<HudRow> rows = HudRowCatalog.preview(TotemType.values()[type], mode, aspect, f_96543_, f_96544_);
        // Mastered totems drop the activation timer from the awakened preview.
        return mode == 1 && HudUnlocks.mastered(TotemType.values()[type]) ? rows.stream().filter(r -> !r.id().equals("activation.time")).toList() : rows;
    }
    private HudRow row() { return row(selected); }
    /**
     * A row missing from the preview gets a ghost row, so the primary selection always has a box
     * to draw and edit.
     */
    private HudRow row(String id) { return preview().stream().filter(r -> r.id().equals(id)).findFirst().orElseGet(() -> HudRowCatalog.ghost(id, TotemType.values()[type], f_96543_, f_96544_)); }
    private void refreshCatalog() {
        // Builds the list from the catalog items, then adds any previewed rows it lacks; a set of
        // ids keeps each id to one entry.
        catalog.clear(); Set<String> previewIds = preview().stream().map(HudRow::id).collect(Collectors.toSet());
        // Required rows are listed only when the preview actually shows them.
        catalog.addAll(HudRowCatalog.items(TotemType.values()[type], mode, aspect).stream().filter(i -> !HudLayout.required(i.id()) || previewIds.contains(i.id())).toList());
        HashSet<String> ids = new HashSet<>(); for (HudRowCatalog.Item item : catalog) ids.add(item.id());
        for (HudRow r : preview()) if (ids.add(r.id())) catalog.add(new HudRowCatalog.Item(r.id(), HudRowCatalog.name(r.id())));
        // The selection keeps only ids that are still listed; if the primary row has gone,
        // selection resets to the title.
        selection.retainAll(ids); if (!ids.contains(selected)) { selected = "title"; selection.clear(); selection.add(selected); }
        // Clamps scroll so the last page stays full; with 20 items and 7 visible rows the limit is
        // 13.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, catalog.size() - visibleRows())));
    }
    /**
     * Commits a pending field-editing session as one history entry; it does nothing when no field
     * edit is pending.
     */
    private void finishFields() { if (fieldBefore != null) { history.record(fieldBefore, draft); fieldBefore = null; if (undo != null) undo.f_93623_ = history.canUndo(); if (redo != null) redo.f_93623_ = history.canRedo(); } }
    /**
     * A pending field edit is committed first, so it and this change undo as separate steps.
     */
    private void edit(Runnable change) { finishFields(); HudLayout before = draft.copy(); change.run(); history.record(before, draft); sync(); }
    /**
     * The error text is cleared only when there was something to undo.
     */
    private void undo() { finishFields(); if (history.undo(draft)) { error = ""; sync(); } }
    private void redo() { finishFields(); if (history.redo(draft)) { error = ""; sync(); } }
    /**
     * Sound mutes are previewed from the draft. Widget updates are skipped until the fields exist.
     * The updating flag keeps the field text written here from re-entering applyFields; a scale of
     * 1.0 is shown as "100".
     */
    private void sync() { refreshCatalog(); AbilityMutes.preview(draft); if (xField == null) return; updating = true; HudLayout.Box box = row().box(draft, f_96543_, f_96544_); xField.m_94144_(String.format(Locale.ROOT, "%.1f", box.x())); yField.m_94144_(String.format(Locale.ROOT, "%.1f", box.y())); scaleField.m_94144_(String.format(Locale.ROOT, "%.0f", draft.get(selected).scale() * 100.0));
        colorButton.f_93623_ = selection.stream().anyMatch(id -> !id.equals("energy.bar"));
        // The mute label reads "Mute Sound" when none is muted, "Mixed: Unmute" when some are and
        // "Unmute Sound" when all are. The hide button is disabled when every selected row is
        // required.
        Set<String> abilities = selectedAbilities(); mute.f_93623_ = !abilities.isEmpty(); resetSound.f_93623_ = !abilities.isEmpty(); boolean anyMuted = abilities.stream().anyMatch(id -> draft.muted(TotemType.values()[type], id)); boolean allMuted = !abilities.isEmpty() && abilities.stream().allMatch(id -> draft.muted(TotemType.values()[type], id)); mute.m_93666_(Component.m_237113_(abilities.isEmpty() ? "Select an Ability" : anyMuted ? (allMuted ? "Unmute Sound" : "Mixed: Unmute") : "Mute Sound")); mute.m_257544_(Tooltip.m_257550_(Component.m_237113_(abilities.isEmpty() ? "Select an ability box to change its sound." : String.join(", ", abilities).replace('_', ' ') + ". Save to keep changes; Cancel to restore saved sounds."))); hidden.f_93623_ = selection.stream().anyMatch(id -> !HudLayout.required(id)); boolean anyHidden = selection.stream().anyMatch(id -> draft.get(id).hidden()); boolean allHidden = !selection.isEmpty() && selection.stream().allMatch(id -> draft.get(id).hidden()); hidden.m_93666_(Component.m_237113_(selection.isEmpty() ? "Select HUD Elements" : !hidden.f_93623_ ? "Required: Always Visible" : (anyHidden ? (allHidden ? "Hidden: Click to Show" : "Mixed: Click to Show") : "Visible: Click to Hide")));
        if (undo != null) undo.f_93623_ = history.canUndo(); if (redo != null) redo.f_93623_ = history.canRedo(); if (controls != null) controls.m_93666_(Component.m_237113_(draft.hideControls() ? "Show Controls" : "Hide Controls"));
        // The fields now match the draft, so they count as valid and Save is enabled again.
        updating = false; valid = true; if (save != null) save.f_93623_ = true; }
    /**
     * X and Y are typed in pixels and stored as fractions of the screen size; for example, x 100
     * on a 400-wide screen is stored as 0.25. Size is a percent divided by 100 and must lie in
     * 0.5..3.0. Checking the sum with isFinite catches NaN or infinity in any of the three values.
     */
    private void applyFields() { if (updating || xField == null || yField == null || scaleField == null) return; try { double x = Double.parseDouble(xField.m_94155_()), y = Double.parseDouble(yField.m_94155_()), s = Double.parseDouble(scaleField.m_94155_()) / 100.0; if (!Double.isFinite(x + y + s) || x < 0 || y < 0 || s < 0.5 || s > 3.0) throw new NumberFormatException(); if (fieldBefore == null) fieldBefore = draft.copy(); draft.put(selected, x / f_96543_, y / f_96544_, s, draft.get(selected).hidden()); valid = true; error = ""; } catch (NumberFormatException e) { valid = false; error = "Use X/Y >= 0 and size 50 to 300%."; } if (save != null) save.f_93623_ = valid; }
    /**
     * Pending field edits are committed first. Save does nothing when the fields are invalid or no
     * type is unlocked; on a write error the screen stays open with the message.
     */
    private void save() { finishFields(); if (!valid || HudUnlocks.types().isEmpty()) return; try { HudLayoutStore.save(draft); m_7379_(); } catch (IOException e) { error = "Could not save HUD layout. Try again."; LogUtils.getLogger().error(error, e); } }
    /**
     * Closing drops the sound preview and leaves no screen open.
     */
    @Override public void m_7379_() { AbilityMutes.preview(null); f_96541_.m_91152_(null); }
    /**
     * The preview survives only the hand-off to the color screen; the flag is reset so that the
     * next removal clears it.
     */
    @Override public void m_7861_() { if (!openingColors) AbilityMutes.preview(null); openingColors = false; }
    private Set<String> selectedAbilities() {
        LinkedHashSet<String> abilities = new LinkedHashSet<>(); TotemType editingType = TotemType.values()[type]; List<HudRow> rows = preview();
        // A row either names a fixed ability, or points to an action row whose current text is
        // mapped to an ability; rows with neither add nothing, and the set removes duplicates.
        for (String id : selection) { String fixed = AbilityMutes.fixedAbility(editingType, id); if (fixed != null) { abilities.add(fixed); continue; } String action = AbilityMutes.row(editingType, id); if (action == null) continue; HudRow target = rows.stream().filter(r -> r.id().equals(action)).findFirst().orElse(null); if (target != null && target.text() instanceof String text) { String ability = AbilityMutes.ability(editingType, text); if (ability != null) abilities.add(ability); } }
        return abilities;
    }
    /**
     * Draws a 1-pixel border just outside the box; the box is at least 2×2, so tiny rows stay
     * visible.
     */
    private void outline(GuiGraphics g, HudLayout.Box box, int color) { int x = (int) box.x(), y = (int) box.y(), w = Math.max(2, (int) Math.ceil(box.width())), h = Math.max(2, (int) Math.ceil(box.height())); g.m_280509_(x - 1, y - 1, x + w + 1, y, color); g.m_280509_(x - 1, y + h, x + w + 1, y + h + 1, color); g.m_280509_(x - 1, y - 1, x, y + h + 1, color); g.m_280509_(x + w, y - 1, x + w + 1, y + h + 1, color); }
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        g.m_280509_(0, 0, f_96543_, f_96544_, 0x44000000); List<HudRow> rows = preview();
        // Hidden rows are still drawn, in gray, with a dark fill for rows whose kind isn't 0 and a
        // dim outline, so they can still be picked.
        for (HudRow r : rows) if (draft.get(r.id()).hidden()) {
            new HudRow(r.id(), r.text(), r.x(), r.y(), r.width(), r.height(), 0xFF7C8795, r.kind(), r.type(), r.value(), r.maximum()).draw(g, draft, f_96543_, f_96544_, false);
            HudLayout.Box hb = r.box(draft, f_96543_, f_96544_); if (r.kind() != 0) g.m_280509_((int) hb.x(), (int) hb.y(), (int) Math.ceil(hb.x() + hb.width()), (int) Math.ceil(hb.y() + hb.height()), 0x990D1520); outline(g, hb, 0xFF536274);
        } else r.draw(g, draft, f_96543_, f_96544_);
        // A selected row that isn't in the preview is drawn as its ghost with a "Preview only"
        // tag, which is kept at y 27 or lower so it stays below the top bar.
        HudRow selectedRow = row(); if (rows.stream().noneMatch(r -> r.id().equals(selected))) {
            selectedRow.draw(g, draft, f_96543_, f_96544_); HudLayout.Box previewBox = selectedRow.box(draft, f_96543_, f_96544_);
            g.m_280056_(f_96547_, "Preview only", (int) previewBox.x(), Math.max(27, (int) previewBox.y() - 11), 0xFFC37D, true);
        }
        HudLayout.Box box = selectedRow.box(draft, f_96543_, f_96544_);
        for (HudRow r : rows) if (selection.contains(r.id())) outline(g, r.box(draft, f_96543_, f_96544_), 0xFFFFC857);
        // The ghost row isn't in rows, so it is outlined here on its own.
        if (selection.contains(selected)) outline(g, box, 0xFFFFC857);
        // The 6×6 resize handle at the bottom-right corner appears only for a single selection,
        // matching the ±6 hit test in the click handler.
        if (selection.size() == 1) g.m_280509_((int) (box.x() + box.width()) - 3, (int) (box.y() + box.height()) - 3, (int) (box.x() + box.width()) + 3, (int) (box.y() + box.height()) + 3, 0xFFFFC857);
        // Marquee selection rectangle, drawn in blue.
        if (marquee) { int lx = (int) Math.min(marqueeX, marqueeEndX), ly = (int) Math.min(marqueeY, marqueeEndY), rx = (int) Math.max(marqueeX, marqueeEndX), ry = (int) Math.max(marqueeY, marqueeEndY); g.m_280509_(lx, ly, rx, ry, 0x4465BFFF); outline(g, new HudLayout.Box(lx, ly, rx - lx, ry - ly, 1), 0xFF65BFFF); }
        g.m_280509_(px(), 25, f_96543_ - 8, f_96544_ - 32, 0xE018202A); g.m_280056_(f_96547_, f_96547_.m_92834_(totem(), 160), px() + 8, 35, 0xFFFFFF, false); g.m_280056_(f_96547_, "State: " + state(), px() + 8, 56, 0xD5DFEF, false);
        int end = Math.min(catalog.size(), scroll + visibleRows());
        // Selected list entries get a highlight, and hidden ones get an "[H]" prefix and gray
        // text.
        for (int i = scroll; i < end; i++) { HudRowCatalog.Item item = catalog.get(i); int y = listTop() + (i - scroll) * 14; if (selection.contains(item.id())) g.m_280509_(px() + 5, y - 1, f_96543_ - 12, y + 12, 0xFF3C5067); String name = (draft.get(item.id()).hidden() ? "[H] " : "") + item.name(); g.m_280056_(f_96547_, f_96547_.m_92834_(name, 156), px() + 8, y + 1, draft.get(item.id()).hidden() ? 0x929AA6 : 0xFFFFFF, false); }
        g.m_280056_(f_96547_, "X", px() + 8, f_96544_ - 103, 0xD5DFEF, false); g.m_280056_(f_96547_, "Y", px() + 64, f_96544_ - 103, 0xD5DFEF, false); g.m_280056_(f_96547_, "Size %", px() + 120, f_96544_ - 103, 0xD5DFEF, false); g.m_280056_(f_96547_, f_96547_.m_92834_(HudRowCatalog.name(selected), 160), px() + 8, f_96544_ - 42, 0xFFD477, false); if (!error.isEmpty()) g.m_280056_(f_96547_, f_96547_.m_92834_(error, f_96543_ - 16), 8, f_96544_ - 37, 0xFF8888, true);
        // The color swatch is drawn after the widgets so that it sits on the Colors button, with
        // its alpha forced opaque.
        super.m_88315_(g, mx, my, partial); g.m_280509_(px() + 148, 78, px() + 163, 88, 0xFF000000 | draft.rowColor(TotemType.values()[type], selected, row().color()));
    }
    /**
     * Clicks in the list select one entry; for example, with a list top of 100, a click at y 130
     * and scroll 2, index 4 is chosen. Widgets come next, then clicks on the rest of the panel are
     * swallowed, and only the primary button reaches the canvas.
     */
    @Override public boolean m_6375_(double x, double y, int button) { finishFields(); if (x >= px() && x <= f_96543_ - 8 && y >= listTop() && y < listBottom()) { int index = scroll + (int) ((y - listTop()) / 14.0); if (index < catalog.size()) { selected = catalog.get(index).id(); selection.clear(); selection.add(selected); sync(); m_7522_(null); } return true; } if (super.m_6375_(x, y, button)) return true; if (x >= px() && y >= 25 && y < f_96544_ - 32) return true; if (button != 0) return false; HudLayout.Box selectedBox = row().box(draft, f_96543_, f_96544_);
        // The handle is tested before row hits, so grabbing the corner resizes instead of moving.
        if (selection.size() == 1 && Math.abs(x - selectedBox.x() - selectedBox.width()) <= 6 && Math.abs(y - selectedBox.y() - selectedBox.height()) <= 6) { beginDrag(x, y, true); return true; }
        // The list is reversed so the row drawn last is checked first. A second pass with
        // HudEditing.hit runs only when no box contains the point.
        ArrayList<HudRow> rows = editableRows(); Collections.reverse(rows); HudRow hit = null; for (HudRow r : rows) { if (r.box(draft, f_96543_, f_96544_).contains(x, y)) { hit = r; break; } } if (hit == null) for (HudRow r : rows) if (HudEditing.hit(r.box(draft, f_96543_, f_96544_), x, y)) { hit = r; break; }
        // Clicking a row outside the selection without the modifier replaces the selection;
        // clicking a selected row keeps the group so it can be dragged together.
        if (hit != null) { selected = hit.id(); if (!selection.contains(selected) && !m_96638_()) selection.clear(); selection.add(selected); sync(); beginDrag(x, y, false); return true; }
        // A press on empty canvas clears the selection and starts a marquee.
        selection.clear(); sync(); marquee = true; marqueeEndX = marqueeX = x; marqueeEndY = marqueeY = y; m_7522_(null); return true;
    }
    /**
     * The ghost primary row is added when selected, so it can be dragged like a real row.
     */
    private ArrayList<HudRow> editableRows() { ArrayList<HudRow> rows = new ArrayList<>(preview()); if (rows.stream().noneMatch(r -> r.id().equals(selected)) && selection.contains(selected)) rows.add(row()); return rows; }
    /**
     * Takes the undo snapshot and the start position, box and scale of the primary row, plus the
     * original box of every selected row.
     */
    private void beginDrag(double x, double y, boolean resize) { finishFields(); gestureBefore = draft.copy(); dragging = selected; resizing = resize; dragX = x; dragY = y; dragBox = row().box(draft, f_96543_, f_96544_); dragScale = draft.get(selected).scale(); dragBoxes.clear(); for (HudRow r : editableRows()) if (selection.contains(r.id())) dragBoxes.put(r.id(), r.box(draft, f_96543_, f_96544_)); m_7522_(null); }
    /**
     * HudEditing.delta gives one offset shared by all boxes. Each row keeps its scale and hidden
     * flag and is placed at its origin plus that offset.
     */
    private void moveGroup(double dx, double dy) { double[] d = HudEditing.delta(dragBoxes.values(), dx, dy, f_96543_, f_96544_); for (Map.Entry<String, HudLayout.Box> e : dragBoxes.entrySet()) { HudLayout.Box origin = e.getValue(); draft.put(e.getKey(), (origin.x() + d[0]) / f_96543_, (origin.y() + d[1]) / f_96544_, draft.get(e.getKey()).scale(), draft.get(e.getKey()).hidden()); } }
    @Override public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        // Each drag event rebuilds the marquee selection from scratch, and the first row inside
        // becomes the primary one.
        if (marquee) { marqueeEndX = x; marqueeEndY = y; selection.clear(); for (HudRow r : preview()) if (HudEditing.intersects(r.box(draft, f_96543_, f_96544_), marqueeX, marqueeY, x, y)) selection.add(r.id()); if (!selection.isEmpty()) selected = selection.iterator().next(); sync(); return true; }
        // Resize scale is the pointer's distance from the box's top-left corner divided by the
        // row's width or height. The axis that moved more wins, and the result is clamped to
        // 0.5..3; for example, box x 100, width 50 and pointer x 200 give 2.0.
        if (dragging == null) return super.m_7979_(x, y, button, dx, dy); if (resizing) { HudRow r = row(); double sx = (x - dragBox.x()) / r.width(), sy = (y - dragBox.y()) / r.height(); double scale = Math.max(.5, Math.min(3.0, Math.abs(x - dragX) >= Math.abs(y - dragY) ? sx : sy)); draft.put(dragging, dragBox.x() / f_96543_, dragBox.y() / f_96544_, scale, draft.get(dragging).hidden()); } else moveGroup(x - dragX, y - dragY); sync(); return true;
    }
    /**
     * Releasing the button records the whole drag as one undo step; it reports the event handled
     * if a drag or marquee was active.
     */
    @Override public boolean m_6348_(double x, double y, int button) { boolean handled = dragging != null || marquee; if (gestureBefore != null) { history.record(gestureBefore, draft); gestureBefore = null; sync(); } dragging = null; marquee = false; return super.m_6348_(x, y, button) || handled; }
    /**
     * Over the list, each wheel notch scrolls one row. Elsewhere it changes only the primary row's
     * scale by 0.05 per notch, with each notch its own undo step.
     */
    @Override public boolean m_6050_(double x, double y, double delta) { if (x >= px() && y >= listTop() && y <= listBottom()) { scroll = Math.max(0, Math.min(Math.max(0, catalog.size() - visibleRows()), scroll - (int) Math.signum(delta))); return true; } HudLayout.Box b = row().box(draft, f_96543_, f_96544_); edit(() -> draft.put(selected, b.x() / f_96543_, b.y() / f_96544_, draft.get(selected).scale() + Math.signum(delta) * .05, draft.get(selected).hidden())); return true; }
    /**
     * With a modifier, Z undoes, or redoes when a second modifier is also held, and Y redoes.
     * Enter in a field commits the session. Other keys go to a focused field. Arrows nudge the
     * selection by 1 pixel, or 10 with the modifier, with one undo step per press.
     */
    @Override public boolean m_7933_(int key, int scan, int mods) { if (m_96637_() && key == GLFW.GLFW_KEY_Z) { if (m_96638_()) redo(); else undo(); return true; } if (m_96637_() && key == GLFW.GLFW_KEY_Y) { redo(); return true; } if (key == GLFW.GLFW_KEY_ENTER && m_7222_() instanceof EditBox) { finishFields(); if (valid) sync(); return true; } if (m_7222_() instanceof EditBox) return super.m_7933_(key, scan, mods); if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) { int step = m_96638_() ? 10 : 1; dragBoxes.clear(); for (HudRow r : editableRows()) if (selection.contains(r.id())) dragBoxes.put(r.id(), r.box(draft, f_96543_, f_96544_)); edit(() -> moveGroup(key == GLFW.GLFW_KEY_LEFT ? -step : key == GLFW.GLFW_KEY_RIGHT ? step : 0, key == GLFW.GLFW_KEY_UP ? -step : key == GLFW.GLFW_KEY_DOWN ? step : 0)); return true; } return super.m_7933_(key, scan, mods); }
}
