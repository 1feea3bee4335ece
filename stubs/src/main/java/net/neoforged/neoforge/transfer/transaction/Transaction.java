// Stand-in for NeoForge's Transaction: nested transactions that keep or roll back the changes of their participants.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * A transaction on the current thread. Participants ({@link SnapshotJournal}s) record a snapshot the
 * first time they change within it; closing without {@link #commit()} reverts them all.
 */
public final class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<Deque<Transaction>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private final @Nullable Transaction parent;
    private final int depth;
    private final List<SnapshotJournal<?>> participants = new ArrayList<>();
    private boolean closed;

    private Transaction(@Nullable Transaction parent) {
        this.parent = parent;
        this.depth = parent == null ? 0 : parent.depth + 1;
    }

    /** Opens a root transaction; fails if one is already open on this thread. */
    public static Transaction openRoot() {
        Deque<Transaction> open = OPEN.get();
        if (!open.isEmpty()) {
            throw new IllegalStateException("A transaction is already open on this thread");
        }
        Transaction tx = new Transaction(null);
        open.push(tx);
        return tx;
    }

    /** Opens a transaction nested in {@code parent}, or a root transaction when it is null. */
    public static Transaction open(@Nullable TransactionContext parent) {
        if (parent == null) {
            return openRoot();
        }
        Deque<Transaction> open = OPEN.get();
        if (open.peek() != parent) {
            throw new IllegalStateException("Nested transactions must be opened in the innermost open transaction");
        }
        Transaction tx = new Transaction((Transaction) parent);
        open.push(tx);
        return tx;
    }

    @Override
    public int depth() {
        return depth;
    }

    void enlist(SnapshotJournal<?> journal) {
        if (closed) {
            throw new IllegalStateException("The transaction is closed");
        }
        participants.add(journal);
    }

    /** Keeps the changes made in this transaction and closes it. */
    public void commit() {
        finish(true);
    }

    /** Closes the transaction; without a commit before, every change made in it is reverted. */
    @Override
    public void close() {
        if (!closed) {
            finish(false);
        }
    }

    private void finish(boolean commit) {
        if (closed) {
            throw new IllegalStateException("The transaction is already closed");
        }
        Deque<Transaction> open = OPEN.get();
        if (open.peek() != this) {
            throw new IllegalStateException("Only the innermost open transaction can be closed");
        }
        open.pop();
        closed = true;
        if (commit) {
            for (SnapshotJournal<?> journal : participants) {
                journal.close(depth, true, parent);
            }
        } else {
            for (int i = participants.size() - 1; i >= 0; i--) {
                participants.get(i).close(depth, false, parent);
            }
        }
        participants.clear();
    }
}
