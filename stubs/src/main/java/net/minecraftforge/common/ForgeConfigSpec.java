// Stand-in for Forge's ForgeConfigSpec: only what the mod calls.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A list of typed values at dotted paths, with comments; bound to a night-config config when loaded. */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> comments;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = List.copyOf(values);
        this.comments = new LinkedHashMap<>(comments);
        for (ConfigValue<?> value : values) value.spec = this;
    }

    /**
     * Binds this spec to a loaded config: each value is read from it, and a missing or invalid
     * entry is set back to its default. Comments are written. Answers how many entries were fixed.
     */
    public int acceptConfig(CommentedConfig config) {
        this.config = config;
        int fixed = 0;
        for (ConfigValue<?> value : values) if (!value.read(config)) fixed++;
        for (Map.Entry<List<String>, String> comment : comments.entrySet())
            config.setComment(comment.getKey(), comment.getValue());
        return fixed;
    }

    public boolean isLoaded() {
        return config != null;
    }

    /** Writes the current values to the bound config, and to its file when it has one. */
    public void save() {
        if (config == null) throw new IllegalStateException("Config spec is not loaded, nothing to save");
        for (ConfigValue<?> value : values) config.set(value.path, value.value);
        if (config instanceof FileConfig file) file.save();
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private String comment;

        /** The comment for the next value or section. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            takeComment(List.copyOf(path));
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            path.remove(path.size() - 1);
            return this;
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            if (defaultValue < min || defaultValue > max)
                throw new IllegalArgumentException("Default " + defaultValue + " of " + name + " is outside " + min + " to " + max);
            DoubleValue value = new DoubleValue(child(name), defaultValue, min, max);
            String range = "Allowed: " + min + " to " + max;
            comment = comment == null ? range : comment + "\n" + range;
            return add(value);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(child(name), defaultValue));
        }

        public ForgeConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Unclosed section " + String.join(".", path));
            return new ForgeConfigSpec(values, comments);
        }

        private List<String> child(String name) {
            List<String> out = new ArrayList<>(path);
            out.add(name);
            for (ConfigValue<?> value : values)
                if (value.path.equals(out)) throw new IllegalArgumentException("Value " + String.join(".", out) + " defined twice");
            return List.copyOf(out);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            takeComment(value.path);
            values.add(value);
            return value;
        }

        private void takeComment(List<String> at) {
            if (comment != null) comments.put(at, comment);
            comment = null;
        }
    }

    public static class ConfigValue<T> implements java.util.function.Supplier<T> {
        final List<String> path;
        final T defaultValue;
        ForgeConfigSpec spec;
        T value;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /** The loaded value; the default until the config is loaded. */
        public T get() {
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        /** Stores the value, and into the bound config (spec.save() writes the file). */
        public void set(T value) {
            this.value = value;
            if (spec != null && spec.config != null) spec.config.set(path, value);
        }

        /** The raw entry as this value's type, or null when it is missing or invalid. */
        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return raw != null && raw.getClass() == defaultValue.getClass() ? (T) raw : null;
        }

        /** Reads the entry from config; answers false when the default had to be put back. */
        boolean read(CommentedConfig config) {
            Object raw = config.get(path);
            T parsed = convert(raw);
            if (parsed == null) {
                value = defaultValue;
                config.set(path, defaultValue);
                return false;
            }
            value = parsed;
            if (!parsed.equals(raw)) config.set(path, parsed);
            return true;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Double convert(Object raw) {
            if (!(raw instanceof Number n)) return null;
            double d = n.doubleValue();
            return Double.isFinite(d) && d >= min && d <= max ? d : null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }
}
