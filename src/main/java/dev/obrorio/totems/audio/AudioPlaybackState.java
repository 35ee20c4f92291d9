/*
 * Sound may play only in a world and unpaused, and, while unfocused, only if unfocused muting is
 * off.
 */
package dev.obrorio.totems.audio;

public final class AudioPlaybackState {
    public static boolean allows(boolean inWorld, boolean paused, boolean focused,
                                 boolean muteUnfocused) {
        return inWorld && !paused && (focused || !muteUnfocused);
    }

    private AudioPlaybackState() {}
}
