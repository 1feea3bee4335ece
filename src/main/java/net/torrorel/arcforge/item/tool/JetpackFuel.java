package net.torrorel.arcforge.item.tool;

import net.minecraft.world.level.material.Fluid;
import net.torrorel.arcforge.registry.ModFluids;

import org.jspecify.annotations.Nullable;

/**
 * A fluid the Jetpack burns. Only clean Kerosene qualifies; the sour fuels never do.
 */
public record JetpackFuel(Fluid fluid) {
    /** The fuel entry for {@code fluid}, or null if the Jetpack can't burn it. */
    public static @Nullable JetpackFuel of(Fluid fluid) {
        return fluid.isSame(ModFluids.KEROSENE.get()) ? new JetpackFuel(fluid) : null;
    }
}
