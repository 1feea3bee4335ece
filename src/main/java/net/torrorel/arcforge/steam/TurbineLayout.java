package net.torrorel.arcforge.steam;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.torrorel.arcforge.multiblock.ShellStructure;

/**
 * The size of a steam turbine array in blocks, with u along its length and x across it, and which
 * end its front (the generator) takes: u 0, or the high end when {@code high}.
 */
public record TurbineLayout(int length, int width, int height, boolean high) {

    public static TurbineLayout of(int length, int width, int height, boolean high) {
        return new TurbineLayout(length, width, height, high);
    }

    /** A block's place along the shell's length. */
    public static int blockU(ShellStructure.Shell shell, BlockPos pos) {
        return shell.offset(pos, shell.axis());
    }

    /** A block's place across the shell; along X, x runs against world z, as the mesh turns it. */
    public static int blockX(ShellStructure.Shell shell, BlockPos pos) {
        return shell.axis() == Direction.Axis.X
                ? shell.size(Direction.Axis.Z) - 1 - shell.offset(pos, Direction.Axis.Z)
                : shell.offset(pos, Direction.Axis.X);
    }

    /** Whether a front facing {@code facing} lies at the high end of {@code axis}. */
    public static boolean frontIsHigh(Direction.Axis axis, Direction facing) {
        return facing.getAxis() == axis && facing.getAxisDirection() == Direction.AxisDirection.POSITIVE;
    }
}
