package net.torrorel.arcforge.conduit;

import net.minecraft.core.Direction;

/**
 * Implemented by block entities that tell a conduit part what kind of
 * connection to make toward each side.
 */
public interface ConduitConnectable {

    /**
     * Asked per side and per conduit type; the answer decides the connection made toward that
     * side.
     */
    ConnectionMode getConduitConnection(Direction side, ConduitType type);
}
