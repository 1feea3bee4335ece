/*
 * Manages the filter in the shower head. Using a HEPA filter swaps it into the block entity, and
 * sneaking with an empty hand takes the fitted filter out. Both change the entity only on the
 * server and hand the removed item to the player through the inherited give.
 */
package net.torrorel.arcforge.block.nuclear;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.torrorel.arcforge.blockentity.nuclear.DecontaminationShowerBlockEntity;
import net.torrorel.arcforge.registry.ModItems;

/** The shower head: use a HEPA filter to fit it (the old one comes back), sneak-use empty-handed to take the filter out. */
public class DecontaminationShowerBlock extends NuclearEntityBlock {
    public DecontaminationShowerBlock(Supplier<? extends BlockEntityType<?>> type, BlockBehaviour.Properties properties) {
        super(type, properties);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Any other item, or a missing shower entity, goes to the parent's handling, such as
        // pouring a bucket.
        if (!stack.is(ModItems.HEPA_FILTER.get()) || !(level.getBlockEntity(pos) instanceof DecontaminationShowerBlockEntity shower)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        if (!level.isClientSide()) {
            // The swap runs before the held stack is shrunk by one. give skips an empty result, so
            // fitting into an empty head returns nothing.
            ItemStack old = shower.swapFilter(stack);
            stack.consume(1, player);
            give(player, old);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // This replaces the parent's empty-hand use, so without sneaking the result is PASS and no
        // menu is opened from here.
        if (!player.isShiftKeyDown() || !(level.getBlockEntity(pos) instanceof DecontaminationShowerBlockEntity shower)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            give(player, shower.takeFilter());
        }
        return InteractionResult.SUCCESS;
    }
}
