/*
 * Lets mod code call the texture state shard's cutout texture method and get back the optional
 * texture location it reports.
 */
package dev.obrorio.totems.mixin;

import java.util.Optional;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(RenderStateShard.EmptyTextureStateShard.class)
public interface RealmTextureAccess {
    @Invoker("cutoutTexture") Optional<ResourceLocation> realmCutoutTexture();
}
