// Stand-in for Minecraft's VoxelShape: a block-local shape made of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** An immutable shape: a union of axis-aligned boxes, usually within the unit cube of a block. */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        List<AABB> kept = new ArrayList<>(boxes.size());
        for (AABB box : boxes) {
            if (box.getXsize() > 1.0E-7 && box.getYsize() > 1.0E-7 && box.getZsize() > 1.0E-7) kept.add(box);
        }
        this.boxes = Collections.unmodifiableList(kept);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /** The least coordinate along the axis, or +infinity when empty. */
    public double min(Direction.Axis axis) {
        double min = Double.POSITIVE_INFINITY;
        for (AABB box : boxes) min = Math.min(min, box.min(axis));
        return min;
    }

    /** The greatest coordinate along the axis, or -infinity when empty. */
    public double max(Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB box : boxes) max = Math.max(max, box.max(axis));
        return max;
    }

    /** The bounding box of the whole shape; throws when empty. */
    public AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        return new AABB(min(Direction.Axis.X), min(Direction.Axis.Y), min(Direction.Axis.Z),
            max(Direction.Axis.X), max(Direction.Axis.Y), max(Direction.Axis.Z));
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    /** The same space with the boxes merged where they can be. */
    public VoxelShape optimize() {
        return Shapes.join(this, Shapes.empty(), BooleanOp.OR);
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
