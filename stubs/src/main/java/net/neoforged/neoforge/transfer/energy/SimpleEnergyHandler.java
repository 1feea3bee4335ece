// Stand-in for NeoForge's SimpleEnergyHandler: a transactional energy buffer with transfer limits.
package net.neoforged.neoforge.transfer.energy;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** An energy buffer; {@link #onEnergyChanged} runs once the outermost transaction that changed it commits. */
public class SimpleEnergyHandler extends SnapshotJournal<Integer> implements EnergyHandler {
    protected final int capacity;
    protected final int maxInsert;
    protected final int maxExtract;
    protected int energy;

    public SimpleEnergyHandler(int capacity) {
        this(capacity, capacity, capacity, 0);
    }

    public SimpleEnergyHandler(int capacity, int maxTransfer) {
        this(capacity, maxTransfer, maxTransfer, 0);
    }

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract) {
        this(capacity, maxInsert, maxExtract, 0);
    }

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract, int energy) {
        this.capacity = capacity;
        this.maxInsert = maxInsert;
        this.maxExtract = maxExtract;
        this.energy = Math.max(0, Math.min(capacity, energy));
    }

    @Override
    public long getAmountAsLong() {
        return energy;
    }

    @Override
    public long getCapacityAsLong() {
        return capacity;
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        int inserted = Math.min(Math.min(amount, maxInsert), capacity - energy);
        if (inserted <= 0) {
            return 0;
        }
        updateSnapshots(transaction);
        energy += inserted;
        return inserted;
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        int extracted = Math.min(Math.min(amount, maxExtract), energy);
        if (extracted <= 0) {
            return 0;
        }
        updateSnapshots(transaction);
        energy -= extracted;
        return extracted;
    }

    /** Sets the stored energy directly, outside any transaction. */
    public void set(int amount) {
        int previous = energy;
        energy = Math.max(0, Math.min(capacity, amount));
        onEnergyChanged(previous);
    }

    protected void onEnergyChanged(int previousAmount) {
    }

    public void serialize(ValueOutput output) {
        output.putInt("energy", energy);
    }

    public void deserialize(ValueInput input) {
        energy = Math.max(0, Math.min(capacity, input.getIntOr("energy", 0)));
    }

    @Override
    protected Integer createSnapshot() {
        return energy;
    }

    @Override
    protected void revertToSnapshot(Integer snapshot) {
        energy = snapshot;
    }

    @Override
    protected void onRootCommit(Integer originalState) {
        if (originalState != energy) {
            onEnergyChanged(originalState);
        }
    }
}
