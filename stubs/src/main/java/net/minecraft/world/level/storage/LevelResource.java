// Stand-in for Minecraft's LevelResource: a named place inside a world's folder.
package net.minecraft.world.level.storage;

/** A relative path inside the world folder. */
public final class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
