package dev.obrorio.totems.client;

/** Start tick and expiry tick of a client-side effect. */
public record EffectTimeline(int birth, int expiry) {
    /**
     * Birth is kept and only expiry moves: now 100 and duration 40 give expiry 140.
     */
    public EffectTimeline refresh(int now, int duration) { return new EffectTimeline(birth, now + duration); }
}
