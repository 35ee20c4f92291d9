/*
 * Exposes the private texture state of a render type's composite state to mod code through a Mixin
 * accessor.
 */
package dev.obrorio.totems.mixin;

import net.minecraft.client.renderer.RenderStateShard;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.client.renderer.RenderType$CompositeState")
public interface RealmStateAccess {
    @Accessor("textureState")
    RenderStateShard.EmptyTextureStateShard realmTextureState();
}
