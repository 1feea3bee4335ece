// Stand-in for Minecraft's DoubleBlockHalf: the lower or upper half of a two-block-tall block.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

/** Which half of a two-block-tall block (a door) a state is. */
public enum DoubleBlockHalf implements StringRepresentable {
    UPPER(Direction.DOWN),
    LOWER(Direction.UP);

    private final Direction directionToOther;

    DoubleBlockHalf(Direction directionToOther) {
        this.directionToOther = directionToOther;
    }

    /** The direction from this half to the other half. */
    public Direction getDirectionToOther() {
        return directionToOther;
    }

    @Override
    public String getSerializedName() {
        return this == UPPER ? "upper" : "lower";
    }

    @Override
    public String toString() {
        return getSerializedName();
    }
}
