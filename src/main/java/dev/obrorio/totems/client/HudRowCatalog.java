/*
 * Defines every HUD row that can be placed on its own, each as an id with a display name, and
 * decides which rows apply to a given totem type, mode and aspect. items() is the single source of
 * ids, and the filtered items(...), relevant() and name() all derive from it. preview() draws
 * sample rows through a TotemHudRenderer.Recorder using the same ids, and ghost() builds one row
 * for a single id. Modes run from 0 to 3: 0 shows awakening requirements, 1 an activation prompt,
 * 2 an activation bar, and 3 adds the ultimate rows and a larger energy cap.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.client.render.TotemEnergyBar;
import dev.obrorio.totems.progression.GuideContent;
import dev.obrorio.totems.progression.ProgressionRecord;
import dev.obrorio.totems.progression.TotemProgress;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.Aspect;
import dev.obrorio.totems.state.SelectionPolicy;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Independently placeable HUD row definitions. */
public final class HudRowCatalog {
    /**
     * Pairs a row id, which is the lookup key everywhere, with the label shown to the player.
     */
    public record Item(String id, String name) {}

    /**
     * Builds the full catalog in display order on every call: six fixed rows, eight requirement
     * lines, one row per Action, thirteen ability and hint rows, then passives and the ultimate
     * timer, 36 entries in all. The returned list is unmodifiable.
     */
    public static List<Item> items() {
        ArrayList<Item> out = new ArrayList<>();
        for (var value : new String[][]{{"title","Totem Name"},{"energy.bar","Energy Bar"},{"energy.value","Energy Amount"},{"activation.time","Activation Timer"},{"activation.bar","Activation Bar"},{"awakening.header","Awakening Heading"}})
            out.add(new Item(value[0], value[1]));
        for (int i = 0; i < 8; i++) out.add(new Item("requirement." + i, "Requirement Line " + (i + 1)));
        // Action ids are the lower-case constant names, so MOBILITY becomes action.mobility. The
        // switch has no default, so a new Action constant needs a label here before this compiles.
        for (var action : Action.values())
            out.add(new Item("action." + action.name().toLowerCase(Locale.ROOT), switch (action) {
                case ACTIVATE -> "Activate / Deactivate";
                case PRIMARY -> "Primary Ability"; case SECONDARY -> "Secondary Ability"; case MOBILITY -> "Movement Ability";
                case SPECIAL -> "Special Ability"; case ULTIMATE -> "Ultimate Ability"; case MODE -> "Animal Selection";
            }));
        for (var value : new String[][]{{"switch","Switch Ability"},{"heat","Fire Heat"},{"charge.fire_boost","Blast Launch Boost"},{"fluid.time","Fluid Body Duration"},{"projectiles","Loaded Projectiles"},{"hint.water_wave","Water Wave Hint"},{"capture","Held Target Hint"},{"movement.0","Movement Hint 1"},{"movement.1","Movement Hint 2"},{"charge.spiral","Eagle Spiral Charges"},{"charge.pounce","Wolf Pounce Charges"},{"hint.climb","Jet Surge Climb Hint"},{"charge.surf_wave","Earth Wave Charges"}})
            out.add(new Item(value[0], value[1]));
        out.add(new Item("passive.0", "Passives"));
        out.add(new Item("ultimate.time", "Ultimate Duration"));
        return List.copyOf(out);
    }
    /**
     * Keeps catalog order and drops the rows that relevant() rejects for this combination.
     */
    public static List<Item> items(TotemType type, int mode, Aspect aspect) {
        return items().stream().filter(item -> relevant(item.id(), type, mode, aspect)).toList();
    }
    /**
     * The checks run in order: the title always passes, modes 0 and 1 return a fixed set, and any
     * other mode reaches the action and per-type checks. Ids with no case, including requirement
     * lines outside mode 0, fall through to false.
     */
    public static boolean relevant(String id, TotemType type, int mode, Aspect aspect) {
        if (id.equals("title")) return true;
        if (mode == 0) return id.equals("awakening.header") || id.startsWith("requirement.");
        if (mode == 1) return id.equals("activation.time") || id.equals("action.activate") || id.equals("energy.bar") || id.equals("energy.value");
        // Animal selection is shown only for SPIRIT and the ultimate only in mode 3. Every other
        // action row passes in these modes.
        if (id.startsWith("action.")) return id.equals("action.mode") ? type == TotemType.SPIRIT : !id.equals("action.ultimate") || mode == 3;
        return switch (id) {
            case "energy.bar", "energy.value", "passive.0" -> true;
            case "activation.time", "activation.bar" -> mode == 2;
            case "ultimate.time" -> mode == 3;
            case "heat" -> false;
            case "charge.fire_boost" -> type == TotemType.FIRE && mode == 3;
            case "fluid.time" -> type == TotemType.WATER;
            case "projectiles" -> type == TotemType.WATER || (type == TotemType.FIRE && mode == 3);
            case "hint.water_wave" -> type == TotemType.WATER && mode == 3;
            case "capture" -> type == TotemType.AIR || (type == TotemType.DEATH && mode == 3) || (type == TotemType.SPIRIT && aspect == Aspect.SQUID);
            case "movement.0", "movement.1" -> type == TotemType.AIR || (type == TotemType.SPIRIT && aspect == Aspect.EAGLE);
            case "charge.spiral" -> type == TotemType.SPIRIT && aspect == Aspect.EAGLE;
            case "charge.pounce" -> type == TotemType.SPIRIT && aspect == Aspect.WOLF;
            case "hint.climb" -> type == TotemType.SPIRIT && aspect == Aspect.SQUID && mode == 3;
            case "charge.surf_wave" -> type == TotemType.EARTH && mode == 3;
            // For example, FIRE gets the switch row only in mode 3, EARTH and AIR also get it in
            // mode 2, and SPIRIT never gets it.
            case "switch" -> type == TotemType.EARTH || type == TotemType.AIR || (type != TotemType.SPIRIT && mode == 3);
            default -> false;
        };
    }
    /**
     * Searches a freshly built catalog from the start. An id that is not in it comes back
     * unchanged, so passive.1 returns passive.1.
     */
    public static String name(String id) {
        return items().stream().filter(item -> item.id.equals(id)).map(Item::name).findFirst().orElse(id);
    }

