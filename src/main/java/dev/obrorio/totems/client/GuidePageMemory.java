/*
 * Maps each totem type to a non-negative page index and converts that map to and from a
 * pretty-printed JSON object keyed by the enum constant names.
 */
package dev.obrorio.totems.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.obrorio.totems.state.TotemType;

import java.util.EnumMap;

/** Last viewed guide page per totem type. */
public final class GuidePageMemory {
  private final EnumMap<TotemType, Integer> pages = new EnumMap<>(TotemType.class);

  /**
   * Types never remembered read as page 0.
   */
  public int page(TotemType type) { return pages.getOrDefault(type, 0); }

  public void remember(TotemType type, int page) { pages.put(type, Math.max(0, page)); }

  /**
   * Keeps page within 0..count−1: page 7 with count 5 gives 4, and a count of 0 or less gives 0.
   */
  public static int clamp(int page, int count) { return Math.max(0, Math.min(page, Math.max(0, count - 1))); }

  public String toJson() {
    var object = new JsonObject();
    pages.forEach((type, page) -> object.addProperty(type.name(), page));
    return new GsonBuilder().setPrettyPrinting().create().toJson(object);
  }

  public static GuidePageMemory fromJson(String source) {
    var memory = new GuidePageMemory();
    // Malformed text or a non-object root throws, leaving handling to the caller.
    var object = JsonParser.parseString(source).getAsJsonObject();
    // Only keys naming a current enum constant are read; other keys are ignored.
    for (var type : TotemType.values()) {
      JsonElement value = object.get(type.name());
      if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) continue;
      var page = value.getAsDouble();
      // Accepts whole numbers from 0 to 10,000 only, so 3.5, -1 or 20000 leave that type at its
      // default.
      if (Double.isFinite(page) && page >= 0 && page <= 10_000 && page == Math.rint(page))
        memory.remember(type, (int) page);
    }
    return memory;
  }
}
