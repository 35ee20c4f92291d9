// Stand-in for Minecraft's LevelResource: only what the mod calls.
package net.minecraft.world.level.storage;

/** A place inside a world's save folder, by relative path. */
public class LevelResource {
    /** The world's save folder itself. */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    public LevelResource(String id) { this.id = id; }

    public String id() { return id; }

    @Override public String toString() { return "/" + id; }
}
