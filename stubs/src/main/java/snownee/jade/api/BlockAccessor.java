// Stand-in for Jade's BlockAccessor: the block the player looks at (level, position, state, block entity).
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** A looked-at block. {@link #create} reads the level at the moment it is called. */
public interface BlockAccessor extends Accessor {
    BlockPos getPosition();

    BlockState getBlockState();

    @Nullable BlockEntity getBlockEntity();

    default Block getBlock() {
        return getBlockState().getBlock();
    }

    /** The accessor Jade would make for a player looking at {@code pos}. */
    static BlockAccessor create(Level level, BlockPos pos, @Nullable Player player) {
        BlockPos at = pos.immutable();
        BlockState state = level.getBlockState(at);
        BlockEntity blockEntity = level.getBlockEntity(at);
        return new BlockAccessor() {
            @Override
            public Level getLevel() {
                return level;
            }

            @Override
            public @Nullable Player getPlayer() {
                return player;
            }

            @Override
            public BlockPos getPosition() {
                return at;
            }

            @Override
            public BlockState getBlockState() {
                return state;
            }

            @Override
            public @Nullable BlockEntity getBlockEntity() {
                return blockEntity;
            }
        };
    }
}
