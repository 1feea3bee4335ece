/*
 * Wraps another resource handler and gates only its insert and extract calls by per-slot
 * predicates, passing every other call straight through. Reads of size, resource, amount and
 * capacity are not gated, so a slot automation cannot touch still shows its contents. The wrapper
 * holds no contents or state of its own; everything lives in the delegate.
 */
package net.torrorel.arcforge.transfer;

import java.util.function.IntPredicate;

import net.neoforged.neoforge.transfer.Resource;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** What automation may do with a handler's slots: insert into some, extract from others. */
public class AutomationResourceHandler<T extends Resource> implements ResourceHandler<T> {
    private final ResourceHandler<T> delegate;
    private final IntPredicate insert;
    private final IntPredicate extract;

    public AutomationResourceHandler(ResourceHandler<T> delegate, IntPredicate insert, IntPredicate extract) {
        this.delegate = delegate;
        this.insert = insert;
        this.extract = extract;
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
        // The insert predicate is checked first, so a slot closed to insertion reports every
        // resource invalid even where the delegate would accept it.
        return insert.test(index) && delegate.isValid(index, resource);
    }

    @Override
    public int insert(int index, T resource, int amount, TransactionContext transaction) {
        // A closed slot returns 0 without calling the delegate, so the transaction is left
        // untouched.
        return insert.test(index) ? delegate.insert(index, resource, amount, transaction) : 0;
    }

    @Override
    public int extract(int index, T resource, int amount, TransactionContext transaction) {
        // Extraction is gated by its own predicate, independent of insertion, so one slot can be
        // output-only.
        return extract.test(index) ? delegate.extract(index, resource, amount, transaction) : 0;
    }
}
