package dev.obrorio.totems;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.StandInHost;

/**
 * The host started once per test class (each class runs in its own JVM), driven by console lines
 * as a player drives it. What the host shows is captured and returned by each run.
 */
public final class TestHost {
    private static final ByteArrayOutputStream SHOWN = new ByteArrayOutputStream();
    private static StandInHost host;
    /** Fills the run folder before the start (after the default server.toml), as a player edits config files; set it before the first run. */
    public static Consumer<Path> prepare = dir -> {};

    public static StandInHost get() {
        if (host == null) {
            StandInHost.out = new PrintStream(SHOWN, true, StandardCharsets.UTF_8);
            try {
                Path dir = Files.createTempDirectory("zambesitotems-test");
                // No chosen-bearer roll on the first join, so a test's player starts empty-handed.
                Files.writeString(Files.createDirectories(dir.resolve("config/zambesitotems")).resolve("server.toml"),
                        "[chosenBearer]\nchance = 0.0\ngiveGuidebook = true\n");
                prepare.accept(dir);
                host = StandInHost.start(dir);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return host;
    }

    public static ServerPlayer player() {
        return get().player();
    }

    /** Runs console lines and returns what the host showed meanwhile. */
    public static String run(String... lines) {
        StandInHost h = get();
        SHOWN.reset();
        for (String line : lines) Main.run(h, line);
        return SHOWN.toString(StandardCharsets.UTF_8);
    }

    private TestHost() {}
}
