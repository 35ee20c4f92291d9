// Stand-in for Minecraft's Resource: only what the mod calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/** A file in a resource pack, opened on demand. */
public class Resource {
    /** Opens the resource's bytes. */
    @FunctionalInterface
    public interface Opener {
        InputStream open() throws IOException;
    }

    private final String source;
    private final Opener opener;

    public Resource(String source, Opener opener) {
        this.source = source;
        this.opener = opener;
    }

    public String source() { return source; }

    public InputStream m_215507_() throws IOException { return opener.open(); }
}
