// Stand-in for NeoForge's EnergyHandler: transactional storage of energy (FE).
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** An energy store; insert and extract return the amount moved and roll back with their transaction. */
public interface EnergyHandler {
    long getAmountAsLong();

    long getCapacityAsLong();

    default int getAmountAsInt() {
        return (int) Math.min(Integer.MAX_VALUE, getAmountAsLong());
    }

    default int getCapacityAsInt() {
        return (int) Math.min(Integer.MAX_VALUE, getCapacityAsLong());
    }

    int insert(int amount, TransactionContext transaction);

    int extract(int amount, TransactionContext transaction);
}
