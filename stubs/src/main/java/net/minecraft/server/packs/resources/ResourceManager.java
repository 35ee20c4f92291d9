// Stand-in for Minecraft's ResourceManager: only what the mod calls.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Finds resources by id. */
public interface ResourceManager {
    /** The resource with that id, if a pack has it. */
    Optional<Resource> m_213713_(ResourceLocation id);

    /** Opens the resource with that id; a missing one is a FileNotFoundException. */
    default InputStream m_215595_(ResourceLocation id) throws IOException {
        Optional<Resource> resource = m_213713_(id);
        if (resource.isEmpty()) throw new FileNotFoundException(id.toString());
        return resource.get().m_215507_();
    }

    /** Opens the resource with that id as UTF-8 text. */
    default BufferedReader m_215597_(ResourceLocation id) throws IOException {
        return new BufferedReader(new InputStreamReader(m_215595_(id), StandardCharsets.UTF_8));
    }

    /** Resources read from the classpath under root/NAMESPACE/PATH (root is "assets" or "data"). */
    static ResourceManager classpath(String root) {
        return id -> {
            String name = root + "/" + id.m_135827_() + "/" + id.m_135815_();
            URL url = ResourceManager.class.getClassLoader().getResource(name);
            return url == null ? Optional.empty() : Optional.of(new Resource(name, url::openStream));
        };
    }
}
