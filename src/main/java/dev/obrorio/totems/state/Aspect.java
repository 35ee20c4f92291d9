/*
 * Aspects, with a loader for saved values.
 */
package dev.obrorio.totems.state;

public enum Aspect { WOLF, EAGLE, SQUID;
    public static Aspect saved(String name, int legacy) {
        if(!name.isEmpty()) try { return valueOf(name); } catch(IllegalArgumentException ignored) {}
        // Unknown names fall back to the legacy number: floorMod(-1,4)=3 gives SQUID, 0 gives
        // WOLF.
        return switch(Math.floorMod(legacy,4)){ case 1->WOLF; case 2->EAGLE; case 3->SQUID; default->WOLF; };
    }
}
