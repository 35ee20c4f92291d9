package dev.obrorio.totems.spirit;

import net.minecraft.nbt.CompoundTag;

/** Source identity attached to an effect instance. */
public interface RealmEffectSource {
    /**
     * Returns the tag written by markEffect; suppressTick writes into the returned tag directly.
     */
    CompoundTag realmSource();

    void realmSource(CompoundTag tag);
}
