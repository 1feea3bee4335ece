package net.torrorel.arcforge.steam;

import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/** What a boiler takes in and gives out: water in, clean steam of any grade out. */
public final class BoilerCore {
    private BoilerCore() {
    }

    public static boolean isWater(FluidResource resource) {
        return resource.is(Fluids.WATER);
    }

    public static boolean isSteam(FluidResource resource) {
        return SteamGrade.of(resource) != null;
    }
}
