package net.torrorel.arcforge.block.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.machine.interaction.FluidInteractable;

/**
 * A single-block machine: faces away from the player who placed it, lights while working, fills and drains its
 * interaction tank with buckets and opens its menu on use.
 */
public abstract class MachineBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    protected MachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /**
     * Empties a full bucket into the machine's interaction tank when all of it fits, or fills an empty bucket with a
     * bucket's worth of a fluid that has a bucket; the held bucket is swapped only for a player without infinite
     * materials.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        if (!(stack.getItem() instanceof BucketItem bucket)
                || !(level.getBlockEntity(pos) instanceof FluidInteractable interactable)
                || interactable.getInteractionFluidHandler() == null) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        ResourceHandler<FluidResource> handler = interactable.getInteractionFluidHandler();
        if (bucket.content != Fluids.EMPTY) {
            try (Transaction transaction = Transaction.openRoot()) {
                if (handler.insert(FluidResource.of(bucket.content), 1000, transaction) == 1000) {
                    transaction.commit();
                    swap(player, hand, stack, new ItemStack(Items.BUCKET));
                }
            }
            return InteractionResult.SUCCESS;
        }
        for (int i = 0; i < handler.size(); i++) {
            FluidResource fluid = handler.getResource(i);
            if (fluid.isEmpty() || fluid.getFluid().getBucket() == Items.AIR) {
                continue;
            }
            try (Transaction transaction = Transaction.openRoot()) {
                if (handler.extract(fluid, 1000, transaction) == 1000) {
                    transaction.commit();
                    swap(player, hand, stack, new ItemStack(fluid.getFluid().getBucket()));
                    break;
                }
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** Takes one of the held stack for {@code result}, into the emptied hand, the inventory or dropped at the player. */
    public static void swap(Player player, InteractionHand hand, ItemStack stack, ItemStack result) {
        if (!player.hasInfiniteMaterials()) {
            stack.shrink(1);
            if (stack.isEmpty()) {
                player.setItemInHand(hand, result);
            } else if (!player.getInventory().add(result)) {
                player.drop(result, false, Prediction.SERVER_ONLY);
            }
        }
    }

    /** Opens the machine's menu, with its position in the extra data. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MenuProvider machine) {
            player.openMenu(machine, pos);
        }
        return InteractionResult.SUCCESS;
    }
}
