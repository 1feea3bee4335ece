package net.torrorel.arcforge.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.torrorel.arcforge.heat.HeatHandler;

import org.jspecify.annotations.Nullable;

/** Shared controller contract of the oilfield machines. */
public interface OilfieldController extends MultiblockController {

    // No energy or heat access unless a controller provides it.
    default @Nullable EnergyHandler energyHandlerAt(BlockPos pos, @Nullable Direction side) {
        // Returns null to mean no capability at this position and side. The side argument itself
        // may be null.
        return null;
    }

    default @Nullable HeatHandler heatHandlerAt(BlockPos pos, @Nullable Direction side) {
        return null;
    }

    /** Schedules a structure check. */
    void requestCheck();

    /** Runs the structure check immediately. */
    void checkNow();
}
