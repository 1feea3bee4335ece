// Stand-in for NeoForge's IClientFluidTypeExtensions: how a fluid type looks on the client (textures, tint).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.fluids.FluidStack;

/** A fluid type's client look; by default it looks like water, untinted. */
public interface IClientFluidTypeExtensions {
    default Identifier getStillTexture() {
        return Identifier.withDefaultNamespace("block/water_still");
    }

    default Identifier getFlowingTexture() {
        return Identifier.withDefaultNamespace("block/water_flow");
    }

    /** ARGB tint. */
    default int getTintColor() {
        return 0xFFFFFFFF;
    }

    default int getTintColor(FluidStack stack) {
        return getTintColor();
    }
}
