/*
 * Lists the retired ids: the two altar blocks, and as items those altars plus the two cores.
 */
package dev.obrorio.totems.registry;

public final class LegacyContentPolicy {
    public static boolean discardBlock(String namespace, String path) {
        return "zambesitotems".equals(namespace)
                && ("earth_altar".equals(path) || "spirit_altar".equals(path));
    }

    public static boolean discardItem(String namespace, String path) {
        // && binds tighter than ||, so this reads as discardBlock, or a namespace match together
        // with a core path.
        return discardBlock(namespace, path)
                || "zambesitotems".equals(namespace)
                && ("earth_core".equals(path) || "spirit_core".equals(path));
    }

    private LegacyContentPolicy() {
    }
}
