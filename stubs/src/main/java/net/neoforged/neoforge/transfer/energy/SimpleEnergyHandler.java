// Stand-in for NeoForge's SimpleEnergyHandler: a transactional energy buffer with transfer limits.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** An energy buffer whose changes roll back with their transaction. */
public class SimpleEnergyHandler extends SnapshotJournal<Integer> implements EnergyHandler {
    protected final int capacity;
    protected final int maxInsert;
    protected final int maxExtract;
    protected int energy;

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract) {
        this.capacity = capacity;
        this.maxInsert = maxInsert;
        this.maxExtract = maxExtract;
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
        // Here a negative amount gives a negative minimum and so returns 0 quietly, whereas
        // NeoForge's SimpleEnergyHandler checks that the amount is not negative and throws an
        // exception instead.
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
        energy = Math.max(0, Math.min(capacity, amount));
    }

    @Override
    protected Integer createSnapshot() {
        return energy;
    }

    @Override
    protected void revertToSnapshot(Integer snapshot) {
        energy = snapshot;
    }
}
