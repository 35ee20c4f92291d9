// Stand-in for Minecraft's AbstractTexture: only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

/** A texture with a plain id handed out in order, as GL would hand out names. */
public abstract class AbstractTexture implements AutoCloseable {
    private static final Map<Integer, AbstractTexture> LIVE = new HashMap<>();
    private static int nextId = 1;
    private int id = -1;

    public int m_117963_() {
        if (id == -1) {
            id = nextId++;
            LIVE.put(id, this);
        }
        return id;
    }

    /** The live texture holding an id, or null. */
    public static AbstractTexture byId(int id) { return LIVE.get(id); }

    /** Frees the id; the next m_117963_ hands out a new one. */
    public void releaseId() {
        if (id != -1) LIVE.remove(id);
        id = -1;
    }

    @Override
    public void close() {
        releaseId();
    }
}
