// Stand-in for Minecraft's DamageType: only what the mod calls.
package net.minecraft.world.damagesource;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * One damage type. The stand-in keeps its registry key and the damage type tags it belongs to
 * (the host's tag loading adds them), so that a source can answer key and tag checks.
 */
public final class DamageType {
    final ResourceKey<DamageType> key;
    private final String msgId;
    private final Set<TagKey<DamageType>> tags = new HashSet<>();

    public DamageType(ResourceKey<DamageType> key, String msgId) {
        this.key = key;
        this.msgId = msgId;
    }

    public ResourceKey<DamageType> key() {
        return key;
    }

    public String msgId() {
        return msgId;
    }

    /** The tags this type is in; mutable, for the host's tag loading. */
    public Set<TagKey<DamageType>> tags() {
        return tags;
    }

    @Override
    public String toString() {
        return String.valueOf(key);
    }
}