    /**
     * Same preview, using the WOLF aspect.
     */
    public static List<HudRow> preview(TotemType type, int mode, int width, int height) {
        return preview(type, mode, Aspect.WOLF, width, height);
    }

    /** Builds sample HUD rows for the given totem, mode and aspect. */
    public static List<HudRow> preview(TotemType type, int mode, Aspect aspect, int width, int height) {
        var mc = Minecraft.m_91087_();
        var recorder = new TotemHudRenderer.Recorder();
        // Top centres a 144-pixel panel but stays between 30 and height-230. Height 480 gives
        // min(190, 250) = 190, and height 200 gives max(30, -30) = 30. Panel width is the space to
        // the right of the 12-pixel margin, clamped to 90–220: width 320 gives 220, and width 100
        // gives 90.
        int x = 12, top = Math.max(30, Math.min((height - 144) / 2 + 22, height - 230)), y = top,
            panelWidth = Math.max(90, Math.min(220, width - x - 12));
        // The title sits 22 pixels above top, in the type's accent colour.
        recorder.text("title", GuideContent.name(type).toUpperCase(Locale.ROOT), x, y - 22,
                TotemEnergyBar.accent(type), true);
        if (mode == 0) {
            recorder.text("awakening.header", "Awakening Requirements", x, y, 0xffe1ae, true);
            y += 14;
            int line = 0;
            // Requirement text is split into lines no wider than panelWidth. Each line becomes its
            // own row, numbered from requirement.0 and placed 11 pixels apart.
            for (FormattedCharSequence wrapped : mc.f_91062_.m_92923_(Component.m_237113_(GuideContent.requirements(type,
                    new ProgressionRecord(TotemProgress.goals(type)))), panelWidth)) {
                recorder.text("requirement." + line++, wrapped, x, y, 0xffffff, true);
                y += 11;
            }
            // Mode 0 stops here, with no energy, action or passive rows.
            return recorder.list();
        }
        // Sample energy is 75 of a cap of 100, or 230 in mode 3. The bar sits 8 pixels above y and
        // its text 4 below, then y advances 20.
        recorder.energy(type, x, y - 8, 75, mode == 3 ? 230 : 100);
        recorder.text("energy.value", "Energy 75 / " + (mode == 3 ? 230 : 100), x, y + 4, 0xffffff, true);
        y += 20;
        // Mode 1 shows only the activation timer and the activate key prompt, then returns.
        if (mode == 1) {
            recorder.text("activation.time", "Activation 7:30", x, y, 0xffffff, true);
            recorder.text("action.activate", "[" + key(Action.ACTIVATE) + "] Activate Totem", x, y + 14,
                    0xffffff, true);
            return recorder.list();
        }
        if (mode == 2) {
            recorder.text("activation.time", "Activation 7:30", x, y, 0xffffff, true);
            // The bar gets the sample value 450_000, the same value ghost() pairs with
            // ProgressionRecord.CAPACITY.
            recorder.activation(type, x, y + 11, 450_000);
            y += 24;
        }
        // SelectionPolicy sets the action order. The two skips match relevant(): no animal
        // selection for non-SPIRIT types and no ultimate outside mode 3.
        for (Action action : SelectionPolicy.hudActions(type, true)) {
            if (action == Action.MODE && type != TotemType.SPIRIT) continue;
            if (action == Action.ULTIMATE && mode != 3) continue;
            // SPIRIT labels come from three-name arrays indexed by aspect ordinal. FIRE's
            // secondary depends on whether the mode is 3. Other types ask ClientSetup.move with
            // index 0, and ACTIVATE reads Deactivate in these modes.
            String label = action == Action.ACTIVATE ? "Deactivate" :
                type == TotemType.SPIRIT ? switch (action) {
                    case PRIMARY -> new String[]{"Claw Strike","Talon Strike","Tentacle Lash"}[aspect.ordinal()];
                    case SECONDARY -> new String[]{"Howl","Wing Buffet","Ink Veil"}[aspect.ordinal()];
                    case MOBILITY -> new String[]{"Pack Rush","Spirit Flight","Jet Surge"}[aspect.ordinal()];
                    case SPECIAL -> new String[]{"Pack Hunt","Sky Sight","Grasp"}[aspect.ordinal()];
                    case ULTIMATE -> "Exile";
                    default -> "Animal Channel: " + TotemHudModel.animal(aspect);
                } : type == TotemType.FIRE && action == Action.SECONDARY
                    ? (mode == 3 ? "Heat Wave" : "Ignite") : ClientSetup.move(type, action, 0);
            // The row id is action.<lower-case name>, matching items(). The secondary row gets a
            // sample 3.5s suffix and grey text.
            recorder.text("action." + action.name().toLowerCase(Locale.ROOT),
                    "[" + key(action) + "] " + label + (action == Action.SECONDARY ? "  3.5s" : ""), x, y,
                    action == Action.SECONDARY ? 0xaaaaaa : 0xffffff, true);
            y += 12;
        }
        // Each hint and charge row below uses the same condition that relevant() applies to its
        // id, and each one moves y down 12 pixels.
        if (type == TotemType.WATER) {
            recorder.text("fluid.time", "Fluid Body 5.0s", x, y, 0x9eefff, true);
            y += 12;
            recorder.text("projectiles", "[Left Click] Fire | Loaded 2 / 3", x, y, 0x9eefff, true);
            y += 12;
            if (mode == 3) {
                recorder.text("hint.water_wave", "Sprint: Wave | 15 energy", x, y, 0x9eefff, true);
                y += 12;
            }
        }
        if (type == TotemType.FIRE && mode == 3) {
            recorder.text("projectiles", "[Left Click] Fire | Loaded 3 / 3 | Hold: Sequential Fire", x, y,
                    0x9eefff, true);
            y += 12;
        }
        if (type == TotemType.AIR) {
            recorder.text("capture", "[Left Click] Throw | Secondary: release", x, y, 0x9eefff, true);
            y += 12;
            recorder.text("movement.0", "WASD move | Jump/Sneak height", x, y, 0x9eefff, true);
            y += 12;
            recorder.text("movement.1", "Sprint: accelerate | Flight: land", x, y, 0x9eefff, true);
            y += 12;
        }
        if (type == TotemType.SPIRIT && aspect == Aspect.WOLF) {
            recorder.text("charge.pounce", "Sprint: Pounce | Attacks 3 / 3", x, y, 0x9eefff, true);
            y += 12;
        }
        // The same three-way condition that relevant() uses for switch, with SPIRIT excluded
        // first.
        if (type != TotemType.SPIRIT && (mode == 3 || type == TotemType.AIR
                || type == TotemType.EARTH)) {
            recorder.text("switch", "[" + ClientSetup.SWITCH_ABILITY.m_90863_().getString()
                    + "] Switch Ability", x, y, 0x9eefff, true);
            y += 12;
        }
        // Passive text is split like the requirements into passive.0, passive.1 and so on. Each
        // line is drawn 3 pixels below y, and lines are 11 pixels apart.
        int passive = 0;
        for (FormattedCharSequence wrapped : mc.f_91062_.m_92923_(Component.m_237113_("Passive: " +
                TotemHudModel.passiveLabel(type, aspect, mode == 3)), panelWidth)) {
            recorder.text("passive." + passive++, wrapped, x, y + 3, 0xffffff, true);
            y += 11;
        }
        if (type == TotemType.FIRE && mode == 3) { recorder.text("charge.fire_boost", "Sprint: Boost | 3 / 3", x, y, 0xffa34d, true); y += 12; }
        if (type == TotemType.EARTH && mode == 3) { recorder.text("charge.surf_wave", "Sprint: Wave | 3 / 3 | 15 energy", x, y, 0x9eefff, true); y += 12; }
        if ((type == TotemType.DEATH && mode == 3) || (type == TotemType.SPIRIT && aspect == Aspect.SQUID)) { recorder.text("capture", "[Left Click] Throw | Release", x, y, 0x9eefff, true); y += 12; }
        if (type == TotemType.SPIRIT && aspect == Aspect.EAGLE) {
            for (String id : List.of("movement.0","movement.1","charge.spiral")) {
                recorder.text(id, switch(id){case "movement.0"->"W speed | A/D steer | S brake";case "movement.1"->"Jump/Sneak height | Sprint spiral";default->"Spirals 3 / 3 | 20 energy";}, x, y, 0x9eefff, true);
                y += 12;
            }
        }
        if (type == TotemType.SPIRIT && aspect == Aspect.SQUID && mode == 3) { recorder.text("hint.climb", "WASD Move | Jump: Terrain Climb", x, y, 0x9eefff, true); y += 12; }
        // The ultimate timer goes 8 pixels below the last row. It is the final row, so y is not
        // advanced.
        if (mode == 3) recorder.text("ultimate.time", "ULTIMATE 8.0s", x, y + 8, 0xffdd77, true);
        return recorder.list();
    }
    /**
     * Builds one row for an id at the left margin. energy.bar and activation.bar get fixed bar
     * geometry with no text. Any other id gets a text row one pixel wider than its text, placed at
     * half the height but never above 35, so height 400 puts it at 200 and height 50 at 35. The
     * text defaults to the catalog name.
     */
    public static HudRow ghost(String id, TotemType type, int width, int height) {
        var mc = Minecraft.m_91087_();
        String text = switch (id) {
            case "capture" -> "[Left Click] Throw | Release";
            case "movement.0" -> "WASD move | Jump/Sneak height"; case "movement.1" -> "Sprint: accelerate";
            case "charge.spiral" -> "Spirals 3 / 3 | 20 energy"; case "hint.climb" -> "WASD Move | Jump: Terrain Climb";
            case "charge.surf_wave" -> "Sprint: Wave | 3 / 3 | 15 energy";
            default -> name(id);
        };
        if (id.equals("energy.bar")) return new HudRow(id, null, 12, 40, 108, 10, 0, 1, type, 75, 100);
        if (id.equals("activation.bar")) return new HudRow(id, null, 12, 60, 100, 2, 0x65bfff, 2, type, 450_000, ProgressionRecord.CAPACITY);
        return new HudRow(id, text, 12, Math.max(35, height / 2), mc.f_91062_.m_92895_(text) + 1, 10, 0xffd3cc, 0, null, 0, 0);
    }
    /**
     * Keys are looked up by action ordinal, so ClientSetup.KEYS must follow Action order. An empty
     * slot shows "?".
     */
    private static String key(Action action) {
        KeyMapping key = ClientSetup.KEYS[action.ordinal()]; return key == null ? "?" : key.m_90863_().getString();
    }
    private HudRowCatalog() {}
}
