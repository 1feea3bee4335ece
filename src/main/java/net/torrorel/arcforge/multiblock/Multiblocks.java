package net.torrorel.arcforge.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.torrorel.arcforge.block.multiblock.PressureGlassBlock;

import org.jspecify.annotations.Nullable;

/** Shared lookups across the multiblock subsystems. */
public final class Multiblocks {
    private Multiblocks() {
    }

    /** The controller a position belongs to, or null if it belongs to none. */
    public static @Nullable MultiblockController controllerAt(Level level, BlockPos pos) {
        Block block = level.getBlockState(pos).getBlock();
        if (block instanceof MultiblockPart part) {
            return part.findController(level, pos);
        }
        // The first lookup to return non-null wins, so glass claimed by several structures goes to
        // the earliest one in this chain.
        if (block instanceof PressureGlassBlock) {
            // Pressure glass is shared by several structures; ask each in turn.
            MultiblockController controller = PressureGlassBlock.findMaster(level, pos);
            if (controller == null) controller = GreenhouseStructure.findController(level, pos);
            if (controller == null) controller = ThermalEvaporatorStructure.findController(level, pos);
            if (controller == null) controller = FireboxArrayStructure.findController(level, pos);
            if (controller == null) controller = BatteryArrayStructure.findController(level, pos);
            return controller;
        }
        // Any other block belongs to no controller.
        return null;
    }
}
