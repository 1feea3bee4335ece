// Stand-in for NeoForge's ResourceHandler: indexed storage of resources with transactional insert/extract.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Storage of resources in indexed slots. Insert and extract return the amount moved; their effects
 * are undone if the transaction they ran in is not committed.
 *
 * @param <T> the resource type
 */
public interface ResourceHandler<T extends Resource> {
    int size();

    T getResource(int index);

    long getAmountAsLong(int index);

    default int getAmountAsInt(int index) {
        return (int) Math.min(Integer.MAX_VALUE, getAmountAsLong(index));
    }

    long getCapacityAsLong(int index, T resource);

    default int getCapacityAsInt(int index, T resource) {
        return (int) Math.min(Integer.MAX_VALUE, getCapacityAsLong(index, resource));
    }

    boolean isValid(int index, T resource);

    int insert(int index, T resource, int amount, TransactionContext transaction);

    int extract(int index, T resource, int amount, TransactionContext transaction);

    /** Inserts into any slot: first those that already hold the resource, then the others. */
    default int insert(T resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) {
            return 0;
        }
        int inserted = 0;
        for (int pass = 0; pass < 2 && inserted < amount; pass++) {
            for (int i = 0; i < size() && inserted < amount; i++) {
                boolean holds = resource.equals(getResource(i));
                if (holds == (pass == 0)) {
                    inserted += insert(i, resource, amount - inserted, transaction);
                }
            }
        }
        return inserted;
    }

    /** Extracts from any slot that holds the resource. */
    default int extract(T resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) {
            return 0;
        }
        int extracted = 0;
        for (int i = 0; i < size() && extracted < amount; i++) {
            if (resource.equals(getResource(i))) {
                extracted += extract(i, resource, amount - extracted, transaction);
            }
        }
        return extracted;
    }
}
