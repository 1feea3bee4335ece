/*
 * Reactor interior block that adds a bank number, 0 to 3, to the state inherited from
 * VesselInteriorBlock. Using it on the server steps the bank in a cycle, and bankName turns a bank
 * number into a letter.
 */
package net.torrorel.arcforge.block.nuclear;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.torrorel.arcforge.multiblock.VesselStructure;

/** A reactor channel for a control rod; its {@link #BANK} picks the control bank, cycled by using it. */
public class ControlRodChannelBlock extends VesselInteriorBlock {
    /** The control bank, 0..3 (A..D). */
    public static final IntegerProperty BANK = IntegerProperty.create("bank", 0, 3);

    public ControlRodChannelBlock(Supplier<VesselStructure> structure, BlockBehaviour.Properties properties) {
        super(structure, properties);
        // Builds on the parent's default state so its properties keep their values; BANK starts at
        // 0, shown as A.
        registerDefaultState(defaultBlockState().setValue(BANK, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent's properties must be added here too; without the super call they would be
        // missing from this block's states.
        super.createBlockStateDefinition(builder);
        builder.add(BANK);
    }

    /** The bank's letter, "A" for bank 0. */
    public static String bankName(int bank) {
        // Adds the bank to the character 'A': bank 2 gives 'C'.
        return String.valueOf((char) ('A' + bank));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide()) {
            // (BANK + 1) % 4 wraps bank 3 back to 0. UPDATE_ALL sends the new state to clients and
            // neighbours.
            level.setBlock(pos, state.setValue(BANK, (state.getValue(BANK) + 1) % 4), Block.UPDATE_ALL);
        }
        return InteractionResult.SUCCESS;
    }
}
