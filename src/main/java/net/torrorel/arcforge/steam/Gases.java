package net.torrorel.arcforge.steam;

import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/** Tells gases from liquids: a gas's fluid type is lighter than air. */
public final class Gases {
    private Gases() {
    }

    public static boolean isGas(Fluid fluid) {
        return fluid.getFluidType().isLighterThanAir();
    }

    public static boolean isGas(FluidResource resource) {
        return !resource.isEmpty() && isGas(resource.getFluid());
    }
}
