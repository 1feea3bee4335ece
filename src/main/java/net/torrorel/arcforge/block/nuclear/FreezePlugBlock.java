/*
 * Defines a block with one boolean state, melted, layered on NuclearEntityBlock, whose block
 * entity type is passed in as a supplier; new plugs start unmelted.
 */
package net.torrorel.arcforge.block.nuclear;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * A freeze plug; its {@code MELTED} state marks a plug that has melted.
 */
public class FreezePlugBlock extends NuclearEntityBlock {
    /** {@code true} once the plug has melted. */
    public static final BooleanProperty MELTED = BooleanProperty.create("melted");

    public FreezePlugBlock(final Supplier<? extends BlockEntityType<?>> type, final BlockBehaviour.Properties properties) {
        super(type, properties);
        // Starts from the default already registered, so only MELTED is changed and any other
        // values are kept.
        registerDefaultState(defaultBlockState().setValue(MELTED, false));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // The state definition is built before the constructor body runs, so MELTED must be added
        // here or the setValue call above would throw.
        builder.add(MELTED);
    }
}
