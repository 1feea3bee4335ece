// Stand-in for NeoForge's CombinedResourceHandler: several handlers seen as one, their slots concatenated.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Concatenates the slots of several handlers, in the order given. */
public class CombinedResourceHandler<T extends Resource> implements ResourceHandler<T> {
    private final ResourceHandler<T>[] handlers;

    @SafeVarargs
    public CombinedResourceHandler(ResourceHandler<T>... handlers) {
        this.handlers = handlers.clone();
    }

    /** Finds the handler of a global index; {@code index[0]} becomes its local index. */
    private ResourceHandler<T> locate(int[] index) {
        for (ResourceHandler<T> handler : handlers) {
            int size = handler.size();
            if (index[0] < size) {
                return handler;
            }
            index[0] -= size;
        }
        throw new IndexOutOfBoundsException("Slot out of range");
    }

    @Override
    public int size() {
        int size = 0;
        for (ResourceHandler<T> handler : handlers) {
            size += handler.size();
        }
        return size;
    }

    @Override
    public T getResource(int index) {
        int[] local = {index};
        return locate(local).getResource(local[0]);
    }

    @Override
    public long getAmountAsLong(int index) {
        int[] local = {index};
        return locate(local).getAmountAsLong(local[0]);
    }

    @Override
    public long getCapacityAsLong(int index, T resource) {
        int[] local = {index};
        return locate(local).getCapacityAsLong(local[0], resource);
    }

    @Override
    public boolean isValid(int index, T resource) {
        int[] local = {index};
        return locate(local).isValid(local[0], resource);
    }

    @Override
    public int insert(int index, T resource, int amount, TransactionContext transaction) {
        int[] local = {index};
        return locate(local).insert(local[0], resource, amount, transaction);
    }

    @Override
    public int extract(int index, T resource, int amount, TransactionContext transaction) {
        int[] local = {index};
        return locate(local).extract(local[0], resource, amount, transaction);
    }

    @Override
    public int insert(T resource, int amount, TransactionContext transaction) {
        // Each handler's own unindexed insert keeps its stacking preference.
        int inserted = 0;
        for (ResourceHandler<T> handler : handlers) {
            if (inserted >= amount) {
                break;
            }
            inserted += handler.insert(resource, amount - inserted, transaction);
        }
        return inserted;
    }

    @Override
    public int extract(T resource, int amount, TransactionContext transaction) {
        int extracted = 0;
        for (ResourceHandler<T> handler : handlers) {
            if (extracted >= amount) {
                break;
            }
            extracted += handler.extract(resource, amount - extracted, transaction);
        }
        return extracted;
    }
}
