package net.torrorel.arcforge.menu.machine;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** Reads fluids synced by registry id, as the pump and generator menus send them. */
public final class ElectricPumpMenu {
    private ElectricPumpMenu() {
    }

    /** The fluid of a synced id; a negative or unknown id is no fluid. */
    public static Fluid fluid(int id) {
        Fluid fluid = id < 0 ? null : BuiltInRegistries.FLUID.byId(id);
        return fluid != null ? fluid : Fluids.EMPTY;
    }
}
