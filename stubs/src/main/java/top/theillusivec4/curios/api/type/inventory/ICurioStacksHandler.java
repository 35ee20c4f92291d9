// Stand-in for Curios's ICurioStacksHandler: only what the mod calls.
package top.theillusivec4.curios.api.type.inventory;

/** One slot type of a curios inventory (e.g. "necklace") and its stacks. */
public interface ICurioStacksHandler {
    String getIdentifier();

    IDynamicStackHandler getStacks();

    int getSlots();
}
