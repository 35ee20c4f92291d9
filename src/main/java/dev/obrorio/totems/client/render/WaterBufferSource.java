/*
 * Wraps another MultiBufferSource so that render types carrying a realm texture are sent to a
 * shared buffer source, which draws a recoloured copy of that texture instead. wrap avoids nesting
 * wrappers, m_6299_ decides per type whether to redirect, flush pushes out the shared buffers, and
 * reset flushes and then forgets every cached mapping, buffer and recoloured texture. FIXED, WATER
 * and TYPES are static, so every wrapper shares them.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class WaterBufferSource implements MultiBufferSource {
    /**
     * Identity map from each redirected render type to its own buffer, filled lazily in m_6299_
     * and handed to WATER.
     */
    private static final Map<RenderType, BufferBuilder> FIXED = new IdentityHashMap<>();
    private static final MultiBufferSource.BufferSource WATER = MultiBufferSource.m_109900_(FIXED, new BufferBuilder(256));
    /**
     * Caches the decision for each incoming type by identity; a type that is not redirected maps
     * to itself.
     */
    private static final Map<RenderType, RenderType> TYPES = new IdentityHashMap<>();
    private final MultiBufferSource original;

    private WaterBufferSource(MultiBufferSource original) {
        this.original = original;
    }

    public static MultiBufferSource wrap(MultiBufferSource original) {
        // An existing wrapper is returned as is, so wrapping twice never stacks two layers.
        return original instanceof WaterBufferSource ? original : new WaterBufferSource(original);
    }

    public static void flush() {
        WATER.m_109911_();
    }

    public static void reset() {
        // Flushing comes first so nothing still queued refers to the mappings or textures cleared
        // below.
        flush();
        FIXED.clear();
        TYPES.clear();
        WaterTextures.clear();
    }

    @Override
    public VertexConsumer m_6299_(RenderType type) {
        // Realm-textured entity types are swapped for a translucent type using a water-tinted copy of the texture.
        RenderType changed = TYPES.computeIfAbsent(type, renderType -> {
            // Redirection needs both a realm texture and the DefaultVertexFormat.f_85812_ vertex
            // format; a RealmCompositeView in another format, or any other type, maps to itself.
            ResourceLocation texture = renderType instanceof RealmCompositeView view ? view.realmTexture() : null;
            return texture != null && renderType.m_110508_().equals(DefaultVertexFormat.f_85812_)
                    ? RenderType.m_110473_(WaterTextures.get(texture)) : renderType;
        });
        // Identity comparison: types left unchanged go straight to the wrapped source.
        if (changed == type) return original.m_6299_(type);
        // Each redirected type gets its own buffer, sized by the type but capped at 1024.
        FIXED.computeIfAbsent(changed, renderType -> new BufferBuilder(Math.min(1024, renderType.m_110507_())));
        return WATER.m_6299_(changed);
    }
}
