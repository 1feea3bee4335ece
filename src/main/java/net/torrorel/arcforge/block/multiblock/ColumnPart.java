/*
 * Shared behaviour for the distillation column's blocks, which are also port holders. Each part
 * finds its controller through DistillationStructure from its own position. A wrench use and a
 * block change both go through requestCheck, which asks that controller to check its structure.
 * Unlike the cascade's wrench, this one sends no message and does nothing on the client.
 */
package net.torrorel.arcforge.block.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.torrorel.arcforge.blockentity.multiblock.DistillationArrayBlockEntity;
import net.torrorel.arcforge.multiblock.DistillationStructure;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.MultiblockPart;
import net.torrorel.arcforge.multiblock.PortHolder;

import org.jspecify.annotations.Nullable;

/** A block of the distillation column: its casings and its controller. */
public interface ColumnPart extends MultiblockPart, PortHolder {
    BooleanProperty FORMED = BooleanProperty.create("formed");
    /**
     * The vanilla lit property, so the column controller's LIT is the same property object that
     * other lit blocks use.
     */
    BooleanProperty LIT = BlockStateProperties.LIT;

    @Override
    default @Nullable MultiblockController findController(Level level, BlockPos pos) {
        return DistillationStructure.findController(level, pos);
    }

    @Override
    default InteractionResult useWrench(UseOnContext context) {
        // The wrench uses the same path as placement and removal, so no check runs immediately.
        requestCheck(context.getLevel(), context.getClickedPos());
        return InteractionResult.SUCCESS;
    }

    /** Asks the column around {@code pos} to check its structure. */
    static void requestCheck(Level level, BlockPos pos) {
        // Client levels skip the lookup, and a position with no column found does nothing.
        if (!level.isClientSide()) {
            DistillationArrayBlockEntity column = DistillationStructure.findController(level, pos);
            if (column != null) {
                column.requestCheck();
            }
        }
    }
}
