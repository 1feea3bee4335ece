package net.torrorel.arcforge.machine.config;

import java.util.List;

/** A machine whose faces can be set: the modes it allows and whether it pushes its output itself. */
public interface ConfigurableMachine {
    List<SideMode> getAllowedSideModes();

    boolean isAutoEject();
}
