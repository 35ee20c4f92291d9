// Stand-in for Minecraft's ResourceManagerReloadListener: only what the mod calls.
package net.minecraft.server.packs.resources;

/** Told when the resources were (re)loaded. */
@FunctionalInterface
public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
