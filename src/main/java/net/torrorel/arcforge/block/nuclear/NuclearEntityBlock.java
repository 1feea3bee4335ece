/*
 * Generic holder for one nuclear block entity. The entity type comes from a supplier given at
 * construction, with an optional fixed shape. The server ticker runs only for that exact type and
 * calls serverTick on entities that implement ServerTicking. A filled bucket is poured into the
 * entity's interaction tank only when all 1000 units fit, inside a transaction that is committed
 * only then. An empty-hand use opens the entity's menu when it is a MenuProvider. give hands items
 * back for subclasses.
 */
package net.torrorel.arcforge.block.nuclear;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.block.machine.MachineBlock;
import net.torrorel.arcforge.machine.interaction.FluidInteractable;

import org.jspecify.annotations.Nullable;

/**
 * A block carrying one nuclear block entity: ticks it on the server, opens its menu if it has one and
 * empties a bucket into its interaction tank.
 */
public class NuclearEntityBlock extends Block implements EntityBlock {
    /** A block entity ticked on the server by its block. */
    public interface ServerTicking {
        /**
         * Entities that want server ticks implement this; others still get the ticker, but it does
         * nothing for them.
         */
        void serverTick(ServerLevel level, BlockPos pos, BlockState state);
    }

    /**
     * Read through the supplier at each use, both to create entities and to match the type in
     * getTicker.
     */
    private final Supplier<? extends BlockEntityType<?>> type;
    private final VoxelShape shape;

    public NuclearEntityBlock(Supplier<? extends BlockEntityType<?>> type, BlockBehaviour.Properties properties) {
        // Defaults to a full cube shape.
        this(type, Shapes.block(), properties);
    }

    public NuclearEntityBlock(Supplier<? extends BlockEntityType<?>> type, VoxelShape shape, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
        this.shape = shape;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No client ticker, and no ticker when asked for any other entity type.
        if (!(level instanceof ServerLevel server) || type != this.type.get()) {
            return null;
        }
        return (lvl, pos, st, blockEntity) -> {
            if (blockEntity instanceof ServerTicking ticking) {
                ticking.serverTick(server, pos, st);
            }
        };
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape;
    }

    /** Empties a bucket into the block entity's interaction tank when all of it fits. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // A non-bucket, an empty bucket, or no interaction tank returns TRY_WITH_EMPTY_HAND, so
        // the game goes on to useWithoutItem and a menu can still open.
        if (!(stack.getItem() instanceof BucketItem bucket) || bucket.content == Fluids.EMPTY
                || !(level.getBlockEntity(pos) instanceof FluidInteractable interactable)
                || interactable.getInteractionFluidHandler() == null) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (!level.isClientSide()) {
            try (Transaction transaction = Transaction.openRoot()) {
                // Asks for exactly one bucket, 1000 units. If fewer fit, the transaction closes
                // without a commit, so the tank is left unchanged and the player keeps the filled
                // bucket.
                if (interactable.getInteractionFluidHandler().insert(FluidResource.of(bucket.content), 1000, transaction) == 1000) {
                    transaction.commit();
                    // Only after the commit is the held bucket handed to MachineBlock.swap with an
                    // empty bucket.
                    MachineBlock.swap(player, hand, stack, new ItemStack(Items.BUCKET));
                }
            }
        }
        // SUCCESS on both sides, even when the fluid didn't fit.
        return InteractionResult.SUCCESS;
    }

    /** Opens the block entity's menu, with the position in the extra data. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // PASS when the entity has no menu, so other use handling can run.
        if (!(level.getBlockEntity(pos) instanceof MenuProvider provider)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            // The position is written as the menu's extra data.
            player.openMenu(provider, pos);
        }
        return InteractionResult.SUCCESS;
    }

    /** Puts a stack in the player's inventory, or drops it at the player. */
    protected static void give(Player player, ItemStack stack) {
        // Empty stacks are skipped. A stack the inventory won't fully take is dropped at the
        // player, with the drop predicted only on the server.
        if (!stack.isEmpty() && !player.getInventory().add(stack)) {
            player.drop(stack, false, Prediction.SERVER_ONLY);
        }
    }
}
