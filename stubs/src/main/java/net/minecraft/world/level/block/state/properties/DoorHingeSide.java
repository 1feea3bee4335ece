// Stand-in for Minecraft's DoorHingeSide: which side a door hinges on.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

/** The side of a door's hinge. */
public enum DoorHingeSide implements StringRepresentable {
    LEFT,
    RIGHT;

    @Override
    public String getSerializedName() {
        return this == LEFT ? "left" : "right";
    }

    @Override
    public String toString() {
        return getSerializedName();
    }
}
