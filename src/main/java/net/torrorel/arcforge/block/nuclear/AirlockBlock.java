package net.torrorel.arcforge.block.nuclear;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;

/**
 * An iron door that a player cannot open while another airlock within {@link #INTERLOCK} blocks
 * horizontally (and one block vertically) is open; the attempt fails with an "interlocked" message.
 */
public class AirlockBlock extends DoorBlock {
	
	/** Horizontal reach, in blocks, of the search for other open airlocks. */
	public static final int INTERLOCK = 4;
	
	/**
	 * Hand use is handled by the override below rather than by the iron set type's own rule.
	 */
	public AirlockBlock(BlockBehaviour.Properties properties) {
		super(BlockSetType.IRON, properties);
	}
	
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
			BlockHitResult hitResult) {
		// Closing is never blocked. Only opening checks for other open airlocks.
		boolean open = state.getValue(OPEN);
		if (!open && otherOpen(level, pos, state)) {
			// Both sides return FAIL, but only the server sends the message, so it is shown once.
			if (!level.isClientSide()) {
				player.sendOverlayMessage(Component.translatable("message.arcforge.airlock.interlocked"));
			}
			return InteractionResult.FAIL;
		}
		setOpen(player, level, state, pos, !open);
		return InteractionResult.SUCCESS;
	}
	
	/** Whether another airlock near this door is open, judged by the other doors' lower halves. */
	public static boolean otherOpen(Level level, BlockPos pos, BlockState state) {
		// Scans a 9 × 3 × 9 box (INTERLOCK 4) around this door's lower half and skips this door's
		// own two blocks. Other doors count only through their lower halves.
		BlockPos lower = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
		for (BlockPos other : BlockPos.betweenClosed(lower.offset(-INTERLOCK, -1, -INTERLOCK),
				lower.offset(INTERLOCK, 1, INTERLOCK))) {
			if (other.equals(lower) || other.equals(lower.above())) {
				continue;
			}
			BlockState there = level.getBlockState(other);
			if (there.getBlock() instanceof AirlockBlock
					&& there.getValue(HALF) == DoubleBlockHalf.LOWER
					&& there.getValue(OPEN)) {
				return true;
			}
		}
		return false;
	}
	
}
