/*
 * Moves an older settings file from the config root into the mod's own subfolder under a new name,
 * creating that subfolder first and leaving any file already at the destination untouched.
 */
package dev.obrorio.totems.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ConfigFiles {
    public static Path directory(Path configRoot) {
        return configRoot.resolve("zambesitotems");
    }

    public static Path migrate(Path configRoot, String legacyName, String name) throws IOException {
        Path target = directory(configRoot).resolve(name);
        Files.createDirectories(target.getParent());
        Path legacy = configRoot.resolve(legacyName);
        if (!Files.exists(target) && Files.isRegularFile(legacy)) {
            Files.move(legacy, target);
        }
        return target;
    }
    private ConfigFiles() {}
}
