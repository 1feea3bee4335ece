package net.torrorel.arcforge.multiblock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Maps a canonical machine model into world space for a controller facing any of the four
 * horizontals. Generated models are authored along +Z; {@code alongX} turns the model's length
 * onto the world X axis, and {@code flip} turns the model around by 180°.
 */
public record ModelFrame(int width, int height, int length, boolean alongX, boolean flip) {

    private static final float PX = 16f;

    /**
     * SOUTH, and any other direction such as UP or DOWN, leaves the model along +Z without a flip.
     */
    public static ModelFrame toward(Direction along,
                                    int width, int height, int length) {
        return switch (along) {
            case WEST -> new ModelFrame(width, height, length, true, true);
            case EAST -> new ModelFrame(width, height, length, true, false);
            case NORTH -> new ModelFrame(width, height, length, false, true);
            default -> new ModelFrame(width, height, length, false, false);
        };
    }

    /** World block coordinate for a model-space pixel point (p0 = the structure's min corner). */
    public int[] worldBlock(float x, float y, float u) {
        float[] w = worldPoint(x, y, u);
        return new int[]{(int) Math.floor(w[0] / PX), (int) Math.floor(w[1] / PX),
                (int) Math.floor(w[2] / PX)};
    }

    /** World-pixel (p0-relative) position of a model-space pixel point. */
    public float[] worldPoint(float x, float y, float u) {
        float fx = flip ? width * PX - x : x;
        float fu = flip ? length * PX - u : u;
        // Flip mirrors both x and u, which turns the model 180°. alongX sends u to world x and x
        // to width*PX - x, a rotation rather than a mirror. For width 3 and EAST, (0, y, 0) maps
        // to (0, y, 48).
        return alongX ? new float[]{fu, y, width * PX - fx} : new float[]{fx, y, fu};
    }

    /** The model-frame block of a p0-relative world block. */
    public int[] frameBlock(int dx, int dy, int dz) {
        // Inverse of worldPoint. It samples the block centre so that floor never falls on a block
        // boundary.
        float wx = (dx + 0.5f) * PX, wz = (dz + 0.5f) * PX;
        float fx = alongX ? width * PX - wz : wx;
        float fu = alongX ? wx : wz;
        float x = flip ? width * PX - fx : fx;
        float u = flip ? length * PX - fu : fu;
        return new int[]{(int) Math.floor(x / PX), dy, (int) Math.floor(u / PX)};
    }

    /** A local face normal in world space. */
    public int[] frameNormal(int sx, int sy, int sz) {
        // Applies the same rotation and flip as frameBlock, without the translation.
        int nx = alongX ? -sz : sx;
        int nu = alongX ? sx : sz;
        return flip ? new int[]{-nx, sy, -nu} : new int[]{nx, sy, nu};
    }

    /** World-space bounding dimensions of the machine. */
    public int sizeX() {
        return alongX ? length : width;
    }

    public int sizeZ() {
        return alongX ? width : length;
    }

    /**
     * Bakes model-space boxes (x₀, y₀, z₀, x₁, y₁, z₁ in pixels) into per-block world shapes,
     * indexed as {@code (dx * height + dy) * sizeZ + dz}; null where a block has no pieces.
     */
    public VoxelShape[] shapes(List<float[]> boxes) {
        int sx = sizeX(), sz = sizeZ();
        List<List<float[]>> perBlock = new ArrayList<>();
        for (int i = 0; i < sx * height * sz; i++) perBlock.add(new ArrayList<>());
        for (float[] box : boxes) {
            // Rotation and flip can swap the corners, hence the min/max that follows.
            float[] a = worldPoint(box[0], box[1], box[2]), b = worldPoint(box[3], box[4], box[5]);
            float x0 = Math.min(a[0], b[0]), x1 = Math.max(a[0], b[0]);
            float y0 = Math.min(a[1], b[1]), y1 = Math.max(a[1], b[1]);
            float z0 = Math.min(a[2], b[2]), z1 = Math.max(a[2], b[2]);
            // Clamped to the envelope, so parts outside it are clipped. The ceil upper bound keeps
            // a box that ends on a block face out of the next block.
            for (int dx = Math.max(0, (int) Math.floor(x0 / PX));
                 dx < Math.min(sx, (int) Math.ceil(x1 / PX)); dx++) {
                for (int dy = Math.max(0, (int) Math.floor(y0 / PX));
                     dy < Math.min(height, (int) Math.ceil(y1 / PX)); dy++) {
                    for (int dz = Math.max(0, (int) Math.floor(z0 / PX));
                         dz < Math.min(sz, (int) Math.ceil(z1 / PX)); dz++) {
                        float cx0 = Math.max(0, x0 - dx * PX), cx1 = Math.min(PX, x1 - dx * PX);
                        float cy0 = Math.max(0, y0 - dy * PX), cy1 = Math.min(PX, y1 - dy * PX);
                        float cz0 = Math.max(0, z0 - dz * PX), cz1 = Math.min(PX, z1 - dz * PX);
                        // Drops slivers of 0.01 px or less, such as a box that only touches a
                        // block face.
                        if (cx1 - cx0 <= 0.01f || cy1 - cy0 <= 0.01f || cz1 - cz0 <= 0.01f) continue;
                        perBlock.get((dx * height + dy) * sz + dz)
                                .add(new float[]{cx0, cy0, cz0, cx1, cy1, cz1});
                    }
                }
            }
        }
        VoxelShape[] shapes = new VoxelShape[perBlock.size()];
        for (int i = 0; i < shapes.length; i++) {
            List<float[]> pieces = perBlock.get(i);
            if (pieces.isEmpty()) continue;
            VoxelShape shape = Shapes.empty();
            for (float[] p : pieces) {
                // Block.box takes pixel coordinates from 0 to 16.
                shape = Shapes.or(shape, Block.box(snap(p[0]), snap(p[1]), snap(p[2]),
                        snap(p[3]), snap(p[4]), snap(p[5])));
            }
            shapes[i] = shape.optimize();
        }
        return shapes;
    }

    /** Rounds a pixel coordinate to the nearest half pixel. */
    private static double snap(float px) {
        // For example, 5.3 becomes round(10.6) = 11, which gives 5.5.
        return Math.round(px * 2f) / 2.0;
    }

    /**
     * Must match the layout used by shapes().
     */
    public int index(int dx, int dy, int dz) {
        return (dx * height + dy) * sizeZ() + dz;
    }
}
