/*
 * Runs one SpiritRushCamera for the local player, advancing it at the end of each client tick, and
 * reports how far that player's eye should drop. The camera is replaced whenever the local player
 * or level object changes, so progress never carries over to a new player or world. lowering()
 * returns 0 for any other entity, or when the cached player and level no longer match the
 * client's.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.client.render.SpiritFlightPose;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class SpiritRushView {
    private static SpiritRushCamera camera = new SpiritRushCamera();
    private static net.minecraft.client.player.LocalPlayer wearer;
    private static net.minecraft.client.multiplayer.ClientLevel world;

    private SpiritRushView() {}

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (wearer != mc.f_91074_ || world != mc.f_91073_) {
            wearer = mc.f_91074_;
            world = mc.f_91073_;
            camera = new SpiritRushCamera();
        }
        // With no player or level, or when m_91104_() is true, the camera does not tick and its
        // progress holds.
        if (wearer == null || mc.f_91073_ == null || mc.m_91104_()) return;
        // While wearer.m_5833_() is true the camera ticks as not rushing and eases back.
        camera.tick(!wearer.m_5833_() && SpiritFlightPose.rushing(wearer.m_19879_()));
    }

    public static double lowering(net.minecraft.world.entity.Entity entity,
            double vanillaEyeHeight, float partialTick) {
        if (wearer == null || entity != wearer || Minecraft.m_91087_().f_91074_ != wearer
                || Minecraft.m_91087_().f_91073_ != world) return 0D;
        // The result is an offset to subtract: a 1.62 eye at full progress gives 1.62 - 0.9325 =
        // 0.6875.
        return vanillaEyeHeight
                - camera.height(vanillaEyeHeight, partialTick);
    }
}
