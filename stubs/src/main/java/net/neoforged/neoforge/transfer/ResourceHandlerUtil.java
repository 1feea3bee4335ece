// Stand-in for NeoForge's ResourceHandlerUtil: moving resources between two handlers.
package net.neoforged.neoforge.transfer;

import java.util.function.Predicate;

import org.jspecify.annotations.Nullable;

import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Helpers over {@link ResourceHandler}s. */
public final class ResourceHandlerUtil {
    private ResourceHandlerUtil() {
    }

    /**
     * Moves up to {@code maxAmount} of the resources that pass {@code filter} from one handler to
     * the other; a null transaction runs the move in its own committed transaction.
     *
     * @return the amount moved
     */
    public static <T extends Resource> int move(@Nullable ResourceHandler<T> from, @Nullable ResourceHandler<T> to,
            Predicate<T> filter, int maxAmount, @Nullable TransactionContext transaction) {
        if (from == null || to == null || maxAmount <= 0) {
            return 0;
        }
        int moved = 0;
        try (Transaction outer = Transaction.open(transaction)) {
            for (int i = 0; i < from.size() && moved < maxAmount; i++) {
                T resource = from.getResource(i);
                if (resource.isEmpty() || !filter.test(resource)) {
                    continue;
                }
                int wanted = (int) Math.min(maxAmount - moved, from.getAmountAsLong(i));
                moved += moveSlot(from, i, to, resource, wanted, outer);
            }
            outer.commit();
        }
        return moved;
    }

    private static <T extends Resource> int moveSlot(ResourceHandler<T> from, int index, ResourceHandler<T> to,
            T resource, int amount, Transaction outer) {
        int accepted;
        try (Transaction probe = Transaction.open(outer)) {
            int extracted = from.extract(index, resource, amount, probe);
            accepted = to.insert(resource, extracted, probe);
            if (accepted == extracted) {
                probe.commit();
                return accepted;
            }
        }
        if (accepted <= 0) {
            return 0;
        }
        try (Transaction exact = Transaction.open(outer)) {
            int extracted = from.extract(index, resource, accepted, exact);
            int inserted = to.insert(resource, extracted, exact);
            if (inserted == extracted) {
                exact.commit();
                return inserted;
            }
        }
        return 0;
    }
}
