// Stand-in for Minecraft's LevelAccessor: a level that can be read, written and ticked.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Read and write access to a level, with scheduled ticks. */
public interface LevelAccessor extends LevelReader, ScheduledTickAccess {
    /** Sets a block with the update flags of {@code Block} (1 neighbours, 2 clients, ...). */
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    RandomSource getRandom();

    long getGameTime();
}
