// Stand-in for Minecraft's Shapes: factories and boolean operations for VoxelShape.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** Builds shapes and combines them with real geometry. */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX > maxX || minY > maxY || minZ > maxZ) {
            throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        }
        return create(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public static VoxelShape create(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX == 0 && minY == 0 && minZ == 0 && maxX == 1 && maxY == 1 && maxZ == 1) return BLOCK;
        // A box thinner than 1.0E-7 on any axis becomes a new shape with no boxes here, because
        // the VoxelShape constructor drops it; the game's create returns the shared empty() shape
        // instead, so isEmpty agrees but an identity check against Shapes.empty() does not.
        return new VoxelShape(List.of(new AABB(minX, minY, minZ, maxX, maxY, maxZ)));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape second) {
        return join(first, second, BooleanOp.OR);
    }

    /** Combines two shapes cell by cell over the grid formed by all box edges, then merges the filled cells back */
    public static VoxelShape join(VoxelShape first, VoxelShape second, BooleanOp op) {
        if (op.apply(false, false)) throw new IllegalArgumentException("Operation is unbounded");
        double[] xs = edges(first, second, Direction.Axis.X);
        double[] ys = edges(first, second, Direction.Axis.Y);
        double[] zs = edges(first, second, Direction.Axis.Z);
        int nx = xs.length - 1;
        int ny = ys.length - 1;
        int nz = zs.length - 1;
        if (nx <= 0 || ny <= 0 || nz <= 0) return EMPTY;
        boolean[][][] cells = new boolean[nx][ny][nz];
        boolean any = false;
        for (int i = 0; i < nx; i++) {
            double cx = (xs[i] + xs[i + 1]) / 2;
            for (int j = 0; j < ny; j++) {
                double cy = (ys[j] + ys[j + 1]) / 2;
                for (int k = 0; k < nz; k++) {
                    double cz = (zs[k] + zs[k + 1]) / 2;
                    boolean value = op.apply(covers(first, cx, cy, cz), covers(second, cx, cy, cz));
                    cells[i][j][k] = value;
                    any |= value;
                }
            }
        }
        if (!any) return EMPTY;
        List<AABB> boxes = new ArrayList<>();
        // Greedy merge: grow each unclaimed cell along z, then y, then x.
        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < ny; j++) {
                for (int k = 0; k < nz; k++) {
                    if (!cells[i][j][k]) continue;
                    int k2 = k;
                    while (k2 + 1 < nz && cells[i][j][k2 + 1]) k2++;
                    int j2 = j;
                    while (j2 + 1 < ny && rowFilled(cells, i, j2 + 1, k, k2)) j2++;
                    int i2 = i;
                    while (i2 + 1 < nx && sliceFilled(cells, i2 + 1, j, j2, k, k2)) i2++;
                    for (int a = i; a <= i2; a++) {
                        for (int b = j; b <= j2; b++) {
                            for (int c = k; c <= k2; c++) cells[a][b][c] = false;
                        }
                    }
                    boxes.add(new AABB(xs[i], ys[j], zs[k], xs[i2 + 1], ys[j2 + 1], zs[k2 + 1]));
                }
            }
        }
        if (boxes.size() == 1 && boxes.get(0).equals(new AABB(0, 0, 0, 1, 1, 1))) return BLOCK;
        return new VoxelShape(boxes);
    }

    /** Whether the combined shapes have any volume, without building the result. */
    public static boolean joinIsNotEmpty(VoxelShape first, VoxelShape second, BooleanOp op) {
        // Builds the whole joined shape and then checks it, whereas the game's joinIsNotEmpty
        // decides without making a result shape; the answer is the same, only the cost differs.
        return !join(first, second, op).isEmpty();
    }

    /** Rotates a shape drawn against the north face (low z) so that it lies against each face in turn; */
    public static Map<Direction, VoxelShape> rotateAll(VoxelShape north) {
        Map<Direction, VoxelShape> out = new EnumMap<>(Direction.class);
        for (Direction direction : Direction.values()) {
            List<AABB> boxes = new ArrayList<>();
            for (AABB b : north.toAabbs()) {
                double[] p = rotate(direction, b.minX, b.minY, b.minZ);
                double[] q = rotate(direction, b.maxX, b.maxY, b.maxZ);
                boxes.add(new AABB(p[0], p[1], p[2], q[0], q[1], q[2]));
            }
            out.put(direction, new VoxelShape(boxes));
        }
        return out;
    }

    private static double[] rotate(Direction to, double x, double y, double z) {
        return switch (to) {
            case NORTH -> new double[] {x, y, z};
            case SOUTH -> new double[] {1 - x, y, 1 - z};
            case EAST -> new double[] {1 - z, y, x};
            case WEST -> new double[] {z, y, 1 - x};
            case UP -> new double[] {x, 1 - z, y};
            case DOWN -> new double[] {x, z, 1 - y};
        };
    }

    private static double[] edges(VoxelShape a, VoxelShape b, Direction.Axis axis) {
        TreeSet<Double> set = new TreeSet<>();
        for (AABB box : a.toAabbs()) {
            set.add(box.min(axis));
            set.add(box.max(axis));
        }
        for (AABB box : b.toAabbs()) {
            set.add(box.min(axis));
            set.add(box.max(axis));
        }
        double[] out = new double[set.size()];
        int i = 0;
        for (double d : set) out[i++] = d;
        return out;
    }

    private static boolean covers(VoxelShape shape, double x, double y, double z) {
        for (AABB box : shape.toAabbs()) {
            if (box.contains(x, y, z)) return true;
        }
        return false;
    }

    private static boolean rowFilled(boolean[][][] cells, int i, int j, int k1, int k2) {
        for (int k = k1; k <= k2; k++) {
            if (!cells[i][j][k]) return false;
        }
        return true;
    }

    private static boolean sliceFilled(boolean[][][] cells, int i, int j1, int j2, int k1, int k2) {
        for (int j = j1; j <= j2; j++) {
            if (!rowFilled(cells, i, j, k1, k2)) return false;
        }
        return true;
    }
}
