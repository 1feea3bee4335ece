// Stand-in for NeoForge's EnergyHandlerUtil: moving energy between two handlers.
package net.neoforged.neoforge.transfer.energy;

import org.jspecify.annotations.Nullable;

import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Helpers over {@link EnergyHandler}s. */
public final class EnergyHandlerUtil {
    private EnergyHandlerUtil() {
    }

    /**
     * Moves up to {@code maxAmount} FE; a null transaction runs the move in its own committed
     * transaction.
     *
     * @return the amount moved
     */
    public static int move(@Nullable EnergyHandler from, @Nullable EnergyHandler to, int maxAmount,
            @Nullable TransactionContext transaction) {
        if (from == null || to == null || maxAmount <= 0) {
            return 0;
        }
        try (Transaction outer = Transaction.open(transaction)) {
            int accepted;
            try (Transaction probe = Transaction.open(outer)) {
                int extracted = from.extract(maxAmount, probe);
                accepted = to.insert(extracted, probe);
                if (accepted == extracted) {
                    probe.commit();
                    outer.commit();
                    return accepted;
                }
            }
            int moved = 0;
            if (accepted > 0) {
                try (Transaction exact = Transaction.open(outer)) {
                    int extracted = from.extract(accepted, exact);
                    int inserted = to.insert(extracted, exact);
                    if (inserted == extracted) {
                        exact.commit();
                        moved = inserted;
                    }
                }
            }
            outer.commit();
            return moved;
        }
    }
}
