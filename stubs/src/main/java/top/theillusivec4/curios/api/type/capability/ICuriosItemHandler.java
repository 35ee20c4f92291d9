// Stand-in for Curios's ICuriosItemHandler: only what the mod calls.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/** An entity's curios inventory: its slot types by id, each with its stacks. */
public interface ICuriosItemHandler {
    LivingEntity getWearer();

    Map<String, ICurioStacksHandler> getCurios();

    Optional<ICurioStacksHandler> getStacksHandler(String identifier);

    /** Slot types that may not be used now. */
    Set<String> getLockedSlots();

    /** The non-empty stacks in slots of the given types, in slot order. */
    List<SlotResult> findCurios(String... identifiers);

    /** The non-empty stacks that match, over all slot types, in slot order. */
    List<SlotResult> findCurios(Predicate<ItemStack> filter);

    Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter);

    void setEquippedCurio(String identifier, int index, ItemStack stack);
}
