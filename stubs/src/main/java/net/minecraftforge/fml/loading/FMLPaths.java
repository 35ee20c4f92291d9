// Stand-in for Forge's FMLPaths: only what the mod calls.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Folders under the run folder: the working directory, or the one the system property names. */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    /** System property that moves the run folder (tests point it at a temporary folder). */
    public static final String RUN_DIR_PROPERTY = "standin.rundir";

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** The folder, made when missing; the property is read on each call. */
    public Path get() {
        Path root = Paths.get(System.getProperty(RUN_DIR_PROPERTY, ".")).toAbsolutePath().normalize();
        Path path = relative.isEmpty() ? root : root.resolve(relative);
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot make " + path, e);
        }
        return path;
    }
}
