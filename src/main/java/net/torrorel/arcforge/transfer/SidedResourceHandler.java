package net.torrorel.arcforge.transfer;

import net.neoforged.neoforge.transfer.Resource;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** One face's view of a handler: insert only, extract only or both, at most {@code maxTransfer} per call. */
public class SidedResourceHandler<T extends Resource> implements ResourceHandler<T> {
    private final ResourceHandler<T> delegate;
    private final boolean canInsert;
    private final boolean canExtract;
    private final int maxTransfer;

    public SidedResourceHandler(ResourceHandler<T> delegate, boolean canInsert, boolean canExtract, int maxTransfer) {
        this.delegate = delegate;
        this.canInsert = canInsert;
        this.canExtract = canExtract;
        this.maxTransfer = maxTransfer;
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public T getResource(int index) {
        return delegate.getResource(index);
    }

    @Override
    public long getAmountAsLong(int index) {
        return delegate.getAmountAsLong(index);
    }

    @Override
    public long getCapacityAsLong(int index, T resource) {
        return delegate.getCapacityAsLong(index, resource);
    }

    @Override
    public boolean isValid(int index, T resource) {
        return canInsert && delegate.isValid(index, resource);
    }

    @Override
    public int insert(int index, T resource, int amount, TransactionContext transaction) {
        return canInsert ? delegate.insert(index, resource, Math.min(amount, maxTransfer), transaction) : 0;
    }

    @Override
    public int extract(int index, T resource, int amount, TransactionContext transaction) {
        return canExtract ? delegate.extract(index, resource, Math.min(amount, maxTransfer), transaction) : 0;
    }
}
