/*
 * Lists the totem kinds and lazily loads each kind's foundation blocks and clearance columns from
 * a bundled JSON file. It also supplies the numeric predicates that placement code combines to
 * judge terrain. Loaded foundations are cached per kind in a concurrent map shared by all callers;
 * the other methods depend only on their arguments.
 */
package dev.obrorio.totems.worldgen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/** Foundation data and terrain checks for totem sites. */
public final class TotemSites {
    public enum Kind {
        EARTH, SPIRIT, AIR, FIRE, WATER, DEATH;

        /**
         * The lower-case id names the template, the foundation JSON file and the codec value.
         */
        public String id() { return name().toLowerCase(Locale.ROOT); }
        public ResourceLocation template() { return new ResourceLocation("zambesitotems", "totem_sites/" + id()); }
    }

    /**
     * A vertical span min..max at x,z, read from clearance entries ordered [x, z, min, max];
     * foundation entries are [x, y, z].
     */
    public record Column(int x, int z, int min, int max) {}
    public record Foundation(int floor, List<BlockPos> blocks, List<Column> clearance) {}

    private static final Map<Kind, Foundation> FOUNDATIONS = new ConcurrentHashMap<>();

    public static Foundation foundation(final Kind kind) {
        // computeIfAbsent stores a kind only after a successful load. If loading throws, no entry
        // is kept and the next call tries again.
        return FOUNDATIONS.computeIfAbsent(kind, key -> {
            try (InputStream stream = TotemSites.class.getResourceAsStream(
                    "/data/zambesitotems/structures/totem_sites/" + key.id() + ".json")) {
                if (stream == null) throw new IllegalStateException("Missing foundation " + key);
                final JsonObject data = JsonParser.parseReader(
                        new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
                final List<BlockPos> blocks = new ArrayList<>();
                for (JsonElement element : data.getAsJsonArray("foundation")) {
                    final JsonArray point = element.getAsJsonArray();
                    blocks.add(new BlockPos(point.get(0).getAsInt(), point.get(1).getAsInt(), point.get(2).getAsInt()));
                }
                final List<Column> clearance = new ArrayList<>();
                for (JsonElement element : data.getAsJsonArray("clearance")) {
                    final JsonArray point = element.getAsJsonArray();
                    clearance.add(new Column(
                            point.get(0).getAsInt(), point.get(1).getAsInt(),
                            point.get(2).getAsInt(), point.get(3).getAsInt()));
                }
                // List.copyOf makes the cached lists unmodifiable, so callers sharing them cannot
                // alter them.
                return new Foundation(data.get("floor").getAsInt(), List.copyOf(blocks), List.copyOf(clearance));
            } catch (IOException ex) {
                throw new IllegalStateException("Foundation " + key, ex);
            }
        });
    }

    public static int clearanceMin(final Kind kind, final int min, final int floor) {
        // AIR and WATER keep min; other kinds raise it to floor + 2, e.g. min 1 with floor 3 gives
        // 5.
        return kind == Kind.AIR || kind == Kind.WATER ? min : Math.max(min, floor + 2);
    }

    public static boolean clearColumn(final int min, final int max, final IntPredicate clear) {
        // Both ends are inclusive and the loop stops at the first failing y. If min > max, nothing
        // is tested and the column counts as clear.
        for (int y = min; y <= max; y++) {
            if (!clear.test(y)) return false;
        }
        return true;
    }

    public static boolean airHeight(final int base, final int height) {
        // The top block is base + height - 1, so base 150 with height 141 tops out at 290 and just
        // passes.
        return base >= 150 && base + height - 1 <= 290;
    }

    public static boolean earthHeight(final int floor) { return floor >= -54 && floor <= -32; }
    /**
     * Needs the top block at least 3 below sea: sea 63, base 50, height 10 gives top 59 ≤ 60,
     * true.
     */
    public static boolean submerged(final int base, final int height, final int sea) { return base + height - 1 <= sea - 3; }
    public static boolean fillableGap(final Kind kind, final boolean air, final boolean water) {
        // && binds tighter than ||: air gaps are fillable for every kind, water gaps only for
        // WATER.
        return air || kind == Kind.WATER && water;
    }
    public static boolean supported(final int gap, final boolean solid, final boolean liquid) {
        // A gap of 0 to 3 inclusive over solid, non-liquid ground counts as support; a negative
        // gap fails.
        return gap >= 0 && gap <= 3 && solid && !liquid;
    }

    /**
     * Horizontal (Euclidean) gap between two footprints given by their min and
     * max corners; overlapping or touching footprints are distance zero.
     */
    public static double horizontalDistance(final int aMinX, final int aMinZ, final int aMaxX, final int aMaxZ,
            final int bMinX, final int bMinZ, final int bMaxX, final int bMaxZ) {
        // Each axis gap is how far one range lies past the other, clamped at zero. For x ranges a
        // 0..4 and b 7..9, dx = 3; a max 4 with b min 5 gives 1.
        final int dx = Math.max(0, Math.max(aMinX - bMaxX, bMinX - aMaxX));
        final int dz = Math.max(0, Math.max(aMinZ - bMaxZ, bMinZ - aMaxZ));
        return Math.sqrt((double) dx * dx + (double) dz * dz);
    }

    private TotemSites() {}
}
