/*
 * Routes player use of the cask to its DryCaskBlockEntity. Using a fuel rod goes through
 * useItemOn, and anything else falls through to useWithoutItem for withdrawal or a count message.
 * Inventory changes and messages happen only on the server, while both sides return SUCCESS once a
 * cask entity is found.
 */
package net.torrorel.arcforge.block.nuclear;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.torrorel.arcforge.blockentity.nuclear.DryCaskBlockEntity;
import net.torrorel.arcforge.item.nuclear.FuelRodItem;

/** Dry storage for fuel rods: use a rod on the cask to store it (once it is cool enough), sneak-use
 *  with an empty hand to take one back out, or use it otherwise to see how many rods it holds. */
public class DryCaskBlock extends NuclearEntityBlock {
	
	public DryCaskBlock(Supplier<? extends BlockEntityType<?>> type, BlockBehaviour.Properties properties) {
		// The box handed to the parent spans pixels 1 to 15 horizontally and the full block
		// height.
		super(type, Block.box(1, 0, 1, 15, 16, 15), properties);
	}
	
	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult hit) {
		if (!FuelRodItem.isFuelRod(stack) || !(level.getBlockEntity(pos) instanceof DryCaskBlockEntity cask)) {
			// Non-rod items, or a missing cask entity, fall through so useWithoutItem runs as if
			// the hand were empty.
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		}
		if (!level.isClientSide()) {
			// The heat check runs before insertion, so a hot rod reports too_hot even when the
			// cask is also full.
			if (!DryCaskBlockEntity.accepts(stack, level.getGameTime())) {
				player.sendOverlayMessage(Component.translatable("message.arcforge.dry_cask.too_hot"));
			} else if (cask.insert(stack, level.getGameTime())) {
				// Exactly one rod is consumed, and only after the cask accepted it.
				stack.consume(1, player);
			} else {
				player.sendOverlayMessage(Component.translatable("message.arcforge.dry_cask.full"));
			}
		}
		return InteractionResult.SUCCESS;
	}
	
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
			BlockHitResult hitResult) {
		if (!(level.getBlockEntity(pos) instanceof DryCaskBlockEntity cask)) {
			return InteractionResult.PASS;
		}
		if (!level.isClientSide()) {
			// Sneaking at an empty cask shows the count message instead of extracting.
			if (player.isShiftKeyDown() && cask.count() > 0) {
				ItemStack out = cask.extract();
				// If the inventory cannot take the rod, it is dropped at the player.
				if (!player.getInventory().add(out)) {
					player.drop(out, false, Prediction.SERVER_ONLY);
				}
			} else {
				// The message receives the current count and the fixed capacity
				// DryCaskBlockEntity.SLOTS.
				player.sendOverlayMessage(Component.translatable("message.arcforge.dry_cask.holds",
						cask.count(), DryCaskBlockEntity.SLOTS));
			}
		}
		return InteractionResult.SUCCESS;
	}
	
}
