// Stand-in for Minecraft's TickableSoundInstance: only what the mod calls.
package net.minecraft.client.resources.sounds;

/** A sound the sound manager ticks while it plays, until it reports itself stopped. */
public interface TickableSoundInstance extends SoundInstance {
    boolean m_7801_();

    void m_7788_();
}
