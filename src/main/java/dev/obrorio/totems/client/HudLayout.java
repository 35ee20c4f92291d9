/*
 * Holds a player's HUD customization and turns it into screen boxes and colors. Row placements are
 * keyed by row id: x and y are fractions of the screen, scale runs 0.5 to 3, and requirement rows
 * can never be hidden. Colors are kept per totem type and resolved in order: the row's own color,
 * then the "*" wildcard, then the type's text color. Picker states and mutes are also kept per
 * type. copy, restore and same deep-copy or compare every field, and toJson/fromJson round-trip
 * them, with fromJson skipping bad entries one by one.
 */
package dev.obrorio.totems.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.obrorio.totems.client.audio.AbilityMutes;
import dev.obrorio.totems.state.TotemType;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class HudLayout {
    private final Map<TotemType, Set<String>> mutedRows = new EnumMap<>(TotemType.class);
    /**
     * True only for the five fixed action ids; null gives false.
     */
    public static boolean soundRow(String id) {
        return id != null && Set.of("action.primary", "action.secondary", "action.mobility", "action.special", "action.ultimate").contains(id);
    }
    public boolean muted(TotemType type, String id) { return mutedRows.getOrDefault(type, Set.of()).contains(id); }
    /**
     * A null type or an id that AbilityMutes.valid rejects is ignored. Unmuting drops a set once
     * it is empty, so same() does not see an empty entry as a difference.
     */
    public void muted(TotemType type, String id, boolean muted) {
        if (type == null || !AbilityMutes.valid(type, id)) return;
        if (muted) mutedRows.computeIfAbsent(type, t -> new LinkedHashSet<>()).add(id);
        else { var rows = mutedRows.get(type); if (rows != null) { rows.remove(id); if (rows.isEmpty()) mutedRows.remove(type); } }
    }

    /**
     * Each set is copied, so later mute edits on either layout do not reach the other.
     */
    private void copyMutes(HudLayout source) {
        mutedRows.clear();
        source.mutedRows.forEach((type, ids) -> mutedRows.put(type, new LinkedHashSet<>(ids)));
    }
    /**
     * When positioned is false, x and y are not used and fit places the row at the caller's
     * default coordinates.
     */
    public record Placement(double x, double y, double scale, boolean hidden, boolean positioned) {}
    public record Box(double x, double y, double width, double height, double scale) {
        /**
         * Edges count as inside.
         */
        public boolean contains(double px, double py) { return px>=x&&py>=y&&px<=x+width&&py<=y+height; }
    }
    private static final Placement DEFAULT = new Placement(0, 0, 1, false, false);
    private final Map<TotemType, Integer> textColors = new EnumMap<>(TotemType.class);
    /**
     * Pure white is stored as no entry, so white and "no override" are the same state.
     */
    public void setTextColor(TotemType type, int color) {
        if (type == null || color < 0 || color > 0xffffff) throw new IllegalArgumentException("Use six hexadecimal digits");
        if (color == 0xffffff) textColors.remove(type); else textColors.put(type, color);
    }
    /**
     * The stored color replaces only originals whose low 24 bits are white. For example, with
     * 0x00FF00 stored, 0xFFFFFFFF becomes 0x00FF00 (the high byte is dropped) and 0xFFAA00 stays
     * unchanged.
     */
    public int textColor(TotemType type, int original) {
        var stored = textColors.get(type);
        return (original & 0xffffff) != 0xffffff || stored == null
            ? original : stored;
    }
    /**
     * Per type, maps row id to color. The "*" key covers all rows, and -1 forces the row's
     * original color.
     */
    private final Map<TotemType, Map<String, Integer>> rowColors = new EnumMap<>(TotemType.class);
    /**
     * Saved color-picker states per type and row, with "*" as a picker shared by all rows.
     */
    private final Map<TotemType, Map<String, HudColorSelection.State>> colorPickers = new EnumMap<>(TotemType.class);
    private final EnumSet<TotemType> allPickerScopes = EnumSet.noneOf(TotemType.class);
    private boolean hideControls;
    public boolean pickerAllRows(TotemType type) { return allPickerScopes.contains(type); }
    public void pickerAllRows(TotemType type, boolean all) {
        if (all) allPickerScopes.add(type);
        else allPickerScopes.remove(type);
    }
    public void setRowPicker(TotemType type, String id, HudColorSelection.State state) {
        // Only "*" or an id matching the row pattern is accepted; anything else throws.
        if (type == null || id == null || (!id.equals("*") && !id.matches("[a-z0-9_.-]{1,80}")) || state == null)
            throw new IllegalArgumentException("Invalid picker target");
        colorPickers.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(id, state);
    }
    /**
     * Lookup tries the exact row first. The "*" picker is used only when the row has no rowColors
     * entry of its own, and a -1 entry also counts as one. For example, with a "*" picker and a
     * color set for "action.primary", that row gets a fresh selection built from fallback.
     */
    public HudColorSelection.State rowPicker(TotemType type, String id, int fallback) {
        var states = colorPickers.get(type);
        if (states != null) {
            var state = states.get(id);
            if (state != null) return state;
            var colors = rowColors.get(type);
            if (colors == null || !colors.containsKey(id)) {
                state = states.get("*");
                if (state != null) return state;
            }
        }
        return new HudColorSelection(fallback).snapshot();
    }
    /**
     * Drops the type's map once it is empty, keeping same() comparisons exact.
     */
    private void forgetPicker(TotemType type, String id) {
        var states=colorPickers.get(type);
        if(states==null)return;
        states.remove(id);
        if(states.isEmpty())colorPickers.remove(type);
    }
    public void setRowColor(TotemType type,String id,int color){
        if(type==null||id==null||!id.matches("[a-z0-9_.-]{1,80}")||color<0||color>0xffffff)
            throw new IllegalArgumentException("Invalid row color");
        rowColors.computeIfAbsent(type,t->new LinkedHashMap<>()).put(id,color);
        // The row's picker state is removed, so rowPicker for this id now returns a selection
        // built from the caller's fallback.
        forgetPicker(type,id);
    }
    /**
     * Replaces the type's whole map with a single "*" entry, which discards per-row colors,
     * pickers and the type's text color.
     */
    public void setAllRowColors(TotemType type,int color){
        if(type==null||color<0||color>0xffffff)throw new IllegalArgumentException("Invalid HUD color");
        var colors=new LinkedHashMap<String,Integer>();
        colors.put("*",color);
        rowColors.put(type,colors);
        colorPickers.remove(type);
        textColors.remove(type);
    }
    // -1 marks a row that falls back to its original color
    public void resetRowColor(TotemType type,String id){
        // No id check here. Storing -1 makes this row skip a "*" wildcard. For example, with "*"
        // set to 0xFF0000, resetting "a" makes rowColor return "a"'s original color.
        rowColors.computeIfAbsent(type,t->new LinkedHashMap<>()).put(id,-1);
        forgetPicker(type,id);
    }
    /**
     * Mutes and allPickerScopes for the type are kept.
     */
    public void resetAllRowColors(TotemType type){rowColors.remove(type);colorPickers.remove(type);textColors.remove(type);}
    public int rowColor(TotemType type,String id,int original){
        var colors=rowColors.get(type);
        // An exact id wins over "*". A -1 entry returns original without consulting textColor.
        if(colors!=null){var custom=colors.getOrDefault(id,colors.get("*"));if(custom!=null)return custom==-1?original:custom;}
        return textColor(type,original);
    }
    public boolean hasRowColor(TotemType type,String id,int original){
        var colors=rowColors.get(type);
        if(colors!=null){var custom=colors.getOrDefault(id,colors.get("*"));if(custom!=null)return custom!=-1;}
        // A -1 entry reports no override even when textColor would change the color.
        return textColor(type,original)!=original;
    }
    /**
     * textColors is left out; restore and copy copy it themselves.
     */
    private void copyColors(HudLayout source) {
        colorPickers.clear();
        source.colorPickers.forEach((type,states)->colorPickers.put(type,new LinkedHashMap<>(states)));
        allPickerScopes.clear();
        allPickerScopes.addAll(source.allPickerScopes);
        rowColors.clear();
        source.rowColors.forEach((type,colors)->rowColors.put(type,new LinkedHashMap<>(colors)));
    }
    public boolean hideControls() { return hideControls; }
    public void hideControls(boolean value) { hideControls = value; }
    private final Map<String, Placement> rows = new LinkedHashMap<>();
    private static double finite(double n, double fallback) { return Double.isFinite(n) ? n : fallback; }
    private static double clamp(double n, double lo, double hi) { return Math.max(lo, Math.min(hi, n)); }
    public static boolean required(String id) { return id != null && id.startsWith("requirement."); }
    /**
     * Unknown ids give DEFAULT. Requirement rows come back visible even if stored hidden.
     */
    public Placement get(String id) { var p = rows.getOrDefault(id, DEFAULT); return required(id) && p.hidden ? new Placement(p.x, p.y, p.scale, false, p.positioned) : p; }
    /**
     * Non-finite x or y become 0 and non-finite scale becomes 1, then all are clamped. For
     * example, put(id, 1.4, NaN, 10, false) stores x 1, y 0, scale 3, positioned.
     */
    public void put(String id, double x, double y, double scale, boolean hidden) { set(id, new Placement(clamp(finite(x,0),0,1), clamp(finite(y,0),0,1), clamp(finite(scale,1),0.5,3), hidden, true)); }
    /**
     * Ids outside the pattern are silently dropped. Requirement rows are stored unhidden.
     */
    private void set(String id, Placement p) { if (id != null && id.matches("[a-z0-9_.-]{1,80}")) rows.put(id, required(id) ? new Placement(p.x, p.y, p.scale, false, p.positioned) : p); }
    /**
     * An unknown id starts from DEFAULT, so it gets an unpositioned entry with the new hidden
     * flag.
     */
    public void hidden(String id, boolean hide) { var p = get(id); set(id, new Placement(p.x, p.y, p.scale, hide, p.positioned)); }
    public void reset(String id) { rows.remove(id); }
    public void clear() { mutedRows.clear(); rows.clear(); textColors.clear(); rowColors.clear(); colorPickers.clear(); allPickerScopes.clear(); hideControls=false; }
    /**
     * Placement records hold only primitives, so the row entries can be shared between layouts.
     */
    public void restore(HudLayout source) { copyMutes(source); rows.clear(); rows.putAll(source.rows); textColors.clear(); textColors.putAll(source.textColors); copyColors(source); hideControls=source.hideControls; }
    public boolean same(HudLayout other) { return hideControls==other.hideControls&&mutedRows.equals(other.mutedRows)&&rows.equals(other.rows)&&textColors.equals(other.textColors)&&rowColors.equals(other.rowColors)&&colorPickers.equals(other.colorPickers)&&allPickerScopes.equals(other.allPickerScopes); }
    public HudLayout copy() { var l = new HudLayout(); l.copyMutes(this); l.rows.putAll(rows); l.textColors.putAll(textColors); l.copyColors(this); l.hideControls=hideControls; return l; }
    /**
     * Width and height are at least 1. Scale is the stored scale capped so the whole element fits
     * the screen. For example, w=200, h=20 on 320x240 with scale 3 gives min(3, 1.6, 12) = 1.6 and
     * a 320x32 box. A positioned x of 0.5 gives 160, which is then clamped to 320 - 320 = 0.
     */
    public Box fit(String id,double dx,double dy,double w,double h,int width,int height){var p=get(id);w=Math.max(1,finite(w,1));h=Math.max(1,finite(h,1));double sw=Math.max(1,width),sh=Math.max(1,height),scale=Math.min(p.scale,Math.min(sw/w,sh/h));double x=p.positioned?p.x*sw:finite(dx,0),y=p.positioned?p.y*sh:finite(dy,0);return new Box(clamp(x,0,sw-w*scale),clamp(y,0,sh-h*scale),w*scale,h*scale,scale);}
    /**
     * Always writes version 2, with every map serialized by default Gson rules.
     */
    public String toJson() {var root=new JsonObject();root.addProperty("version",2);root.addProperty("hideControls",hideControls);root.add("mutedRows",new Gson().toJsonTree(mutedRows));root.add("rows",new Gson().toJsonTree(rows));root.add("textColors",new Gson().toJsonTree(textColors));root.add("rowColors",new Gson().toJsonTree(rowColors));root.add("colorPickers",new Gson().toJsonTree(colorPickers));root.add("allPickerScopes",new Gson().toJsonTree(allPickerScopes));return new GsonBuilder().setPrettyPrinting().create().toJson(root); }
    public static HudLayout fromJson(String json) {
        // Malformed JSON, a non-object root, or a version other than 1 or 2 throws. Every later
        // section is optional.
        var l=new HudLayout();var root=JsonParser.parseString(json).getAsJsonObject();if(!root.has("version")||(root.get("version").getAsInt()!=1&&root.get("version").getAsInt()!=2))throw new IllegalArgumentException("Unsupported HUD layout version");
        if(root.has("hideControls"))l.hideControls=root.get("hideControls").getAsBoolean();
        // An unknown type name skips that type's whole list. A bad id skips only itself, and
        // muted() filters ids through AbilityMutes.valid.
        if(root.has("mutedRows")&&root.get("mutedRows").isJsonObject())for(var e:root.getAsJsonObject("mutedRows").entrySet())try{var type=TotemType.valueOf(e.getKey());for(var id:e.getValue().getAsJsonArray())try{l.muted(type,id.getAsString(),true);}catch(RuntimeException ignored){}}catch(RuntimeException ignored){}
        // "*" is applied first through setAllRowColors, which clears the type's text color and
        // pickers, so textColors and colorPickers must be loaded after this section. At most 1000
        // keys are read per type, "*" included. Valid ids with -1 go through resetRowColor; other
        // values pass setRowColor's range check or are skipped.
        if(root.has("rowColors")&&root.get("rowColors").isJsonObject())for(var e:root.getAsJsonObject("rowColors").entrySet())try{var type=TotemType.valueOf(e.getKey());var colors=e.getValue().getAsJsonObject();int colorCount=0;if(colors.has("*"))l.setAllRowColors(type,colors.get("*").getAsInt());for(var row:colors.entrySet()){if(++colorCount>1000)break;if(row.getKey().equals("*"))continue;try{int color=row.getValue().getAsInt();if(color==-1&&row.getKey().matches("[a-z0-9_.-]{1,80}"))l.resetRowColor(type,row.getKey());else l.setRowColor(type,row.getKey(),color);}catch(RuntimeException ignored){}}}catch(RuntimeException ignored){}
        // Out-of-range values throw and are skipped. White is stored as no entry.
        if(root.has("textColors")&&root.get("textColors").isJsonObject())for(var e:root.getAsJsonObject("textColors").entrySet())try{l.setTextColor(TotemType.valueOf(e.getKey()),e.getValue().getAsInt());}catch(RuntimeException ignored){}
        // Loaded after rowColors because setRowColor forgets a row's picker. At most 1000 pickers
        // are read per type.
        if(root.has("colorPickers")&&root.get("colorPickers").isJsonObject())for(var e:root.getAsJsonObject("colorPickers").entrySet())try{var type=TotemType.valueOf(e.getKey());int pickerCount=0;for(var row:e.getValue().getAsJsonObject().entrySet()){if(++pickerCount>1000)break;try{l.setRowPicker(type,row.getKey(),new Gson().fromJson(row.getValue(),HudColorSelection.State.class));}catch(RuntimeException ignored){}}}catch(RuntimeException ignored){}
        if(root.has("allPickerScopes")&&root.get("allPickerScopes").isJsonArray())for(var e:root.getAsJsonArray("allPickerScopes"))try{l.pickerAllRows(TotemType.valueOf(e.getAsString()),true);}catch(RuntimeException ignored){}
        // Each row needs all five fields, goes through put for clamping, and is rewritten as
        // unpositioned if it was saved that way. At most 1000 rows are read.
        if(!root.has("rows"))return l;int count=0;for(var e:root.getAsJsonObject("rows").entrySet()){if(++count>1000)break;try{var o=e.getValue().getAsJsonObject();double x=o.get("x").getAsDouble(),y=o.get("y").getAsDouble(),s=o.get("scale").getAsDouble();boolean h=o.get("hidden").getAsBoolean(),positioned=o.get("positioned").getAsBoolean();l.put(e.getKey(),x,y,s,h);if(!positioned){var p=l.get(e.getKey());l.set(e.getKey(),new Placement(p.x,p.y,p.scale,p.hidden,false));}}catch(RuntimeException ignored){}}
        return l;
    }
}
