/*
 * Makes a waterloggable rack block whose block entity stores fuel rods. Using a fuel rod on it
 * passes the rod to the block entity, and sneak-using it with an empty hand takes one back out.
 * The waterlogged flag is set once at placement from the water already at the clicked position,
 * and is then reported back to the level as a water source. Contents change only on the server,
 * but both sides return SUCCESS for a handled click.
 */
package net.torrorel.arcforge.block.nuclear;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.torrorel.arcforge.blockentity.nuclear.SpentFuelRackBlockEntity;
import net.torrorel.arcforge.item.nuclear.FuelRodItem;

/** A spent fuel rack, placed in water for a pool: use a fuel rod to rack it, sneak-use empty-handed to take one back. */
public class SpentFuelRackBlock extends NuclearEntityBlock {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public SpentFuelRackBlock(Supplier<? extends BlockEntityType<?>> type, BlockBehaviour.Properties properties) {
        super(type, properties);
        // A new rack starts dry; getStateForPlacement overrides this from the target position.
        registerDefaultState(stateDefinition.any().setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WATERLOGGED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Only a water source counts, because flowing water is a different fluid, so a rack placed
        // into a stream starts dry.
        return defaultBlockState().setValue(WATERLOGGED,
                context.getLevel().getFluidState(context.getClickedPos()).is(Fluids.WATER));
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // While waterlogged the block reports a still water source; otherwise it uses the parent's
        // fluid state.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Any other item, or a position without a rack entity, returns TRY_WITH_EMPTY_HAND so the
        // game falls back to useWithoutItem.
        if (!FuelRodItem.isFuelRod(stack) || !(level.getBlockEntity(pos) instanceof SpentFuelRackBlockEntity rack)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // One rod leaves the held stack only when insert accepted it, so a rejected rod stays in
        // the hand; consume leaves the stack alone for players with infinite materials.
        if (!level.isClientSide() && rack.insert(stack)) {
            stack.consume(1, player);
        }
        // Still SUCCESS when the server refused the rod, so the click is handled here either way.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // A plain empty-hand use passes; only a sneaking player can take a rod out.
        if (!player.isShiftKeyDown() || !(level.getBlockEntity(pos) instanceof SpentFuelRackBlockEntity rack)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            // Whatever extract returns is handed straight to the inherited give helper.
            give(player, rack.extract());
        }
        return InteractionResult.SUCCESS;
    }
}
