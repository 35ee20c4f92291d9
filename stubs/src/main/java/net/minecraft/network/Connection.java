// Stand-in for Minecraft's Connection: only what the mod calls.
package net.minecraft.network;

/** One network connection between a client and a server; in memory when both run in this process. */
public class Connection {
    private final boolean memory;

    public Connection(boolean memory) {
        this.memory = memory;
    }

    public boolean m_129536_() {
        return memory;
    }
}
