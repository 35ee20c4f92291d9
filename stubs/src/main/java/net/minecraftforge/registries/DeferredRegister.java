// Stand-in for Forge's DeferredRegister: only what the mod calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/** Collects entries at construction; once attached to a bus, the registry step fills them in order. */
public class DeferredRegister<T> {
    private record Entry<T>(RegistryObject<T> object, Supplier<? extends T> supplier) {}

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final List<Entry<? extends T>> entries = new ArrayList<>();
    private boolean attached;
    private boolean filled;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
        ForgeRegistries.registry(registryKey);
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry.getRegistryKey(), modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(key, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (filled) throw new IllegalStateException("Registry " + registryKey.m_135782_() + " was already filled; cannot add " + name);
        ResourceLocation id = new ResourceLocation(modid, name);
        for (Entry<? extends T> entry : entries)
            if (entry.object().getId().equals(id)) throw new IllegalArgumentException("Duplicate entry " + id);
        RegistryObject<I> object = new RegistryObject<>(id);
        entries.add(new Entry<>(object, supplier));
        return object;
    }

    /** Attaches this register to the mod bus: its RegisterEvent for this registry fills the entries. */
    public void register(IEventBus bus) {
        if (attached) throw new IllegalStateException("DeferredRegister for " + registryKey.m_135782_() + " is already attached to a bus");
        attached = true;
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::fill);
    }

    private void fill(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) return;
        filled = true;
        IForgeRegistry<T> registry = event.getForgeRegistry();
        for (Entry<? extends T> entry : entries) add(registry, entry);
    }

    private static <T, I extends T> void add(IForgeRegistry<T> registry, Entry<I> entry) {
        I value = entry.supplier().get();
        if (value == null) throw new IllegalStateException("Supplier for " + entry.object().getId() + " gave null");
        registry.register(entry.object().getId(), value);
        // The entry's RegistryObject gets its value straight from the supplier's result here,
        // rather than by looking its id up in the registry as Forge's RegistryObject does.
        entry.object().value = value;
    }

    public List<RegistryObject<? extends T>> getEntries() {
        List<RegistryObject<? extends T>> out = new ArrayList<>();
        for (Entry<? extends T> entry : entries) out.add(entry.object());
        return out;
    }

    public ResourceKey<? extends Registry<T>> getRegistryKey() {
        return registryKey;
    }
}
