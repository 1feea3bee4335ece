/*
 * Declares getters for a machine's running totals of operations, items, fluid and ticks, plus an
 * operations-per-minute rate.
 */
package net.torrorel.arcforge.api.machine.status;

/** Accumulated machine metrics. */
public interface MachineStatistics {
    long operationsCompleted();

    long itemsProduced();

    long itemsConsumed();

    long fluidProduced();

    long fluidConsumed();

    long uptimeTicks();

    long loadedTicks();

    double operationsPerMinute();
}
