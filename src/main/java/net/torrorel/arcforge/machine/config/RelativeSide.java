package net.torrorel.arcforge.machine.config;

import java.util.Locale;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;

/** A machine face named from the machine's own front, so side settings turn with the machine. */
public enum RelativeSide {
    TOP, BOTTOM, LEFT, RIGHT, BACK, FRONT;

    /** The world direction of this face for a machine facing {@code facing}; LEFT of a north-facing machine is east. */
    public Direction toDirection(Direction facing) {
        return switch (this) {
            case TOP -> Direction.UP;
            case BOTTOM -> Direction.DOWN;
            case FRONT -> facing;
            case BACK -> facing.getOpposite();
            case LEFT -> facing.getClockWise();
            case RIGHT -> facing.getCounterClockWise();
        };
    }

    public static RelativeSide fromDirection(Direction facing, Direction world) {
        for (RelativeSide side : values()) {
            if (side.toDirection(facing) == world) return side;
        }
        throw new IllegalArgumentException("No side " + world + " for a machine facing " + facing);
    }

    public static RelativeSide byId(int id) {
        return values()[Math.floorMod(id, values().length)];
    }

    public Component getDescription() {
        return Component.translatable("gui.arcforge.side." + name().toLowerCase(Locale.ROOT));
    }
}
