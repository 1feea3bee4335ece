/*
 * Block for the wired machine link: a horizontally facing block with a lit flag whose logic lives
 * in WiredMachineLinkBlockEntity. Placing it turns it toward the placer and records the placing
 * player as owner on the block entity. Using it with an empty hand opens the block entity's menu
 * on the server. On server levels, a ticker calls the entity's serverTick with the level, position
 * and current state.
 */
package net.torrorel.arcforge.block.logistics;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.torrorel.arcforge.blockentity.logistics.WiredMachineLinkBlockEntity;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

import org.jspecify.annotations.Nullable;

/**
 * The Wired Machine Link: the far end of a link conduit run, serving the linked machine on its own
 * faces (see {@link WiredMachineLinkBlockEntity}).
 */
public class WiredMachineLinkBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** The screen is lit while the link is linked. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public WiredMachineLinkBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts facing north and unlit until placement and the block entity change the state.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The screen faces the player placing it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Ownership is set only when the placer is a player and the block entity is already
        // present at pos.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof WiredMachineLinkBlockEntity link) {
            link.ownership().setOwner(player.getUUID());
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof WiredMachineLinkBlockEntity link) {
            // Opening with pos writes the position for the client, so the client-side menu can
            // find the same block entity.
            player.openMenu(link, pos);
        }
        // SUCCESS is returned on both sides, even when no block entity is found, so the client
        // still swings the hand.
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WiredMachineLinkBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                          BlockEntityType<T> type) {
        // Server levels only; serverTick receives the server level plus the ticked position and
        // state, and other block entity types get no ticker from the helper.
        return level instanceof ServerLevel server
                ? createTickerHelper(type, ModBlockEntityTypes.WIRED_MACHINE_LINK.get(),
                        (lvl, pos, s, link) -> link.serverTick(server, pos, s))
                : null;
    }
}
