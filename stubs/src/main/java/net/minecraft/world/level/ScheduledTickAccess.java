// Stand-in for Minecraft's ScheduledTickAccess: scheduling block ticks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

/** Schedules a block's {@code tick} after a delay in game ticks. */
public interface ScheduledTickAccess {
    void scheduleTick(BlockPos pos, Block block, int delay);
}
