/*
 * Gives Earth formation dimensions, chosen by whether the player has mastered the Earth totem.
 * Mastery doubles pillar height, wall length and wall height, and widens the pillar from 2 to 3.
 */
package dev.obrorio.totems.earth;

import dev.obrorio.totems.progression.TotemProgress;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.server.level.ServerPlayer;

public final class EarthMasteryTuning {
    public static boolean mastered(ServerPlayer p) { return TotemProgress.mastered(p, TotemType.EARTH); }
    public static int pillarWidth(boolean mastered) { return mastered ? 3 : 2; }
    /**
     * With width 3 and offset -1 the pillar spans -1..1 around the anchor, so the wider pillar
     * stays centred.
     */
    public static int pillarOffset(boolean mastered) { return mastered ? -1 : 0; }
    public static int pillarHeight(boolean mastered) { return mastered ? 14 : 7; }
    public static int wallLength(boolean mastered) { return mastered ? 16 : 8; }
    public static int wallHeight(boolean mastered) { return mastered ? 4 : 2; }
    private EarthMasteryTuning() {}
}
