// Stand-in for Minecraft's Direction: the six block faces, with axes and planes.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import org.jspecify.annotations.Nullable;

/** A face direction; {@code values()} is DOWN, UP, NORTH, SOUTH, WEST, EAST. */
public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, 0, -1, 0),
    UP(1, 0, -1, "up", AxisDirection.POSITIVE, Axis.Y, 0, 1, 0),
    NORTH(2, 3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, 0, 0, -1),
    SOUTH(3, 2, 0, "south", AxisDirection.POSITIVE, Axis.Z, 0, 0, 1),
    WEST(4, 5, 1, "west", AxisDirection.NEGATIVE, Axis.X, -1, 0, 0),
    EAST(5, 4, 3, "east", AxisDirection.POSITIVE, Axis.X, 1, 0, 0);

    public static final Codec<Direction> CODEC = StringRepresentable.fromEnum(Direction::values);
    public static final StreamCodec<ByteBuf, Direction> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(Direction::from3DDataValue, Direction::get3DDataValue);

    private static final Direction[] BY_3D = values();
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int data3d;
    private final int oppositeIndex;
    private final int data2d;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int data3d, int oppositeIndex, int data2d, String name, AxisDirection axisDirection, Axis axis, int x, int y, int z) {
        this.data3d = data3d;
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.name = name;
        this.axisDirection = axisDirection;
        this.axis = axis;
        this.normal = new Vec3i(x, y, z);
    }

    public int get3DDataValue() {
        return data3d;
    }

    /** SOUTH 0, WEST 1, NORTH 2, EAST 3; -1 for UP and DOWN. */
    public int get2DDataValue() {
        return data2d;
    }

    public static Direction from3DDataValue(int value) {
        return BY_3D[Math.floorMod(value, BY_3D.length)];
    }

    public static Direction from2DDataValue(int value) {
        return BY_2D[Math.floorMod(value, BY_2D.length)];
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection axisDirection) {
        return switch (axis) {
            case X -> axisDirection == AxisDirection.POSITIVE ? EAST : WEST;
            case Y -> axisDirection == AxisDirection.POSITIVE ? UP : DOWN;
            case Z -> axisDirection == AxisDirection.POSITIVE ? SOUTH : NORTH;
        };
    }

    /** The direction whose normal is closest to the given vector. */
    public static Direction getApproximateNearest(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction dir : BY_3D) {
            double dot = x * dir.normal.getX() + y * dir.normal.getY() + z * dir.normal.getZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = dir;
            }
        }
        return best;
    }

    public static Direction getApproximateNearest(int x, int y, int z) {
        return getApproximateNearest((double) x, (double) y, (double) z);
    }

    public static @Nullable Direction byName(@Nullable String name) {
        if (name == null) {
            return null;
        }
        for (Direction dir : BY_3D) {
            if (dir.name.equals(name)) {
                return dir;
            }
        }
        return null;
    }

    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    public static Direction getRandom(RandomSource random) {
        return BY_3D[random.nextInt(BY_3D.length)];
    }

    public static Stream<Direction> stream() {
        return Arrays.stream(BY_3D);
    }

    public float toYRot() {
        return (float) ((data2d & 3) * 90);
    }

    public Direction getOpposite() {
        return BY_3D[oppositeIndex];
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
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    public Axis getAxis() {
        return axis;
    }

    public AxisDirection getAxisDirection() {
        return axisDirection;
    }

    public Vec3i getUnitVec3i() {
        return normal;
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public String getName() {
        return name;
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
    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"),
        Y("y"),
        Z("z");

        public static final Codec<Axis> CODEC = StringRepresentable.fromEnum(Axis::values);

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        public static @Nullable Axis byName(String name) {
            for (Axis axis : values()) {
                if (axis.name.equals(name)) {
                    return axis;
                }
            }
            return null;
        }

        public String getName() {
            return name;
        }

        public boolean isVertical() {
            return this == Y;
        }

        public boolean isHorizontal() {
            return this != Y;
        }

        public Direction getPositive() {
            return fromAxisAndDirection(this, AxisDirection.POSITIVE);
        }

        public Direction getNegative() {
            return fromAxisAndDirection(this, AxisDirection.NEGATIVE);
        }

        public int choose(int x, int y, int z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        public double choose(double x, double y, double z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        public Plane getPlane() {
            return this == Y ? Plane.VERTICAL : Plane.HORIZONTAL;
        }

        @Override
        public boolean test(@Nullable Direction dir) {
            return dir != null && dir.getAxis() == this;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** Sign of a direction along its axis. */
    public enum AxisDirection {
        POSITIVE(1, "Towards positive"),
        NEGATIVE(-1, "Towards negative");

        private final int step;
        private final String name;

        AxisDirection(int step, String name) {
            this.step = step;
            this.name = name;
        }

        public int getStep() {
            return step;
        }

        public String getName() {
            return name;
        }

        public AxisDirection opposite() {
            return this == POSITIVE ? NEGATIVE : POSITIVE;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** The horizontal and vertical sets of directions. */
    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(new Direction[] {NORTH, EAST, SOUTH, WEST}, new Axis[] {Axis.X, Axis.Z}),
        VERTICAL(new Direction[] {UP, DOWN}, new Axis[] {Axis.Y});

        private final Direction[] faces;
        private final Axis[] axes;

        Plane(Direction[] faces, Axis[] axes) {
            this.faces = faces;
            this.axes = axes;
        }

        public Direction getRandomDirection(RandomSource random) {
            return faces[random.nextInt(faces.length)];
        }

        public Axis getRandomAxis(RandomSource random) {
            return axes[random.nextInt(axes.length)];
        }

        public int length() {
            return faces.length;
        }

        @Override
        public boolean test(@Nullable Direction dir) {
            return dir != null && dir.getAxis().getPlane() == this;
        }

        @Override
        public Iterator<Direction> iterator() {
            return Arrays.asList(faces).iterator();
        }

        public Stream<Direction> stream() {
            return Arrays.stream(faces);
        }
    }
}
