// Stand-in for Minecraft's SoundInstance: only what the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** A sound to play: what, on which channel, how loud, how high, where. */
public interface SoundInstance {
    public enum Attenuation {
        NONE, LINEAR;
    }

    SoundEvent sound();

    SoundSource source();

    float volume();

    float pitch();

    double x();

    double y();

    double z();

    boolean looping();

    /** Whether it may start while its volume is still zero. */
    default boolean m_7784_() { return false; }
}
