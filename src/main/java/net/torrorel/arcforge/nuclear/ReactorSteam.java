package net.torrorel.arcforge.nuclear;

import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.steam.BoilerCore;
import net.torrorel.arcforge.steam.SteamGrade;

import org.jspecify.annotations.Nullable;

/**
 * What counts as turbine steam on the reactor's side of the coolant loop: clean steam as
 * {@link BoilerCore#isSteam} admits it, or the reactor's contaminated steam.
 */
public final class ReactorSteam {
    private ReactorSteam() {
    }

    /** Whether the resource is contaminated steam. */
    public static boolean isContaminated(FluidResource resource) {
        // An empty resource never counts as contaminated.
        return !resource.isEmpty() && resource.is(ModFluids.CONTAMINATED_STEAM.get());
    }

    /** Clean steam, or the reactor's contaminated steam. */
    public static boolean isTurbineSteam(FluidResource resource) {
        // Clean steam is whatever BoilerCore.isSteam accepts.
        return BoilerCore.isSteam(resource) || isContaminated(resource);
    }

    /** The grade a turbine runs on: contaminated steam counts as high pressure. */
    public static @Nullable SteamGrade turbineGrade(FluidResource resource) {
        // Anything else is graded by SteamGrade.of and may come back null.
        return isContaminated(resource) ? SteamGrade.HIGH_PRESSURE : SteamGrade.of(resource);
    }
}
