/*
 * Persists GuidePageMemory to guide-pages.json in a zambesitotems folder under the config
 * directory. The memory is loaded lazily on the first page or remember call and is kept in active
 * afterwards. Each remember call rewrites the whole file.
 */
package dev.obrorio.totems.client;

import com.mojang.logging.LogUtils;

import dev.obrorio.totems.state.TotemType;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraftforge.fml.loading.FMLPaths;

/** Disk boundary for the client reading-memory utility. */
public final class GuidePageStore {
  private static GuidePageMemory active;

  private static Path path() {
    return FMLPaths.CONFIGDIR.get().resolve("zambesitotems").resolve("guide-pages.json");
  }

  private static GuidePageMemory get() {
    if (active == null) {
      active = new GuidePageMemory();
      try {
        // Files larger than 16,384 bytes are skipped. Any read or parse failure is logged and
        // leaves active as the empty memory created above, so a bad file yields page 0 for every
        // type.
        if (Files.exists(path()) && Files.size(path()) <= 16_384) active = GuidePageMemory.fromJson(Files.readString(path()));
      } catch (Exception exception) {
        LogUtils.getLogger().warn("Guide reading positions could not be read", exception);
      }
    }
    return active;
  }

  public static int page(TotemType type) { return get().page(type); }

  public static void remember(TotemType type, int page) {
    get().remember(type, page);
    // The in-memory value changes before the write, so a failed save still affects later page
    // calls in the same session.
    Path temporary = null;
    try {
      Files.createDirectories(path().getParent());
      // The temporary file sits in the target's folder, and the old file is replaced only after
      // the new text is fully written.
      temporary = Files.createTempFile(path().getParent(), "totem-guide-", ".tmp");
      Files.writeString(temporary, active.toJson());
      try {
        Files.move(temporary, path(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
      } catch (AtomicMoveNotSupportedException unsupported) {
        Files.move(temporary, path(), StandardCopyOption.REPLACE_EXISTING);
      }
    } catch (IOException exception) {
      LogUtils.getLogger().warn("Guide reading positions could not be saved", exception);
    } finally {
      // After a successful move the temporary path no longer exists, so this only removes a
      // leftover from a failed write or move.
      if (temporary != null) try { Files.deleteIfExists(temporary); } catch (IOException ignored) { }
    }
  }

  private GuidePageStore() { }
}
