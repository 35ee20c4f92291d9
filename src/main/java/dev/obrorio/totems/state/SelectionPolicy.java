/*
 * Picks the hand-held totem over the necklace (0, 1, or -1 for neither) and lists HUD actions.
 */
package dev.obrorio.totems.state;

public final class SelectionPolicy {
    public static int select(boolean mainhand, boolean necklace) { return mainhand ? 0 : necklace ? 1 : -1; }
    public static Action[] hudActions(TotemType type, boolean active) { if (!active) return new Action[]{Action.ACTIVATE}; return Action.values(); }
}
