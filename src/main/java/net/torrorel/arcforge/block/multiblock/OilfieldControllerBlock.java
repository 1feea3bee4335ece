/*
 * Runs one oilfield machine, chosen by the block entity that the constructor's factory builds. The
 * block's state holds a horizontal facing, a lit flag and the FORMED flag from OilfieldPart. On
 * the server, each tick is wrapped by MachineBlockEntity.controlled and then sent by a type switch
 * to the matching entity's serverTick. On the client, only a diesel generator gets a clientTick.
 * Placing the block, removing it and any neighbour change all call
 * OilfieldStructures.notifyChanged. Using the block opens the entity's menu, and a formed
 * controller can take its hitbox from PlantHitbox.
 */
package net.torrorel.arcforge.block.multiblock;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.CrackingUnitBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.DieselGeneratorBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.OilDerrickBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.PumpjackBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.SteamCrackerBlockEntity;
import net.torrorel.arcforge.multiblock.OilfieldStructures;

import org.jspecify.annotations.Nullable;

/** The controller block of an oilfield structure; its block entity runs the machine. */
public class OilfieldControllerBlock extends BaseEntityBlock implements OilfieldPart {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /**
     * Builds this block's entity, so the factory decides which machine the block runs; serverTick
     * then dispatches on the class of what it returns.
     */
    private final BiFunction<BlockPos, BlockState, BlockEntity> factory;

    public OilfieldControllerBlock(BiFunction<BlockPos, BlockState, BlockEntity> factory, BlockBehaviour.Properties properties) {
        super(properties);
        this.factory = factory;
        // Starts facing north, unlit and unformed. FORMED comes from OilfieldPart, so it must also
        // be added in createBlockStateDefinition, or setValue throws for an unknown property.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false)
                .setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT, FORMED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces back toward the player: a player looking north places a controller whose FACING is
        // south.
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
            // The entity type argument is not checked here, so the switch in serverTick is what
            // filters which entities actually tick.
            return MachineBlockEntity.controlled((lvl, pos, st, be) -> serverTick(server, be));
        }
        // A client ticker is returned for every entity, but only a diesel generator does anything
        // with it.
        return (lvl, pos, st, be) -> {
            if (be instanceof DieselGeneratorBlockEntity generator) {
                generator.clientTick();
            }
        };
    }

    private static void serverTick(ServerLevel level, BlockEntity be) {
        // Any entity class not listed, including one from a factory missing here, falls to default
        // and does nothing.
        switch (be) {
            case OilDerrickBlockEntity derrick -> derrick.serverTick(level);
            case PumpjackBlockEntity pumpjack -> pumpjack.serverTick(level);
            case CrackingUnitBlockEntity unit -> unit.serverTick(level);
            case SteamCrackerBlockEntity cracker -> cracker.serverTick(level);
            case DieselGeneratorBlockEntity generator -> generator.serverTick(level);
            default -> { }
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Only a new block notifies the structure; changes of this same block's state, such as LIT
        // or FORMED being set, do not.
        if (!oldState.is(this)) {
            OilfieldStructures.notifyChanged(level, pos);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Removal always notifies, since the structure has lost this part.
        OilfieldStructures.notifyChanged(level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbourBlock, boolean movedByPiston) {
        // Any change next to the controller notifies the structure, which picks up parts added or
        // removed around it.
        OilfieldStructures.notifyChanged(level, pos);
    }

    /** Opens the controller's menu with its position. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // The menu opens only on the server, with the controller's position as extra data. SUCCESS
        // is still returned when no menu exists.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MenuProvider menu) {
            player.openMenu(menu, pos);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A formed controller asks PlantHitbox for a shape. A null answer, or an unformed
        // controller, falls back to the inherited shape.
        VoxelShape shape = state.getValue(FORMED) ? PlantHitbox.shape(level, pos) : null;
        return shape != null ? shape : super.getShape(state, level, pos, context);
    }
}
