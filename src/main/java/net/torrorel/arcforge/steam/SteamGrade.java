package net.torrorel.arcforge.steam;

import java.util.function.Supplier;

import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.registry.ModFluids;

import org.jspecify.annotations.Nullable;

/** The grades of clean steam, from plain to superheated, each its own fluid. */
public enum SteamGrade {
    STEAM(ModFluids.STEAM, 0xFFE8E8E8),
    HIGH_PRESSURE(ModFluids.HIGH_PRESSURE_STEAM, 0xFFD0D8E0),
    SUPERHEATED(ModFluids.SUPERHEATED_STEAM, 0xFFF0E0D0);

    private final Supplier<? extends Fluid> fluid;
    private final int tint;

    SteamGrade(Supplier<? extends Fluid> fluid, int tint) {
        this.fluid = fluid;
        this.tint = tint;
    }

    public Fluid fluid() {
        return fluid.get();
    }

    public FluidResource resource() {
        return FluidResource.of(fluid());
    }

    /** The colour the grade is drawn in, ARGB. */
    public int tint() {
        return tint;
    }

    /** The grade of a steam resource, null when it is no clean steam. */
    public static @Nullable SteamGrade of(FluidResource resource) {
        for (SteamGrade grade : values()) {
            if (!resource.isEmpty() && resource.is(grade.fluid())) return grade;
        }
        return null;
    }
}
