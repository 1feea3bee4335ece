package net.torrorel.arcforge.machine.interaction;

import net.minecraft.world.level.storage.ValueOutput;

/**
 * A machine that can be dismantled with a wrench and keeps some of its
 * contents on the dropped item.
 */
public interface Dismantleable {
    /**
     * Flags the machine as dismantled. Does nothing by default.
     */
    default void markDismantled() {}

    /**
     * Writes the items the machine keeps when dismantled. Writes nothing by
     * default.
     */
    default void saveKeptItems(ValueOutput output) {}
}
