/*
 * Holds a timed two-aspect combination: start opens a window ending 400 after now and sets the
 * secondary opposite the clicked aspect, selectMovement changes it only inside the window, and
 * movement returns a non-primary aspect until the window ends, then the primary.
 */
package dev.obrorio.totems.spirit;

import dev.obrorio.totems.state.Aspect;

public class CombinationState {
    private long ends;
    private Aspect secondary = Aspect.EAGLE;

    public void start(Aspect clicked, long now) {
        ends = now + 400L;
        secondary = clicked == Aspect.EAGLE ? Aspect.WOLF : Aspect.EAGLE;
    }

    public boolean selectMovement(Aspect selected, Aspect primary, long now) {
        if (now >= ends || selected == primary) return false;
        secondary = selected;
        return true;
    }

    public Aspect movement(Aspect primary, long now) {
        if (now >= ends) return primary;
        return secondary == primary ? (primary == Aspect.EAGLE ? Aspect.WOLF : Aspect.EAGLE) : secondary;
    }

    public Aspect attack(Aspect primary, long now) {
        return primary;
    }
}
