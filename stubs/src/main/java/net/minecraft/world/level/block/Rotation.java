// Stand-in for Minecraft's Rotation: a rotation about the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** A quarter-turn rotation about the y axis. */
public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    /** Rotates a horizontal direction; up and down are unchanged. */
    public Direction rotate(Direction direction) {
        if (direction.getAxis() == Direction.Axis.Y) return direction;
        return switch (this) {
            case NONE -> direction;
            case CLOCKWISE_90 -> direction.getClockWise();
            case CLOCKWISE_180 -> direction.getOpposite();
            case COUNTERCLOCKWISE_90 -> direction.getCounterClockWise();
        };
    }
}
