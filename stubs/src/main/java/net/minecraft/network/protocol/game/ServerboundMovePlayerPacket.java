// Stand-in for Minecraft's ServerboundMovePlayerPacket: only what the host's client sends.
package net.minecraft.network.protocol.game;

/** Where the client's player went and how it faces. */
public class ServerboundMovePlayerPacket {
    private final double x, y, z;
    private final float yRot, xRot;

    public ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public double m_14659_(double otherwise) { return x; }
    public double m_14662_(double otherwise) { return y; }
    public double m_14665_(double otherwise) { return z; }
    public float m_14668_(float otherwise) { return yRot; }
    public float m_14671_(float otherwise) { return xRot; }
}
