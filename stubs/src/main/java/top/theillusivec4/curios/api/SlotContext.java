// Stand-in for Curios's SlotContext: only what the mod calls.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

/** One curio slot of an entity: slot type id, wearer, index within the type, cosmetic, visible. */
public record SlotContext(String identifier, LivingEntity entity, int index, boolean cosmetic, boolean visible) {
}
