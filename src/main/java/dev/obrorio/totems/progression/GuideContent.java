/*
 * Produces the text of the totem guide for each of the six totem types. pages builds four shared
 * pages (acquisition, bearer rules, activation with requirements or timer, and mastery progress),
 * then adds the type's ability pages from a switch. requirements formats deed counts from a
 * ProgressionRecord and routes Fire and Water to ElementGuideContent. color gives each type's
 * colour, name gives its display title, and time formats millisecond durations for the timer and
 * mastery lines.
 */
package dev.obrorio.totems.progression;

import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GuideContent {
    /**
     * Shared mastery description inserted into every type's mastery page.
     */
    public static final String MASTERY = "Wear this activated totem as a necklace for a total of two hours. "
            + "Mastery and its energy and armor bonuses belong to this individual totem. Mastery unlocks your "
            + "ultimate, strengthens abilities, increases energy and regeneration, shortens cooldowns, and "
            + "removes the activation time limit. Mastered movement uses energy to start, then travels "
            + "freely. Damaging sprint moves still cost energy.";

    /**
     * Each line's index must match the deed slot its event handler fills; exceeding a target still
     * displays, for example 70/64.
     */
    public static String requirements(TotemType t, ProgressionRecord r) {
        // Fire and Water return here, so the switch below only sees the other four types.
        if (t == TotemType.FIRE || t == TotemType.WATER) return ElementGuideContent.requirements(t, r);
        int[] deeds = r.deeds();
        return switch (t) {
            // Slots 0 to 2 match the stone, deepslate and dirt order used when blocks are mined.
            case EARTH -> "Stone Mined: " + deeds[0] + "/64"
                    + "\nDeepslate Mined: " + deeds[1] + "/64"
                    + "\nDirt Mined: " + deeds[2] + "/64";
            case AIR -> "Survive a 20 Block Fall: " + deeds[0] + "/1"
                    + "\nReach Height 300: " + deeds[1] + "/1"
                    + "\nFeathers Collected: " + deeds[2] + "/64";
            // Slots follow the wolf, pig and sheep order of the feeding handler.
            case SPIRIT -> "Wolves Fed: " + deeds[0] + "/14"
                    + "\nPigs Fed: " + deeds[1] + "/14"
                    + "\nSheep Fed: " + deeds[2] + "/14"
                    + "\nFeed bones to wolves, carrots to pigs and wheat to sheep.";
            // Slot 2 is guarded, so a two-entry deed array shows 0 Endermen.
            case DEATH -> "Undead Defeated: " + deeds[0] + "/14"
                    + "\nEcho Shards Collected: " + deeds[1] + "/8"
                    + "\nEndermen Defeated: " + (deeds.length > 2 ? deeds[2] : 0) + "/8";
            // Unreachable while Fire and Water are routed above, since the four cases cover the
            // remaining types.
            default -> throw new IllegalStateException("Element guides routed separately");
        };
    }

    /**
     * Returns a 24-bit RGB value. The switch expression has no default, so it compiles only while
     * it covers every TotemType; adding a type forces a new case here.
     */
    public static int color(TotemType t) {
        return switch (t) {
            case WATER -> 0x246DCC; case FIRE -> 0xD04820;
            case EARTH -> 0x45852E; case AIR -> 0xB44A36;
            case SPIRIT -> 0xB58B16; case DEATH -> 0x8D6CAE;
        };
    }

    /**
     * Lowercases under Locale.ROOT so the result doesn't depend on the server locale, then
     * capitalises the first letter: WATER gives "Water Totem".
     */
    public static String name(TotemType t) {
        String n = t.name().toLowerCase(Locale.ROOT);
        return Character.toUpperCase(n.charAt(0)) + n.substring(1) + " Totem";
    }

    /**
     * Returns four common pages plus three ability pages for Earth and Water, four for Spirit and
     * two for Fire, Air and Death, so six to eight in all.
     */
    public static List<String> pages(TotemType t, ProgressionRecord r) {
        List<String> out = new ArrayList<>();
        String title = name(t);
        // Exhaustive switch expression, so a new type fails to compile until it is given an origin
        // line.
        String origin = switch (t) {
            case FIRE -> "Found in rare shrines near Nether fortresses.";
            case WATER -> "Found in rare underwater sanctuaries.";
            case EARTH -> "Found in rare underground sanctuaries.";
            case AIR -> "Found in rare sanctuaries high in the sky.";
            case SPIRIT -> "Found in rare shrines in jungles.";
            case DEATH -> "Found in rare crypts in the End.";
        };
        out.add(title + "\n\nAcquisition:\n" + origin
                + "\n\nTo be a Totem bearer means to put your undivided trust within it and your own capabilities with using it.");
        out.add("Being a Bearer:\nArmor cannot be worn with an equipped totem. It returns to your inventory or drops safely nearby when full."
                + "\n\nProtection:\nGain 6 armor, or 8 to 15 after mastery.");
        // Awakened records replace the requirement list with a completion line, and mastered
        // records replace the timer with "Unlimited".
        out.add("Activation:\n" + (r.awakened() ? "Requirements complete. Your totem can awaken."
                : requirements(t, r))
                + "\n\nActivation Timer:\n" + (r.mastered() ? "Unlimited after mastery."
                : time(r.remainingMs()) + " / 10:00"
                + "\nRefills twice as fast while inactive. A partial charge is usable."));
        // Wear progress uses time(), so 5,400,000 ms reads "1:30:00" against the two-hour goal.
        out.add("Mastery:\n" + MASTERY + "\n\nProgress:\n"
                + (r.mastered() ? "Mastered" : time(r.wearMs()) + " / 2:00:00"));
        // Unlike the switches above, this switch statement is not checked for exhaustiveness, so a
        // type without a case silently gets no ability pages.
        switch (t) {
            case EARTH -> {
                out.add("Passives:\nStrength and improved pickaxes. Mastery adds Earthen Armor."
                        + "\n\nAlter Earth:\nRaise a pillar. Sneak to lower the ground without moving ores. The ground carries you down and back up. Both return afterward and cannot be stacked. Returning ground leaves room for anyone inside."
                        + "\n\nLiving Roots:\nRestrain nearby enemies.");
                out.add("Boulder Grip:\nPrepare rocks and attack to launch them. Cooldown starts after the final rock fires."
                        + "\n\nPebble Barrage:\nPrepare a volley. Right click to seek nearby hostile mobs."
                        + "\n\nEarth Surf:\nRide earth forward. Jump to launch off it.");
                out.add("Mastery Upgrades:\nLarger formations and more ammunition. Hold attack to fire in sequence. Roots tighten and hurt enemies. Sprint while surfing to ride a brief damaging wave."
                        + "\n\nCitadel:\nRaise a temporary fortified refuge with protective armor and empowered earth abilities.");
            }
            case SPIRIT -> {
                out.add("Wolf:\nMove faster and take less fall damage."
                        + "\n\nClaw Strike:\nSwipe a nearby enemy."
                        + "\n\nHowl:\nStrengthen your attacks."
                        + "\n\nPack Rush:\nRun on all fours and pounce."
                        + "\n\nPack Hunt:\nReveal and mark nearby prey.");
                out.add("Eagle:\nFall safely."
                        + "\n\nTalon Strike:\nSlash an enemy with talons."
                        + "\n\nWing Buffet:\nBeat your wings to push enemies away."
                        + "\n\nSpirit Flight:\nFly with spirit wings. Sprint to spiral."
                        + "\n\nSky Sight:\nSee nearby creatures clearly.");
                out.add("Squid:\nBreathe, swim and mine freely underwater."
                        + "\n\nTentacle Lash:\nWhip enemies with tentacles."
                        + "\n\nInk Veil:\nBlind and slow nearby enemies."
                        + "\n\nJet Surge:\nMove with your tentacles."
                        + "\n\nGrasp:\nSeize a target. Attack to throw it.");
                out.add("Mastery Upgrades:\nPaired strikes and stronger animal abilities. Wolf gains longer pounces and extra sprint attacks. Eagle gains larger wings and extra spirals. Squid gains controlled terrain climbing and a damaging squeeze instead of throwing."
                        + "\n\nExile:\nBanish nearby enemies into spirit form, disabling their attacks. Only activated Spirit users can hurt them."
                        + "\n\nExpel:\nEscape Exile and shorten your cooldowns.");
            }
            case WATER -> {
                out.add("Passives:\nBreathe underwater, swim faster and extinguish yourself. Underwater, become invisible and swim where you look. Projectiles pass through your water body."
                        + "\n\nWater Blast:\nDraw a water ball from your body. Attack to fire it."
                        + "\n\nGeyser:\nErupt water beneath an enemy, hurting and launching them upward.");
                out.add("Current Ride:\nRide a moving wave. Jump to launch off it."
                        + "\n\nFluid Body:\nBecome an invulnerable puddle for seven seconds, or fourteen after mastery. You can only attack with Water Blast. Heavy falls scatter your puddle. A lethal fall automatically triggers it if you have enough energy.");
                out.add("Mastery Upgrades:\nPrepare three water balls and fire them in sequence. Ice Shards adds a slowing volley. Ride a damaging sprint wave. Fluid Body lasts twice as long, uses no travel energy and works during Current Ride."
                        + "\n\nTsunami Cage:\nSend a great wave forward, leaving deep water that drowns and grounds enemies. The water freezes solid, then bursts into damaging ice shards. Water bearers can fly freely through it.");
            }
            case FIRE -> {
                out.add("Passives:\nResist fire and lava."
                        + "\n\nFlame Torrent:\nPour fire from your hand."
                        + "\n\nIgnite:\nSet a target and nearby enemies alight."
                        + "\n\nConsume Flame:\nAbsorb nearby flames to regain energy and build backup energy. This reserve is used after your main energy runs out.");
                out.add("Blast Launch:\nLaunch into controlled flight for four seconds. Landing ends flight."
                        + "\n\nMastery Upgrades:\nFire pours from both hands. Heat Wave replaces Ignite with a travelling wall of flame. Blast Launch lasts until you land or stop it. Tap sprint for fiery Boosts. Each spent Boost recovers in 2.7 seconds, one at a time. Fireball prepares up to three explosive charges in your hand. Attack to launch them; hold to fire in sequence. Cooldown starts after the final shot."
                        + "\n\nInferno Release:\nSend an expanding fire front from your body to strike nearby enemies.");
            }
            case AIR -> {
                out.add("Passives:\nFall safely, resist knockback and deflect approaching projectiles."
                        + "\n\nAir Blast:\nFire a powerful gust that pushes enemies away."
                        + "\n\nSuffocation:\nDraw the air from a target."
                        + "\n\nWind Grasp:\nHold an enemy in the air. Attack to throw them.");
                out.add("Flight:\nFly freely. Sprint to accelerate."
                        + "\n\nVacuum Field:\nPlace a vortex that gathers and hurts enemies."
                        + "\n\nMastery Upgrades:\nStronger gusts, faster flight and larger fields. Suffocate several enemies and throw held targets farther."
                        + "\n\nCyclone:\nGuide a tornado that lifts enemies and attacks them with borrowed ground.");
            }
            case DEATH -> {
                out.add("Passives:\nCollect lingering souls to restore energy and health. While worn, Death halves all incoming damage. An active totem saves you from death as a flying wisp for four seconds, or eight after mastery. Return with a quarter of your health. This rescue recharges in one minute."
                        + "\n\nTelekinetic Blast:\nRelease a forceful psychic strike."
                        + "\n\nNightmare:\nMake an enemy see hostile creatures. You see their projections outlined in black. Before mastery, these illusions last ten seconds and cannot hurt them.");
                out.add("Death Step:\nDissolve and reappear at a safe destination."
                        + "\n\nHaunt:\nRaise four allies for twenty seconds. Souls extend their stay. Mastery allows eight until defeated, and souls heal them. They defend you. Aim Death Step at one to recall it. Sneak and use Haunt to dismiss the aimed ally, or all if aiming elsewhere. They leave when your totem stops."
                        + "\n\nMastery Upgrades:\nBlast from both hands. Telekinesis lets you hold and throw enemies. Nightmares gain individual health and attacks, lasting until defeated. Gain extra Death Steps."
                        + "\n\nOpen the Veil:\nOpen a dark rift and release a host of spirit golems, skeletons, zombies and phantoms.");
            }
        }
        return out;
    }

    /**
     * Truncates to whole seconds and switches format at one hour: 59,999 ms reads "0:59", 600,000
     * ms reads "10:00" and 3,661,000 ms reads "1:01:01".
     */
    public static String time(long ms) {
        long s = ms / 1000L;
        return s >= 3600L
                ? String.format("%d:%02d:%02d", s / 3600L, s / 60L % 60L, s % 60L)
                : String.format("%d:%02d", s / 60L, s % 60L);
    }
}
