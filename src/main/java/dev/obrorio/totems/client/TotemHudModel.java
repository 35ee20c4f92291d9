/*
 * Maps totem state to HUD text: the passive label, which sections are shown and a display name for
 * an aspect.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.state.Aspect;
import dev.obrorio.totems.state.TotemType;

public final class TotemHudModel {
    private TotemHudModel() {}

    /**
     * Only EARTH and SPIRIT vary: EARTH adds Earthen Armor when advanced and SPIRIT picks its
     * label by aspect. The aspect is ignored for every other type.
     */
    public static String passiveLabel(TotemType type, Aspect aspect, boolean advanced) {
        return switch (type) {
            case WATER -> "Water Breathing, Swimming, Underwater Mining & Automatic Extinguishing";
            case FIRE -> "Fireproof";
            case AIR -> "Fall Protection, Knockback Resistance & Projectile Deflection";
            case EARTH -> advanced ? "Strength, Mining & Earthen Armor" : "Strength & Mining";
            case SPIRIT -> switch (aspect) {
                case WOLF -> "Speed & Fall Resistance";
                case EAGLE -> "Fall Protection";
                case SQUID -> "Water Breathing, Swimming & Underwater Mining";
            };
            case DEATH -> "Lingering Souls";
        };
    }

    /** Which HUD sections are shown. */
    public record Visibility(boolean requirements, boolean prompt, boolean reserve,
            boolean energy, boolean abilities) {}
    public static Visibility visibility(boolean awakened, boolean hasAspect,
            boolean advanced) {
        // Before awakening only the requirements show. After it, energy is always shown and the
        // reserve only when not advanced, while having an aspect switches the prompt off and the
        // abilities on.
        if (!awakened) return new Visibility(true, false, false, false, false);
        if (!hasAspect) return new Visibility(false, true, !advanced, true, false);
        return new Visibility(false, false, !advanced, true, true);
    }

    public static String animal(Aspect aspect) {
        // The enum name is lower-cased and its first letter upper-cased, so WOLF becomes "Wolf".
        String raw = aspect.name().toLowerCase(java.util.Locale.ROOT);
        return Character.toUpperCase(raw.charAt(0)) + raw.substring(1);
    }
}
