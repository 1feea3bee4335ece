/*
 * A cube-array casing built from a block entity factory and a supplied structure, so each instance
 * can be made for a different array. Every casing gets a block entity from the factory and a
 * server-only ticker that calls its serverTick with the position and state. Controller lookup,
 * wrench use, placement and removal all go to the structure, which is fetched from the supplier on
 * each call. Using the block opens the menu of whatever controller the structure finds.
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.CubeMultiblockBlockEntity;
import net.torrorel.arcforge.multiblock.CubeMultiblockStructure;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.MultiblockPart;

import org.jspecify.annotations.Nullable;

/** A casing of a 3×3×3 cube array; each carries the array's block entity, the centre one works. */
public class CubeCasingBlock extends BaseEntityBlock implements MultiblockPart {
    private final BiFunction<BlockPos, BlockState, ? extends CubeMultiblockBlockEntity> factory;
    /**
     * Read through structure() on every call, never in the constructor.
     */
    private final Supplier<CubeMultiblockStructure<?>> structure;

    public CubeCasingBlock(BiFunction<BlockPos, BlockState, ? extends CubeMultiblockBlockEntity> factory,
            Supplier<CubeMultiblockStructure<?>> structure, BlockBehaviour.Properties properties) {
        super(properties);
        this.factory = factory;
        this.structure = structure;
    }

    public CubeMultiblockStructure<?> structure() {
        return structure.get();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every casing gets a block entity, not only the centre one.
        return factory.apply(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        if (level instanceof ServerLevel server) {
            // One ticker serves every requested type, and instanceof keeps it to cube entities.
            // Whether a given casing does any work is left to serverTick.
            return MachineBlockEntity.controlled((lvl, pos, st, be) -> {
                if (be instanceof CubeMultiblockBlockEntity cube) {
                    cube.serverTick(server, pos, st);
                }
            });
        }
        return null;
    }

    @Override
    public @Nullable MultiblockController findController(Level level, BlockPos pos) {
        return structure().findController(level, pos);
    }

    @Override
    public InteractionResult useWrench(UseOnContext context) {
        // The wrench passes the clicked position to the structure on both sides, since no
        // isClientSide check is made here.
        structure().notifyChanged(context.getLevel(), context.getClickedPos());
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // A state change within this block starts no notification.
        if (!oldState.is(this)) {
            structure().notifyChanged(level, pos);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Runs on every removal, piston moves included.
        structure().notifyChanged(level, pos);
    }

    /** Opens the formed array's menu. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // The structure's controller for this position decides the menu, not this casing's own
        // entity; when none is found, the use passes.
        MultiblockController controller = structure().findController(level, pos);
        if (controller == null) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide() && controller instanceof MenuProvider menu) {
            // The menu opens only on the server, with the controller's position as extra data.
            player.openMenu(menu, controller.getBlockPos());
        }
        return InteractionResult.SUCCESS;
    }
}
