// Stand-in for Forge's ClientPlayerNetworkEvent: only what the mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** The local player leaves the server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
