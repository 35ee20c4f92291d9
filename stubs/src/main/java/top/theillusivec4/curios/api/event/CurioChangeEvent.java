// Stand-in for Curios's CurioChangeEvent: only what the mod calls.
package top.theillusivec4.curios.api.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;

/** Posted when the stack in one of an entity's curio slots changes. */
public class CurioChangeEvent extends LivingEvent {
    public CurioChangeEvent(LivingEntity entity) {
        super(entity);
    }
}
