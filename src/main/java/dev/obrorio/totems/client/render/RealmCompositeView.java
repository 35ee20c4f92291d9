/*
 * Exposes the texture a render type samples, so RealmRenderTypes can build a spectral variant.
 */
package dev.obrorio.totems.client.render;

import net.minecraft.resources.ResourceLocation;

public interface RealmCompositeView { ResourceLocation realmTexture(); }
