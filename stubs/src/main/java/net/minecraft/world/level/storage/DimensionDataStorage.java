// Stand-in for Minecraft's DimensionDataStorage: only what the mod calls.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's saved data by name, each in NAME.dat under the data folder. */
public class DimensionDataStorage {
    private final File folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(File folder) { this.folder = folder; }

    public File file(String name) { return new File(folder, name + ".dat"); }

    /** The data of that name: already held, else read from its file, else newly created. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData held = cache.get(name);
        if (held != null) return (T) held;
        T data;
        File file = file(name);
        if (file.exists()) {
            try {
                data = load.apply(NbtIo.read(file).m_128469_("data"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else {
            data = create.get();
        }
        cache.put(name, data);
        return data;
    }

    /** Saves every held data to its file (each writes only when dirty). */
    public void save() {
        cache.forEach((name, data) -> data.m_77757_(file(name)));
    }
}
