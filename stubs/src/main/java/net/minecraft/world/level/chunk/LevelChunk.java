// Stand-in for Minecraft's LevelChunk: a loaded chunk of a level.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A loaded chunk of a {@link Level}: block states in sections plus block entities by position. The level does
 * the updates and callbacks; the chunk only stores.
 */
public class LevelChunk extends ChunkAccess {
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level.getMinY(), level.getHeight());
    }

    private int sectionIndex(int y) {
        return (y - minY) >> 4;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int index = sectionIndex(pos.getY());
        if (index < 0 || index >= sections.length) {
            return Blocks.AIR.defaultBlockState();
        }
        return sections[index].getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    /** Stores a state with no updates or callbacks and returns the one it replaced. */
    public BlockState setBlockStateRaw(BlockPos pos, BlockState state) {
        int index = sectionIndex(pos.getY());
        if (index < 0 || index >= sections.length) {
            return Blocks.AIR.defaultBlockState();
        }
        return sections[index].setBlockState(pos.getX(), pos.getY(), pos.getZ(), state);
    }

    /** The block entities of this chunk by position (a live map). */
    @Override
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }
}
