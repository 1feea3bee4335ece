// Stand-in for NeoForge's SnapshotJournal: the snapshot/rollback support that transactional handlers build on.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Base of a transaction participant. Call {@link #updateSnapshots} before each change; the state
 * captured then is restored if the transaction is not committed.
 *
 * @param <T> the snapshot type
 */
public abstract class SnapshotJournal<T> {
    private static final Object NONE = new Object();

    /** The snapshot per transaction depth, or NONE. */
    private final List<Object> snapshots = new ArrayList<>();

    /** Captures the current state. */
    protected abstract T createSnapshot();

    /** Restores a captured state. */
    protected abstract void revertToSnapshot(T snapshot);

    /** Called once the outermost transaction that changed this participant commits. */
    protected void onRootCommit(T originalState) {
    }

    /** Records the current state in {@code transaction} unless it was already recorded there. */
    public void updateSnapshots(TransactionContext transaction) {
        int depth = transaction.depth();
        while (snapshots.size() <= depth) {
            snapshots.add(NONE);
        }
        if (snapshots.get(depth) == NONE) {
            snapshots.set(depth, createSnapshot());
            ((Transaction) transaction).enlist(this);
        }
    }

    @SuppressWarnings("unchecked")
    void close(int depth, boolean commit, @Nullable Transaction parent) {
        T snapshot = (T) snapshots.get(depth);
        snapshots.set(depth, NONE);
        if (!commit) {
            revertToSnapshot(snapshot);
        } else if (parent == null) {
            onRootCommit(snapshot);
        } else if (snapshots.get(parent.depth()) == NONE) {
            // The parent had no snapshot yet: the oldest state moves up to it.
            snapshots.set(parent.depth(), snapshot);
            parent.enlist(this);
        }
    }
}
