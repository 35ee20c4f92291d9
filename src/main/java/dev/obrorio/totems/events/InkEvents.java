/*
 * Clears the new target of any living entity whose persistent "TotemInkUntil" value exceeds its
 * level's m_46467_ value, so the target change goes through with a null target.
 */
package dev.obrorio.totems.events;

import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Ink-marked mobs cannot pick a target until the mark expires. */
@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class InkEvents {
    @SubscribeEvent
    public static void target(LivingChangeTargetEvent event) {
        if (event.getEntity().getPersistentData().m_128454_("TotemInkUntil") > event.getEntity().m_9236_().m_46467_())
            event.setNewTarget(null);
    }

    private InkEvents() {}
}
