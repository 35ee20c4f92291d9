/*
 * Each composite render type gains a realmTexture lookup through the RealmCompositeView interface.
 * The lookup reads the type's composite state, takes its texture state via RealmStateAccess, and
 * returns the cutout texture from RealmTextureAccess. When that Optional is empty, it returns
 * null.
 */
package dev.obrorio.totems.mixin;

import com.mojang.blaze3d.vertex.VertexFormat;

import dev.obrorio.totems.client.render.RealmCompositeView;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(targets = "net.minecraft.client.renderer.RenderType$CompositeRenderType")
public abstract class RealmCompositeMixin extends RenderType implements RealmCompositeView {
    protected RealmCompositeMixin(String name, VertexFormat format, VertexFormat.Mode mode,
                                  int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
                                  Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    @Shadow(aliases = "f_110511_") @Final private RenderType.CompositeState state;

    @Override @Unique
    public ResourceLocation realmTexture() {
        // The casts go through Object because the compiler cannot see that the state and texture
        // classes carry the accessor mixins.
        return ((RealmTextureAccess) ((RealmStateAccess) (Object) state).realmTextureState())
                .realmCutoutTexture().orElse(null);
    }
}
