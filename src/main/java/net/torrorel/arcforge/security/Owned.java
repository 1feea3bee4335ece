package net.torrorel.arcforge.security;

import java.util.UUID;

import org.jspecify.annotations.Nullable;

/** A block entity that can belong to a player. */
public interface Owned {
    Ownership ownership();

    /** The owning player, null when nobody owns it. */
    default @Nullable UUID owner() {
        return ownership().owner();
    }
}
