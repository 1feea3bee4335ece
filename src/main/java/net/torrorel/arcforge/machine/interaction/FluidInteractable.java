package net.torrorel.arcforge.machine.interaction;

import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jspecify.annotations.Nullable;

/**
 * Exposes the fluid handler that player fluid interactions with the machine
 * should drain or fill.
 */
public interface FluidInteractable {

    /** The handler to interact with, or null when there is none. */
    @Nullable ResourceHandler<FluidResource> getInteractionFluidHandler();
}
