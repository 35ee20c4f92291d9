/*
 * On the client, makes entities glow and sets their outline colour when client state marks their
 * entity id for sky sight or pack hunt.
 */
package dev.obrorio.totems.mixin;

import dev.obrorio.totems.client.ClientState;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class SpiritSightMixin {
    @Inject(method = "isCurrentlyGlowing()Z", at = @At("RETURN"), cancellable = true)
    private void spiritSight(CallbackInfoReturnable<Boolean> cir) {
        // Acts only in a client-side level and only when vanilla did not already report glowing;
        // entities are looked up by their numeric id.
        if (((Entity)(Object)this).m_9236_().f_46443_ && !cir.getReturnValue()
                && (ClientState.skySight(((Entity)(Object)this).m_19879_())
                || ClientState.packHunt(((Entity)(Object)this).m_19879_())))
            cir.setReturnValue(true);
    }

    @Inject(method = "getTeamColor()I", at = @At("RETURN"), cancellable = true)
    private void packColor(CallbackInfoReturnable<Integer> cir) {
        // Pack hunt targets get a fixed red outline, which replaces any team colour, even when
        // they glow for another reason.
        if (((Entity)(Object)this).m_9236_().f_46443_ && ClientState.packHunt(((Entity)(Object)this).m_19879_()))
            cir.setReturnValue(0xff3535);
    }
}
