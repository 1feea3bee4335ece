/*
 * Controller block of a vessel; its entity comes from the constructor's factory and its structure
 * from a supplier. The block's state holds facing, lit and formed, and placement turns the block
 * to face the player. Server ticks run through MachineBlockEntity.controlled into
 * VesselControllerBlockEntity.serverTick, and client ticks into clientTick, only for entities of
 * that class. Using the block opens the entity's menu with this position. Unlike the wall blocks,
 * it sends no structure notices itself on place or removal.
 */
package net.torrorel.arcforge.block.multiblock;

import java.util.function.BiFunction;
import java.util.function.Supplier;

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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.VesselControllerBlockEntity;
import net.torrorel.arcforge.multiblock.VesselStructure;

import org.jspecify.annotations.Nullable;

/** The controller block in a vessel's wall; its block entity runs the vessel. */
public class VesselControllerBlock extends BaseEntityBlock implements VesselPart {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    private final Supplier<VesselStructure> structure;
    /**
     * Returns a plain BlockEntity, so the ticker only acts on a VesselControllerBlockEntity, and
     * the use handler only opens a MenuProvider.
     */
    private final BiFunction<BlockPos, BlockState, BlockEntity> factory;

    public VesselControllerBlock(Supplier<VesselStructure> structure, BiFunction<BlockPos, BlockState, BlockEntity> factory,
            BlockBehaviour.Properties properties) {
        super(properties);
        this.structure = structure;
        this.factory = factory;
        // Starts facing north, unlit and unformed. FORMED must also be in
        // createBlockStateDefinition, or setValue throws.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false)
                .setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT, FORMED);
    }

    @Override
    public VesselStructure structure() {
        return structure.get();
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces back toward the player: a player looking east places a controller whose FACING is
        // west.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return factory.apply(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        if (level instanceof ServerLevel server) {
            // The type argument isn't checked; the instanceof test skips any other entity.
            return MachineBlockEntity.controlled((lvl, pos, st, be) -> {
                if (be instanceof VesselControllerBlockEntity vessel) {
                    vessel.serverTick(server);
                }
            });
        }
        // A client ticker is returned for any entity, and only a vessel controller acts on it.
        return (lvl, pos, st, be) -> {
            if (be instanceof VesselControllerBlockEntity vessel) {
                vessel.clientTick();
            }
        };
    }

    /** Opens the vessel's menu with the controller's position. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // Server only, with this position as the menu's extra data; SUCCESS is returned even when
        // no menu exists.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MenuProvider menu) {
            player.openMenu(menu, pos);
        }
        return InteractionResult.SUCCESS;
    }
}
