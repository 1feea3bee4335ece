// Stand-in for Minecraft's ClientChunkCache: the client level's loaded chunks.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

/** Reads the chunks the client level holds. */
public class ClientChunkCache {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    /** The chunk if loaded, else {@code null}. */
    public @Nullable LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.getChunkIfLoaded(chunkX, chunkZ);
    }
}
