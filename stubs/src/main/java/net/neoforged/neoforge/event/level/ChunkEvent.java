// Stand-in for NeoForge's ChunkEvent: events about a chunk being loaded or unloaded.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;

/** An event about a chunk of a level; posted on {@code NeoForge.EVENT_BUS}. */
public abstract class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    protected ChunkEvent(ChunkAccess chunk, LevelAccessor level) {
        super(level);
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    /** Posted when a chunk is loaded (for the stand-in level: when it is first created). */
    public static class Load extends ChunkEvent {
        public Load(ChunkAccess chunk, LevelAccessor level) {
            super(chunk, level);
        }

        /** Whether the chunk was just generated: always, as the stand-in level posts Load only on creation. */
        public boolean isNewChunk() {
            return true;
        }
    }

    /** Posted when a chunk is unloaded. */
    public static class Unload extends ChunkEvent {
        public Unload(ChunkAccess chunk, LevelAccessor level) {
            super(chunk, level);
        }
    }
}
