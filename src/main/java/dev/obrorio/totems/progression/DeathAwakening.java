/*
 * Feeds death awakening deeds from server events. At the end of each player tick it reports how
 * many of a certain item the player holds across two inventory lists. When a server player is
 * credited with a kill that is neither cancelled nor denied by realm delayed damage, it awards one
 * deed for victims of a certain mob type and another for Endermen.
 */
package dev.obrorio.totems.progression;

import dev.obrorio.totems.spirit.RealmDelayedDamage;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class DeathAwakening {
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        int charms = player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Items.f_220224_)).mapToInt(s -> s.m_41613_()).sum()
                + player.m_150109_().f_35976_.stream().filter(s -> s.m_150930_(Items.f_220224_)).mapToInt(s -> s.m_41613_()).sum();
        TotemProgress.get(player, TotemType.DEATH).observeDeed(1, charms);
    }

    /**
     * Lowest priority together with the cancel check means only deaths that no other handler
     * cancelled can count.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (event.isCanceled() || !(event.getSource().m_7639_() instanceof ServerPlayer player)
                || RealmDelayedDamage.denied(event.getEntity(), player)) return;
        // The two checks are independent, so a victim that matches both earns both deeds.
        if (event.getEntity().m_6336_() == MobType.f_21641_)
            TotemProgress.deed(player, TotemType.DEATH, 0);
        if (event.getEntity() instanceof EnderMan)
            TotemProgress.deed(player, TotemType.DEATH, 2);
    }
}
