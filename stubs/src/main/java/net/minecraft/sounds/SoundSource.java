// Stand-in for Minecraft's SoundSource: only what the mod calls.
package net.minecraft.sounds;

/** Sound categories, each with its own volume slider. */
public enum SoundSource {
    MASTER,
    MUSIC,
    RECORDS,
    WEATHER,
    BLOCKS,
    HOSTILE,
    NEUTRAL,
    PLAYERS,
    AMBIENT,
    VOICE;
}
