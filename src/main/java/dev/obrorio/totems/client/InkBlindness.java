/*
 * Paints an opaque black rectangle the size of the window at the start of each GUI render pass,
 * whenever the local player's blindness is strong enough.
 */
package dev.obrorio.totems.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Blacks out the whole screen under blindness of amplifier 9 or more. */
@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class InkBlindness {
    @SubscribeEvent
    public static void render(RenderGuiEvent.Pre event) {
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        MobEffectInstance effect = mc.f_91074_.m_21124_(MobEffects.f_19610_);
        // Amplifiers count from zero, so 9 is effect level 10. Weaker blindness leaves the screen
        // untouched.
        if (effect != null && effect.m_19564_() >= 9)
            event.getGuiGraphics().m_280509_(0, 0, mc.m_91268_().m_85445_(),
                    mc.m_91268_().m_85446_(), 0xff000000);
    }
    private InkBlindness() {}
}
