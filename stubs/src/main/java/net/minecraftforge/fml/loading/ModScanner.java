// Stand-in for Forge's mod discovery: finds the mod's files on the classpath, its @Mod class and its
// @Mod.EventBusSubscriber classes. Host-only.
package net.minecraftforge.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraftforge.fml.common.Mod;

/**
 * Reads the classpath: the entries (folders and jars) holding META-INF/mods.toml are the mod's
 * files. Their classes are searched for @Mod and @Mod.EventBusSubscriber. A development run keeps
 * the classes and the resources in two folders; when the mods.toml entries hold no @Mod class, the
 * classpath folders are searched as the mod's other half.
 */
public final class ModScanner {
    private static final String MODS_TOML = "META-INF/mods.toml";
    private static final byte[] MOD_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SUBSCRIBER_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;".getBytes(StandardCharsets.UTF_8);

    /** What was found: the mod class, its id, its subscriber classes (by name order) and where it lives. */
    public record Found(Class<?> modClass, String modId, List<Class<?>> subscribers, List<Path> roots, Set<String> tomlModIds) {}

    private ModScanner() {}

    public static Found scan(ClassLoader loader) {
        for (Class<?> annotation : List.of(Mod.class, Mod.EventBusSubscriber.class, net.minecraftforge.eventbus.api.SubscribeEvent.class)) {
            java.lang.annotation.Retention retention = annotation.getAnnotation(java.lang.annotation.Retention.class);
            if (retention == null || retention.value() != java.lang.annotation.RetentionPolicy.RUNTIME)
                throw new IllegalStateException("@" + annotation.getName() + " is not kept at run time; the loader cannot see it");
        }
        List<Path> classpath = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator))
            if (!entry.isEmpty()) classpath.add(Path.of(entry).toAbsolutePath().normalize());
        // A launcher (such as a build tool running the game in its own process) may hand the
        // classpath over in a class loader rather than in java.class.path.
        for (ClassLoader l = loader; l != null; l = l.getParent())
            if (l instanceof java.net.URLClassLoader urls)
                for (java.net.URL url : urls.getURLs()) {
                    try {
                        Path entry = Path.of(url.toURI()).toAbsolutePath().normalize();
                        if (!classpath.contains(entry)) classpath.add(entry);
                    } catch (java.net.URISyntaxException | IllegalArgumentException ignored) {
                    }
                }
        List<Path> modRoots = new ArrayList<>();
        Set<String> tomlIds = new LinkedHashSet<>();
        for (Path entry : classpath) {
            String toml = readEntry(entry, MODS_TOML);
            if (toml == null) continue;
            modRoots.add(entry);
            Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
            while (m.find()) tomlIds.add(m.group(1));
        }
        List<String> modClasses = new ArrayList<>();
        List<String> subscriberClasses = new ArrayList<>();
        List<Path> searched = new ArrayList<>(modRoots);
        for (Path root : modRoots) classNames(root, modClasses, subscriberClasses);
        if (modClasses.isEmpty()) {
            for (Path entry : classpath) {
                if (!Files.isDirectory(entry) || modRoots.contains(entry)) continue;
                int before = modClasses.size();
                List<String> subs = new ArrayList<>();
                classNames(entry, modClasses, subs);
                if (modClasses.size() > before || !subs.isEmpty()) {
                    searched.add(entry);
                    subscriberClasses.addAll(subs);
                }
            }
        }
        List<Class<?>> mods = new ArrayList<>();
        for (String name : modClasses) {
            Class<?> type = load(loader, name);
            if (type.isAnnotationPresent(Mod.class)) mods.add(type);
        }
        if (mods.isEmpty())
            throw new IllegalStateException(modClasses.isEmpty()
                    ? "No @Mod class found on the classpath (mods.toml in " + modRoots + ")"
                    : "Classes " + modClasses + " name @Mod but none carries it at run time");
        // Only one @Mod class is accepted and a second one throws, unlike Forge, which loads every
        // mod it finds.
        if (mods.size() > 1) throw new IllegalStateException("This host loads one mod; found " + mods);
        Class<?> modClass = mods.get(0);
        String modId = modClass.getAnnotation(Mod.class).value();
        if (!tomlIds.isEmpty() && !tomlIds.contains(modId))
            throw new IllegalStateException("@Mod(\"" + modId + "\") is not listed in mods.toml " + tomlIds);
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : new TreeSet<>(subscriberClasses)) {
            Class<?> type = load(loader, name);
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null) continue;
            String owner = sub.modid().isEmpty() ? modId : sub.modid();
            if (owner.equals(modId)) subscribers.add(type);
        }
        return new Found(modClass, modId, subscribers, searched, tomlIds);
    }

    private static Class<?> load(ClassLoader loader, String name) {
        try {
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot load " + name, e);
        }
    }

    /** The text of one file inside a classpath folder or jar, or null. */
    private static String readEntry(Path root, String name) {
        try {
            if (Files.isDirectory(root)) {
                Path file = root.resolve(name);
                return Files.isRegularFile(file) ? Files.readString(file) : null;
            }
            if (!Files.isRegularFile(root)) return null;
            try (JarFile jar = new JarFile(root.toFile())) {
                JarEntry entry = jar.getJarEntry(name);
                if (entry == null) return null;
                try (InputStream in = jar.getInputStream(entry)) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + name + " in " + root, e);
        }
    }

    /** Adds the classes of root whose bytes name the @Mod or the subscriber annotation. */
    private static void classNames(Path root, List<String> mods, List<String> subscribers) {
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                        String name = root.relativize(file).toString().replace(File.separatorChar, '/');
                        sort(name, Files.readAllBytes(file), mods, subscribers);
                    }
                }
            } else if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        JarEntry entry = e.nextElement();
                        if (!entry.getName().endsWith(".class") || entry.getName().startsWith("META-INF/")) continue;
                        try (InputStream in = jar.getInputStream(entry)) {
                            sort(entry.getName(), in.readAllBytes(), mods, subscribers);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot scan " + root, e);
        }
    }

    private static void sort(String file, byte[] bytes, List<String> mods, List<String> subscribers) {
        if (file.equals("module-info.class")) return;
        String name = file.substring(0, file.length() - ".class".length()).replace('/', '.');
        // A class counts as soon as its bytes hold the descriptor anywhere, such as a bare
        // reference to the annotation, and scan drops such hits with isAnnotationPresent; Forge
        // reads the annotations with an ASM class reader instead.
        if (contains(bytes, MOD_DESCRIPTOR)) mods.add(name);
        if (contains(bytes, SUBSCRIBER_DESCRIPTOR)) subscribers.add(name);
    }

    private static boolean contains(byte[] bytes, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= bytes.length; i++) {
            for (int j = 0; j < part.length; j++) if (bytes[i + j] != part[j]) continue outer;
            return true;
        }
        return false;
    }
}
