// Stand-in for Minecraft's Direction: the six block faces, with axes and planes.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.Arrays;
import java.util.Iterator;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/** A face direction; {@code values()} is DOWN, UP, NORTH, SOUTH, WEST, EAST. */
public enum Direction implements StringRepresentable {
    DOWN(1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, 0, -1, 0),
    UP(0, -1, "up", AxisDirection.POSITIVE, Axis.Y, 0, 1, 0),
    NORTH(3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, 0, 0, -1),
    SOUTH(2, 0, "south", AxisDirection.POSITIVE, Axis.Z, 0, 0, 1),
    WEST(5, 1, "west", AxisDirection.NEGATIVE, Axis.X, -1, 0, 0),
    EAST(4, 3, "east", AxisDirection.POSITIVE, Axis.X, 1, 0, 0);

    public static final Codec<Direction> CODEC = StringRepresentable.fromEnum(Direction::values);
    /**
     * In this stub, a received id outside 0..5 makes values()[i] throw
     * ArrayIndexOutOfBoundsException. Minecraft's decoder instead wraps the id to the absolute
     * value of its remainder by six.
     */
    public static final StreamCodec<ByteBuf, Direction> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(i -> values()[i], Direction::ordinal);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int oppositeIndex;
    private final int data2d;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int oppositeIndex, int data2d, String name, AxisDirection axisDirection, Axis axis, int stepX, int stepY, int stepZ) {
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.name = name;
        this.axisDirection = axisDirection;
        this.axis = axis;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    /** SOUTH 0, WEST 1, NORTH 2, EAST 3; -1 for UP and DOWN. */
    public int get2DDataValue() {
        return data2d;
    }

    public static Direction from2DDataValue(int value) {
        // Negative values differ from Minecraft. Here floorMod(-1, 4) is 3 and gives EAST, while
        // Minecraft takes the absolute value of -1 % 4, which is 1, and gives WEST. Non-negative
        // values give the same direction in both.
        return BY_2D[Math.floorMod(value, BY_2D.length)];
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection axisDirection) {
        return switch (axis) {
            case X -> axisDirection == AxisDirection.POSITIVE ? EAST : WEST;
            case Y -> axisDirection == AxisDirection.POSITIVE ? UP : DOWN;
            case Z -> axisDirection == AxisDirection.POSITIVE ? SOUTH : NORTH;
        };
    }

    /** The direction whose step is closest to the given vector. */
    public static Direction getApproximateNearest(int x, int y, int z) {
        Direction best = NORTH;
        long bestDot = 0;
        for (Direction dir : values()) {
            long dot = (long) x * dir.stepX + (long) y * dir.stepY + (long) z * dir.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = dir;
            }
        }
        return best;
    }

    public Direction getOpposite() {
        return values()[oppositeIndex];
    }

    /** Clockwise around the Y axis, seen from above. */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** Counter-clockwise around the Y axis, seen from above. */
    public Direction getCounterClockWise() {
        return getClockWise().getOpposite();
    }

    public Axis getAxis() {
        return axis;
    }

    public AxisDirection getAxisDirection() {
        return axisDirection;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** The three axes. */
    public enum Axis implements StringRepresentable {
        X,
        Y,
        Z;

        public int choose(int x, int y, int z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    /** Sign of a direction along its axis. */
    public enum AxisDirection {
        POSITIVE,
        NEGATIVE
    }

    /** The horizontal and vertical sets of directions. */
    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final Direction[] faces;

        Plane(Direction... faces) {
            this.faces = faces;
        }

        @Override
        public Iterator<Direction> iterator() {
            return Arrays.asList(faces).iterator();
        }
    }
}
