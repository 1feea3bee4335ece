/*
 * The column's controller block carries the DistillationArrayBlockEntity that the casings reach
 * through ColumnPart. Its state joins its own FACING with LIT and FORMED from ColumnPart, and the
 * facing is set opposite the placer's view. It ticks only on the server, through
 * MachineBlockEntity.controlled, and using it opens its own menu. It overrides neither onPlace nor
 * affectNeighborsAfterRemoval, so its own placement or removal requests no check the way a
 * casing's does.
 */
package net.torrorel.arcforge.block.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.DistillationArrayBlockEntity;

import org.jspecify.annotations.Nullable;

/** The distillation column's controller, set in a tray level facing out. */
public class DistillationArrayControllerBlock extends BaseEntityBlock implements ColumnPart {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public DistillationArrayControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // LIT and FORMED come from ColumnPart. All three properties must be registered in
        // createBlockStateDefinition below, or setValue here throws.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false)
                .setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT, FORMED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A player looking east places the controller facing west, toward the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DistillationArrayBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        if (level instanceof ServerLevel server) {
            // One ticker serves any block entity type; only column entities get serverTick.
            return MachineBlockEntity.controlled((lvl, pos, st, be) -> {
                if (be instanceof DistillationArrayBlockEntity column) {
                    column.serverTick(server);
                }
            });
        }
        // Client levels get no ticker.
        return null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // The menu opens only on the server, with this block's position as extra data; the client
        // returns SUCCESS alone.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MenuProvider menu) {
            player.openMenu(menu, pos);
        }
        return InteractionResult.SUCCESS;
    }
}
