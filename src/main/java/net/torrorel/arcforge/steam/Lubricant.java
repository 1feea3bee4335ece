package net.torrorel.arcforge.steam;

import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.registry.ModFluids;

/** What a turbine's lubricant adds to its output: Lubricant the configured premium, Heavy Oil a smaller one. */
public final class Lubricant {
    private static final double HEAVY_OIL_BONUS = 1.05;

    private Lubricant() {
    }

    /** The output multiplier a lubricant gives; 1 for anything that is no lubricant. */
    public static double bonus(FluidResource resource) {
        if (resource.is(ModFluids.LUBRICANT.get())) return best();
        return resource.is(ModFluids.HEAVY_OIL.get()) ? HEAVY_OIL_BONUS : 1.0;
    }

    /** The best multiplier any lubricant gives. */
    public static double best() {
        return 1.0 + ArcforgeConfig.LUBRICANT_PREMIUM_BONUS.getAsDouble();
    }
}
