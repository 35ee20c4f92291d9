// Stand-in for Curios's CuriosRendererRegistry: only what the mod calls.
package top.theillusivec4.curios.api.client;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/** Renderers for worn items, made on first use from their registered supplier. */
public class CuriosRendererRegistry {
    private static final Map<Item, Supplier<ICurioRenderer>> SUPPLIERS = new IdentityHashMap<>();
    private static final Map<Item, ICurioRenderer> RENDERERS = new IdentityHashMap<>();

    public static void register(Item item, Supplier<ICurioRenderer> renderer) {
        SUPPLIERS.put(item, renderer);
        RENDERERS.remove(item);
    }

    public static Optional<ICurioRenderer> getRenderer(Item item) {
        Supplier<ICurioRenderer> supplier = SUPPLIERS.get(item);
        if (supplier == null) return Optional.empty();
        return Optional.of(RENDERERS.computeIfAbsent(item, i -> supplier.get()));
    }

    private CuriosRendererRegistry() {}
}
