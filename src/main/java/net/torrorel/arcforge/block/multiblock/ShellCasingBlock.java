/*
 * Casing of a shell multiblock. Each casing carries a block entity made by the constructor's
 * factory, and the ShellStructure from the supplier finds the controller for any casing position.
 * On the server, ticks go through MachineBlockEntity.controlled into the part's serverTick with
 * its position and state; the client gets no ticker. Placing a new casing, removing one and using
 * a wrench all call ShellStructure.notifyChanged. Using a casing opens the controller's menu at
 * the controller's position, and TurbineHitbox may supply the casing's shape.
 */
package net.torrorel.arcforge.block.multiblock;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.ShellMultiblockBlockEntity;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.MultiblockPart;
import net.torrorel.arcforge.multiblock.PortHolder;
import net.torrorel.arcforge.multiblock.ShellStructure;

import org.jspecify.annotations.Nullable;

/** A casing of a shell multiblock; each carries the shell's block entity, the one at the min corner works. */
public class ShellCasingBlock extends BaseEntityBlock implements MultiblockPart, PortHolder {
    /**
     * The bound on the return type means each casing's entity passes the
     * ShellMultiblockBlockEntity check in the ticker.
     */
    private final BiFunction<BlockPos, BlockState, ? extends ShellMultiblockBlockEntity> factory;
    /**
     * Read through the supplier on each structure() call rather than stored at construction.
     */
    private final Supplier<ShellStructure> structure;

    public ShellCasingBlock(BiFunction<BlockPos, BlockState, ? extends ShellMultiblockBlockEntity> factory,
            Supplier<ShellStructure> structure, BlockBehaviour.Properties properties) {
        super(properties);
        this.factory = factory;
        this.structure = structure;
    }

    public ShellStructure structure() {
        return structure.get();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return factory.apply(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        if (level instanceof ServerLevel server) {
            return MachineBlockEntity.controlled((lvl, pos, st, be) -> {
                if (be instanceof ShellMultiblockBlockEntity part) {
                    part.serverTick(server, pos, st);
                }
            });
        }
        // No client ticker: casings are not ticked on the client.
        return null;
    }

    @Override
    public @Nullable MultiblockController findController(Level level, BlockPos pos) {
        return ShellStructure.findController(level, pos);
    }

    @Override
    public InteractionResult useWrench(UseOnContext context) {
        // The wrench only asks for a recheck, and reports success even when no structure is here.
        ShellStructure.notifyChanged(context.getLevel(), context.getClickedPos());
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Only a new block notifies, so state changes of this same casing don't trigger a recheck.
        if (!oldState.is(this)) {
            ShellStructure.notifyChanged(level, pos);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        ShellStructure.notifyChanged(level, pos);
    }

    /** Opens the formed shell's menu. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // An unformed casing gives PASS, so the use goes on to other handling.
        MultiblockController controller = findController(level, pos);
        if (controller == null) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide() && controller instanceof MenuProvider menu) {
            // Opens at the controller's position rather than at the clicked casing, so the menu's
            // extra data points at the controller.
            player.openMenu(menu, controller.getBlockPos());
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // TurbineHitbox picks the shape from position and state; null falls back to the inherited
        // shape.
        VoxelShape shape = TurbineHitbox.casing(level, pos, state);
        return shape != null ? shape : super.getShape(state, level, pos, context);
    }
}
