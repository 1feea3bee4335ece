// Stand-in for NeoForge's TransactionContext: the view of an open transaction that handlers receive.
package net.neoforged.neoforge.transfer.transaction;

/** An open transaction, as seen by the handlers that take part in it. */
public interface TransactionContext {
    /** The nesting depth: 0 for a root transaction. */
    int depth();
}
