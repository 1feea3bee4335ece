// Stand-in for Minecraft's ServerChunkCache: the server level's chunk source.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import org.jspecify.annotations.Nullable;

/** Gives a server level's chunks and its generator. */
public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    /** The chunk if it is loaded, else null. */
    public @Nullable LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.getChunkIfLoaded(chunkX, chunkZ);
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }
}
