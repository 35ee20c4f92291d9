// Stand-in for Minecraft's LocalPlayer: only what the mod calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

/** The player this client controls, with its movement input. */
public class LocalPlayer extends AbstractClientPlayer {
    public final Input input = new Input();

    public LocalPlayer(ClientLevel level, String profileName) {
        super(level, profileName);
    }

    @Override
    public boolean m_7578_() {
        return true;
    }

    /** This client controls its own player. */
    @Override
    public boolean m_6109_() {
        return true;
    }

    /** Sneaking moves the player slowly. */
    public boolean m_108635_() {
        return input.f_108573_;
    }

    /** The local player raises dust only while its own keys move it. */
    @Override
    public boolean m_5843_() {
        return super.m_5843_() && (input.f_108567_ != 0F || input.f_108566_ != 0F);
    }
}
