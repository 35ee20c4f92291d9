// Stand-in for Minecraft's ServerboundPlayerCommandPacket: only the sprint commands the host's client sends.
package net.minecraft.network.protocol.game;

/** A command of the client's player to the server: here, that it starts or stops sprinting. */
public class ServerboundPlayerCommandPacket {
    public enum Action { START_SPRINTING, STOP_SPRINTING }

    public final Action action;

    public ServerboundPlayerCommandPacket(Action action) {
        this.action = action;
    }
}
