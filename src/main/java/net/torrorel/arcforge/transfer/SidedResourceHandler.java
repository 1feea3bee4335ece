/*
 * Narrows the automation wrapper to one face: a single insert flag and a single extract flag cover
 * every slot, and each transfer is capped before it reaches the parent's gate.
 */
package net.torrorel.arcforge.transfer;

import net.neoforged.neoforge.transfer.Resource;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** One face's view of a handler: insert only, extract only or both, at most {@code maxTransfer} per call. */
public class SidedResourceHandler<T extends Resource> extends AutomationResourceHandler<T> {
    private final int maxTransfer;

    public SidedResourceHandler(ResourceHandler<T> delegate, boolean canInsert, boolean canExtract, int maxTransfer) {
        // Both lambdas ignore the slot index, so the flags apply to all slots alike.
        super(delegate, slot -> canInsert, slot -> canExtract);
        this.maxTransfer = maxTransfer;
    }

    @Override
    public int insert(int index, T resource, int amount, TransactionContext transaction) {
        // A request for 5000 with maxTransfer 1000 reaches the delegate as 1000; the result is
        // what the delegate actually moved, at most that cap.
        return super.insert(index, resource, Math.min(amount, maxTransfer), transaction);
    }

    @Override
    public int extract(int index, T resource, int amount, TransactionContext transaction) {
        return super.extract(index, resource, Math.min(amount, maxTransfer), transaction);
    }
}
