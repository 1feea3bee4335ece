// Stand-in for Minecraft's Mirror: a reflection across a vertical plane.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** A mirror: LEFT_RIGHT swaps north and south, FRONT_BACK swaps east and west. */
public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    public Direction mirror(Direction direction) {
        return switch (this) {
            case NONE -> direction;
            case LEFT_RIGHT -> direction.getAxis() == Direction.Axis.Z ? direction.getOpposite() : direction;
            case FRONT_BACK -> direction.getAxis() == Direction.Axis.X ? direction.getOpposite() : direction;
        };
    }
}
