// Stand-in for Minecraft's ModelManager: the client's baked models; here only the fluid models.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.FluidStateModelSet;

/** Holds the baked model sets. */
public class ModelManager {
    private final FluidStateModelSet fluidStateModelSet = new FluidStateModelSet();

    public FluidStateModelSet getFluidStateModelSet() {
        return fluidStateModelSet;
    }
}
