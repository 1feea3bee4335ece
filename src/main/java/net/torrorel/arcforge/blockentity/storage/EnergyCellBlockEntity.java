/*
 * A creative energy source and sink that holds no charge. Its handler reports the tier's capacity
 * as both amount and capacity, and accepts or gives any non-negative amount without changing
 * state. serverTick keeps the block's CHARGE property in step with chargeLevel, and the item form
 * records the reported energy.
 */
package net.torrorel.arcforge.blockentity.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import net.torrorel.arcforge.block.storage.EnergyCellBlock;
import net.torrorel.arcforge.block.storage.StorageBlock;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModDataComponents;

import org.jspecify.annotations.Nullable;

/** The Creative Energy Cell: always full, it gives and takes any amount of FE. */
public class EnergyCellBlockEntity extends BlockEntity {
    /**
     * Fixed at construction from the block's tier.
     */
    private final int capacity;
    private final EnergyHandler handler = new EnergyHandler() {
        @Override
        public long getAmountAsLong() {
            return capacity;
        }

        @Override
        public long getCapacityAsLong() {
            return capacity;
        }

        @Override
        public int insert(int amount, TransactionContext transaction) {
            // Negative requests give 0. Nothing is stored, so the transaction has nothing to undo.
            return Math.max(0, amount);
        }

        @Override
        public int extract(int amount, TransactionContext transaction) {
            // Gives any amount asked, so the cell never runs dry.
            return Math.max(0, amount);
        }
    };

    public EnergyCellBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.ENERGY_CELL.get(), pos, state);
        // A block that is not a StorageBlock falls back to the ARCFORGED tier's capacity.
        this.capacity = (state.getBlock() instanceof StorageBlock storage ? storage.getTier() : ConduitTier.ARCFORGED).cellCapacity();
    }

    /** The lit segments, 0 to 4, for a charge: any charge lights at least one. */
    public static int chargeLevel(int energy, int capacity) {
        // Rounds up, clamped to 0..4: with capacity 1000, energy 1 gives ceil(0.004) = 1, 500
        // gives 2 and 1000 gives 4. A capacity of 0 or less gives 0.
        return capacity <= 0 ? 0 : (int) Math.max(0, Math.min(4, Math.ceil(4.0 * energy / capacity)));
    }

    public EnergyHandler getEnergyHandler(@Nullable Direction side) {
        return handler;
    }

    public int getEnergy() {
        return handler.getAmountAsInt();
    }

    public int getCapacity() {
        return capacity;
    }

    /** Keeps the block's segments in step with the charge. */
    public void serverTick() {
        // The reported energy always equals the capacity, so this is 4 for any positive capacity.
        int charge = chargeLevel(getEnergy(), capacity);
        BlockState state = getBlockState();
        // Sets the block only when the value differs, so a steady charge sends no updates;
        // UPDATE_CLIENTS syncs it to clients.
        if (level != null && state.hasProperty(EnergyCellBlock.CHARGE) && state.getValue(EnergyCellBlock.CHARGE) != charge) {
            level.setBlock(worldPosition, state.setValue(EnergyCellBlock.CHARGE, charge), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Stores the reported energy on the item form of the block.
        components.set(ModDataComponents.ENERGY.get(), getEnergy());
    }
}
