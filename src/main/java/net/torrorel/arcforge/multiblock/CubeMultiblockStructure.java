package net.torrorel.arcforge.multiblock;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.torrorel.arcforge.blockentity.multiblock.CubeMultiblockBlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * A solid 3×3×3 cube of one casing block. Every casing carries a block entity; the one at the
 * cube's centre runs the structure.
 */
public final class CubeMultiblockStructure<T extends CubeMultiblockBlockEntity> {
    private final Supplier<? extends Block> casing;
    private final Class<T> type;

    public CubeMultiblockStructure(Supplier<? extends Block> casing, Class<T> type) {
        this.casing = casing;
        this.type = type;
    }

    /** Whether {@code centre} is the middle of a whole, loaded cube of the casing. */
    public boolean isComplete(Level level, BlockPos centre) {
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-1, -1, -1), centre.offset(1, 1, 1))) {
            if (!level.isLoaded(pos) || !level.getBlockState(pos).is(casing.get())) {
                return false;
            }
        }
        return true;
    }

    /** The formed cube holding {@code pos}, or null. */
    public @Nullable T findController(Level level, BlockPos pos) {
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
            if (type.isInstance(level.getBlockEntity(at))) {
                T controller = type.cast(level.getBlockEntity(at));
                if (controller.isFormed() && controller.isInside(pos)) {
                    return controller;
                }
            }
        }
        return null;
    }

    /** Asks every casing that could be a centre around {@code pos} to check its cube. */
    public void notifyChanged(Level level, BlockPos pos) {
        if (level.isClientSide()) {
            return;
        }
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
            if (level.getBlockEntity(at) instanceof CubeMultiblockBlockEntity cube) {
                cube.requestCheck();
            }
        }
    }
}
