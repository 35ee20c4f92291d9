/*
 * After each integrated server tick, the server's paused flag is checked. If it is set,
 * TotemProgress.pause is called with that server, once for each tick that ran while paused.
 */
package dev.obrorio.totems.mixin;

import dev.obrorio.totems.progression.TotemProgress;

import java.util.function.BooleanSupplier;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Tells totem progression when the singleplayer server ticked while paused. */
@Mixin(IntegratedServer.class)
public abstract class IntegratedProgressionPauseMixin {
    /**
     * aliases lets this shadow bind to the field when it is named f_120016_ rather than paused.
     */
    @Shadow(aliases = "f_120016_") private boolean paused;

    /**
     * TAIL means paused is read after the rest of tickServer has run.
     */
    @Inject(method = "tickServer", at = @At("TAIL"))
    private void pausedClock(BooleanSupplier deadline, CallbackInfo ci) {
        if (paused) TotemProgress.pause((MinecraftServer) (Object) this);
    }
}
