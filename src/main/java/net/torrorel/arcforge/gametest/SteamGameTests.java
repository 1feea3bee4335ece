package net.torrorel.arcforge.gametest;

import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** Steam and water helpers the oil and cavern game tests share. */
final class SteamGameTests {
    private SteamGameTests() {
    }

    /** Inserts in a committed transaction; returns the amount taken. */
    static int fill(ResourceHandler<FluidResource> handler, FluidResource resource, int amount) {
        try (Transaction tx = Transaction.openRoot()) {
            int inserted = handler.insert(resource, amount, tx);
            tx.commit();
            return inserted;
        }
    }
}
