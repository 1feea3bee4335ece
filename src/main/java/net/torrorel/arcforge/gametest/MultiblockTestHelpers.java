package net.torrorel.arcforge.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Helpers of the game tests that build cube multiblocks. */
public final class MultiblockTestHelpers {
    private MultiblockTestHelpers() {
    }

    /** Fills the 3×3×3 cube from {@code min} with {@code block}. */
    static void buildCube(GameTestHelper helper, BlockPos min, Block block) {
        for (BlockPos pos : BlockPos.betweenClosed(min, min.offset(2, 2, 2))) {
            helper.setBlock(pos.immutable(), block);
        }
    }

    /** The block entity at the centre of the cube from {@code min}: the one that runs it. */
    static <T extends BlockEntity> T centre(GameTestHelper helper, BlockPos min, Class<T> type) {
        return helper.getBlockEntity(min.offset(1, 1, 1), type);
    }
}
