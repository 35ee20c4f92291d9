/*
 * Builds the activation requirement text for Fire and any other type, which falls into the Water
 * branch; GuideContent sends only Fire and Water here, and pages hands back to GuideContent's full
 * page builder.
 */
package dev.obrorio.totems.progression;

import dev.obrorio.totems.state.TotemType;

import java.util.List;

public final class ElementGuideContent {
    public static String requirements(TotemType t, ProgressionRecord r) {
        int[] deeds = r.deeds();
        // Stored units are converted for display: slot 1 ticks divided by 20 give seconds and
        // Water slot 0 hundredths divided by 100 give blocks; slot 2 shows 0 when the array has
        // only two entries.
        return t == TotemType.FIRE ? "Blazes Defeated: " + deeds[0] + "/14"
                + "\nTime Survived Burning: " + deeds[1] / 20 + "/30 seconds"
                + "\nObsidian Collected: " + (deeds.length > 2 ? deeds[2] : 0) + "/16"
                : "Distance Swum: " + (deeds[0] / 100) + "/1,000 blocks"
                + "\nGuardians Defeated: " + deeds[1] + "/3"
                + "\nFish Caught: " + (deeds.length > 2 ? deeds[2] : 0) + "/16";
    }
    public static List<String> pages(TotemType t, ProgressionRecord r) { return GuideContent.pages(t, r); }
    private ElementGuideContent() {}
}
