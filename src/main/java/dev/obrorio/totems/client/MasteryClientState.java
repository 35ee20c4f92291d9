/*
 * Remembers the latest mastery variant sent for each source for 20 ticks. mastered() honours that
 * expiry. suffocation() and rush() read the stored variant even after it expires, and return 3
 * only when nothing was ever received for the source.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.network.TotemNetwork;

import java.util.HashMap;
import java.util.Map;

public final class MasteryClientState {
    private record View(TotemNetwork.MasteryVariant variant, int expires) {}

    private static final Map<Integer, View> VIEWS = new HashMap<>();

    public static void accept(TotemNetwork.MasteryVariant variant) {
        // A received variant stays valid for 20 ticks.
        VIEWS.put(variant.source(), new View(variant, ClientState.ticks + 20));
    }

    public static boolean mastered(int source, int type) {
        View view = VIEWS.get(source);
        // A variant received at tick 50 expires at 70, so it answers true only for ticks 50 to 69,
        // and only when the type matches and the mastered flag is set.
        return view != null && view.expires > ClientState.ticks && view.variant.type() == type
                && view.variant.mastered();
    }

    public static int suffocation(int source) {
        View view = VIEWS.get(source);
        return view == null ? 3 : view.variant.suffocation();
    }

    public static int rush(int source) {
        View view = VIEWS.get(source);
        return view == null ? 3 : view.variant.rush();
    }

    public static void clear() { VIEWS.clear(); }

    private MasteryClientState() {}
}
