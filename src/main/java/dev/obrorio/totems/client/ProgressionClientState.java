/*
 * Holds the last progression tag received, replacing null with an empty tag. It builds each type's
 * ProgressionRecord on demand from the sub-tag named after that type and the type's goals.
 * openGuide() picks the type by ordinal, so the ordinal must lie within TotemType.values().
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.progression.ProgressionRecord;
import dev.obrorio.totems.progression.TotemProgress;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;

/** Client copy of the received progression state. */
public final class ProgressionClientState {
    private static CompoundTag state = new CompoundTag();

    public static void accept(CompoundTag tag) {
        state = tag == null ? new CompoundTag() : tag.m_6426_();
    }

    public static ProgressionRecord get(TotemType type) {
        return ProgressionRecord.load(TotemProgress.goals(type), state.m_128469_(type.name()));
    }

    public static void openGuide(int ordinal) {
        Minecraft.m_91087_().m_91152_(new TotemGuideScreen(TotemType.values()[ordinal]));
    }

    public static void clear() { state = new CompoundTag(); }
}
