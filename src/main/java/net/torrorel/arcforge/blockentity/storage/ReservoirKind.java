package net.torrorel.arcforge.blockentity.storage;

import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.nuclear.Corrosion;
import net.torrorel.arcforge.steam.Gases;

/**
 * What a fluid reservoir holds: the kind fixes its capacity, which fluids it accepts, whether its contents are drawn in horizontal layers, and which
 * conduit type it connects to.
 */
public enum ReservoirKind {
    /** Holds liquids. */
    FLUID,
    /** Holds gases. */
    GAS;

    /** The configured capacity for this kind. */
    public int capacity() {
        // Every kind other than FLUID uses the gas capacity.
        return this == FLUID ? ArcforgeConfig.FLUID_RESERVOIR_CAPACITY.getAsInt() : ArcforgeConfig.GAS_RESERVOIR_CAPACITY.getAsInt();
    }

    /**
     * Whether this reservoir takes the fluid: a fluid reservoir takes liquids, a gas reservoir takes gases (see {@link Gases}), and no reservoir stores
     * corrosives.
     */
    public boolean accepts(FluidResource resource) {
        // An empty resource is never accepted. Each fluid is either a gas or not, so it fits
        // exactly one kind, and corrosives are refused by both kinds.
        return !resource.isEmpty() && Gases.isGas(resource) == (this == GAS) && !Corrosion.isCorrosive(resource);
    }

    /** Whether the contents are drawn in discrete horizontal layers; only fluid reservoirs are. */
    public boolean layered() {
        return this == FLUID;
    }

    /** The conduit type matching this kind. */
    public ConduitType conduitType() {
        return this == FLUID ? ConduitType.FLUID : ConduitType.GAS;
    }
}
