// Stand-in for Minecraft's ChunkAccess: a chunk's position, sections and block entities.
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/** A 16-wide column of sections with its block entities and attachments. */
public abstract class ChunkAccess extends AttachmentHolder {
    protected final ChunkPos pos;
    protected final int minY;
    protected final LevelChunkSection[] sections;

    protected ChunkAccess(ChunkPos pos, int minY, int height) {
        this.pos = pos;
        this.minY = minY;
        this.sections = new LevelChunkSection[height >> 4];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection();
        }
    }

    public ChunkPos getPos() {
        return pos;
    }

    public int getMinY() {
        return minY;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public abstract BlockState getBlockState(BlockPos pos);

    public abstract Map<BlockPos, BlockEntity> getBlockEntities();

    /** Marks the chunk changed; the stand-in host saves no chunks, so nothing more happens. */
    public void markUnsaved() {
    }
}
