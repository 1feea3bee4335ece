package net.torrorel.arcforge.steam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import org.jspecify.annotations.Nullable;

/*
 * Derives each block's collision boxes from the same mesh that is drawn. Every quad the model emits is
 * rasterised into a voxel grid at sixteenth-block resolution, and every voxel that cannot be reached from
 * the outside of the bounding box is kept as solid. Geometry buried in the interior blocks is projected
 * onto the shell as one-voxel lids, and the whole is merged into boxes.
 *
 * Only shell blocks hold boxes. A shell block keeps its own voxels; an interior block's voxels are handed
 * to the first shell block beside it, rebased to that block's corner, and dropped if there is none.
 */
public final class TurbineShapes
{
    /**
     * Voxels along each block edge; every grid coordinate in this class is in these sixteenths.
     */
    private static final int PX = 16;
    /** Floats per quad vertex. */
    private static final int VERTEX = 8;
    /** Floats per quad. */
    private static final int QUAD = 4 * VERTEX;
    /** Spacing, in pixels, of the samples taken across each quad. */
    private static final float SAMPLE = 0.5F;
    /** How far against its normal each quad is sampled, in pixels per unit of normal. */
    private static final float INSET = 0.05F;

    private final int length;
    private final int width;
    private final int height;

    /**
     * Grid size in voxels along each axis. The u axis runs along the layout's length.
     */
    private final int sizeX;
    private final int sizeY;
    private final int sizeU;

    /** One bit per solid voxel. Only ever read while the table below is being built. */
    private final BitSet solid;
    /** The collidable boxes indexed by (u, y, x), each as {x0, y0, u0, x1, y1, u1} in sixteenths measured from that block's own corner. Null for a block that holds none. */
    private final int[][][] boxes;

    private TurbineShapes(final TurbineLayout layout)
    {
        this.length = layout.length();
        this.width = layout.width();
        this.height = layout.height();

        this.sizeX = this.width * PX;
        this.sizeY = this.height * PX;
        this.sizeU = this.length * PX;

        // The order matters here. Lids from cover must be in place before owners are resolved,
        // because blocks two or more in have no shell neighbour, so their own voxels are dropped
        // below.
        this.solid = this.voxels(layout);
        final BitSet[] grids = this.split(this.solid);
        this.cover(grids);

        final List<List<int[]>> pieces = new ArrayList<>();
        for (int i = 0; i < grids.length; i++)
        {
            // Only shell blocks get a list. Null marks blocks that must end with no boxes.
            pieces.add(this.isShell(i) ? new ArrayList<>() : null);
        }

        for (int u = 0; u < this.length; u++)
        {
            for (int y = 0; y < this.height; y++)
            {
                for (int x = 0; x < this.width; x++)
                {
                    final int index = this.index(u, y, x);
                    if (grids[index] == null)
                    {
                        continue;
                    }

                    // A block two or more in from the shell gets null here and falls through.
                    final int[] owner = this.isShell(index) ? new int[]{u, y, x} : this.shellBeside(u, y, x);
                    if (owner == null)
                    {
                        continue;
                    }

                    // Offsets rebase boxes onto the owner's corner, so they can fall outside
                    // 0..16. For example, a block at y 3 owned by the shell block at y 4 has oy =
                    // -16, so a full-height box spans y -16 to 0.
                    final int ox = (x - owner[2]) * PX;
                    final int oy = (y - owner[1]) * PX;
                    final int ou = (u - owner[0]) * PX;

                    for (final int[] box : this.merge(grids[index]))
                    {
                        pieces.get(this.index(owner[0], owner[1], owner[2])).add(new int[]
                        {
                            box[0] + ox, box[1] + oy, box[2] + ou,
                            box[3] + ox, box[4] + oy, box[5] + ou
                        });
                    }
                }
            }
        }

        this.boxes = new int[grids.length][][];
        for (int i = 0; i < grids.length; i++)
        {
            // A shell block keeps an array even when it is empty. Only non-shell blocks map to
            // null.
            this.boxes[i] = pieces.get(i) != null ? pieces.get(i).toArray(new int[0][]) : null;
        }
    }

    /** @return the first shell block directly beside {u, y, x}, checked along y, then x, then u, or null if there is none. */
    private int @Nullable [] shellBeside(final int u, final int y, final int x)
    {
        // The first hit wins, so a neighbour along y is preferred to one along x, and x to u.
        final int[][] steps = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};
        for (final int[] step : steps)
        {
            final int nu = u + step[0];
            final int ny = y + step[1];
            final int nx = x + step[2];
            if (nu >= 0 && nu < this.length && ny >= 0 && ny < this.height && nx >= 0 && nx < this.width && this.isShell(this.index(nu, ny, nx)))
            {
                return new int[]{nu, ny, nx};
            }
        }
        return null;
    }

    public static TurbineShapes of(final TurbineLayout layout)
    {
        return new TurbineShapes(layout);
    }

    /** @return the local collision boxes of the block at the given position, each as {x0, y0, u0, x1, y1, u1} in sixteenths, or null if the block has none. */
    public int @Nullable [][] at(final int u, final int y, final int x)
    {
        // Out-of-range coordinates answer null, the same as a block with no boxes.
        if (u < 0 || u >= this.length || y < 0 || y >= this.height || x < 0 || x >= this.width)
        {
            return null;
        }
        return this.boxes[this.index(u, y, x)];
    }

    private int index(final int u, final int y, final int x)
    {
        // Block index with x fastest, then y, then u. isShell decodes it in the same order.
        return (u * this.height + y) * this.width + x;
    }

    private boolean isShell(final int index)
    {
        final int x = index % this.width;
        final int y = (index / this.width) % this.height;
        final int u = (index / this.width) / this.height;
        // When a dimension is one or two, every block is a shell block.
        return u == 0 || u == this.length - 1 || y == 0 || y == this.height - 1 || x == 0 || x == this.width - 1;
    }

    /**
     * Marks every voxel that a quad of the static mesh or of the rotor at angle 0 passes through, sampled
     * every half pixel and nudged slightly against the quad's normal, then returns the voxels that this
     * surface encloses, the surface included.
     */
    private BitSet voxels(final TurbineLayout layout)
    {
        final BitSet surface = new BitSet(this.sizeX * this.sizeY * this.sizeU);

        final TurbineMesh mesh = new TurbineMesh(layout, false);
        final float[][] still = mesh.buildStatic(List.of());
        // Both static buffers and the rotor at angle 0 are used. Only that one rotor pose ever
        // collides.
        for (final float[] quads : new float[][] {still[0], still[1], mesh.buildRotor(0.0F)})
        {
            // A trailing partial quad is ignored.
            for (int i = 0; i + QUAD <= quads.length; i += QUAD)
            {
                this.surface(surface, quads, i);
            }
        }

        return this.inside(surface);
    }

    private void surface(final BitSet grid, final float[] quads, final int i)
    {
        // Positions are in blocks; multiplying by PX converts them to voxel units.
        final float x0 = quads[i        ] * PX, y0 = quads[i +     1] * PX, u0 = quads[i +     2] * PX;
        final float x1 = quads[i + VERTEX] * PX, y1 = quads[i + VERTEX + 1] * PX, u1 = quads[i + VERTEX + 2] * PX;
        final float x2 = quads[i + VERTEX * 2] * PX, y2 = quads[i + VERTEX * 2 + 1] * PX, u2 = quads[i + VERTEX * 2 + 2] * PX;
        final float x3 = quads[i + VERTEX * 3] * PX, y3 = quads[i + VERTEX * 3 + 1] * PX, u3 = quads[i + VERTEX * 3 + 2] * PX;

        // Only the first vertex's normal is read, and it is used for the whole quad. For example,
        // a top face at y = 5 px with an upward normal is sampled at 4.95, so it floors into voxel
        // 4, the solid under it, not the empty voxel 5 in front.
        final float nx = quads[i + 5] * INSET, ny = quads[i + 6] * INSET, nu = quads[i + 7] * INSET;

        // Taking the longer of each pair of opposite edges keeps samples at most half a voxel
        // apart on both sides of a tapered quad. For example, edges of 3 and 5 px give ceil(10) =
        // 10 steps, so 11 samples per row.
        final int across = steps(Math.max(distance(x0, y0, u0, x1, y1, u1), distance(x3, y3, u3, x2, y2, u2)));
        final int up = steps(Math.max(distance(x0, y0, u0, x3, y3, u3), distance(x1, y1, u1, x2, y2, u2)));

        for (int a = 0; a <= across; a++)
        {
            final float s = (float) a / across;

            final float lx = x0 + (x1 - x0) * s - nx, ly = y0 + (y1 - y0) * s - ny, lu = u0 + (u1 - u0) * s - nu;
            final float hx = x3 + (x2 - x3) * s - nx, hy = y3 + (y2 - y3) * s - ny, hu = u3 + (u2 - u3) * s - nu;

            for (int b = 0; b <= up; b++)
            {
                final float t = (float) b / up;

                final int x = (int) Math.floor(lx + (hx - lx) * t);
                final int y = (int) Math.floor(ly + (hy - ly) * t);
                final int u = (int) Math.floor(lu + (hu - lu) * t);

                // Samples outside the grid are dropped without error.
                if (x >= 0 && x < this.sizeX && y >= 0 && y < this.sizeY && u >= 0 && u < this.sizeU)
                {
                    grid.set(this.pixel(x, y, u));
                }
            }
        }
    }

    private static int steps(final float length)
    {
        // There is always at least one step, so a zero-length edge still samples both ends and s
        // and t never divide by zero.
        return Math.max(1, (int) Math.ceil(length / SAMPLE));
    }

    private static float distance(final float x0, final float y0, final float z0, final float x1, final float y1, final float z1)
    {
        return (float) Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0) + (z1 - z0) * (z1 - z0));
    }

    /** Flood-fills from the faces of the bounding box and returns every voxel the flood cannot reach. */
    private BitSet inside(final BitSet surface)
    {
        final int total = this.sizeX * this.sizeY * this.sizeU;
        final BitSet outside = new BitSet(total);

        final Queue frontier = new Queue();
        // Seed from every voxel on the boundary, jumping over the interior of each row.
        for (int u = 0; u < this.sizeU; u++)
        {
            for (int y = 0; y < this.sizeY; y++)
            {
                for (int x = 0; x < this.sizeX; x++)
                {
                    if (u == 0 || u == this.sizeU - 1 || y == 0 || y == this.sizeY - 1 || x == 0 || x == this.sizeX - 1)
                    {
                        this.reach(surface, outside, frontier, this.pixel(x, y, u));
                    }
                    else if (x == 1)
                    {
                        // After x 0 of an interior row, jump so that the loop's increment lands on
                        // the last column. sizeX is at least 16, so this never moves x backwards.
                        x = this.sizeX - 2;
                    }
                }
            }
        }

        while (!frontier.isEmpty())
        {
            final int index = frontier.poll();
            final int x = index % this.sizeX;
            final int y = (index / this.sizeX) % this.sizeY;
            final int u = (index / this.sizeX) / this.sizeY;

            if (x > 0)
            {
                this.reach(surface, outside, frontier, index - 1);
            }
            if (x < this.sizeX - 1)
            {
                this.reach(surface, outside, frontier, index + 1);
            }
            if (y > 0)
            {
                this.reach(surface, outside, frontier, index - this.sizeX);
            }
            if (y < this.sizeY - 1)
            {
                this.reach(surface, outside, frontier, index + this.sizeX);
            }
            if (u > 0)
            {
                this.reach(surface, outside, frontier, index - this.sizeX * this.sizeY);
            }
            if (u < this.sizeU - 1)
            {
                this.reach(surface, outside, frontier, index + this.sizeX * this.sizeY);
            }
        }

        // The voxels the flood never reached are the surface plus whatever it encloses. The flip
        // needs an explicit range because the BitSet has no fixed length.
        outside.flip(0, total);
        return outside;
    }

    private static void reach(final BitSet surface, final BitSet outside, final Queue frontier, final int index)
    {
        // A voxel is marked as it is queued, so each voxel is added at most once and total bounds
        // the queue's traffic.
        if (!surface.get(index) && !outside.get(index))
        {
            outside.set(index);
            frontier.add(index);
        }
    }

    /** A flood-fill queue that never loses anything to capacity. */
    private static final class Queue
    {
        private int[] items = new int[4096];
        private int head;
        private int tail;

        /**
         * poll does no empty check; callers must test isEmpty first.
         */
        void add(final int value)
        {
            if (this.tail == this.items.length)
            {
                // Slide the live region down before growing, so long-running floods reuse the space the
                // processed part has vacated rather than marching across an ever-larger array.
                if (this.head > this.items.length / 2)
                {
                    System.arraycopy(this.items, this.head, this.items, 0, this.tail - this.head);
                }
                else
                {
                    this.items = Arrays.copyOf(this.items, this.items.length * 2);
                    System.arraycopy(this.items, this.head, this.items, 0, this.tail - this.head);
                }

                // After the move the live region starts at 0, so both indices are shifted down by
                // the old head.
                this.tail -= this.head;
                this.head = 0;
            }
            this.items[this.tail++] = value;
        }

        int poll()
        {
            return this.items[this.head++];
        }

        boolean isEmpty()
        {
            return this.head == this.tail;
        }
    }

    private int pixel(final int x, final int y, final int u)
    {
        // x is fastest here, so the neighbours in inside are at ±1, ±sizeX and ±sizeX * sizeY.
        return (u * this.sizeY + y) * this.sizeX + x;
    }

    /**
     * Divides the solid voxels among the blocks that hold them, rebased to each block's own corner. A block
     * with nothing in it gets no grid.
     */
    private BitSet[] split(final BitSet solid)
    {
        final BitSet[] grids = new BitSet[this.length * this.height * this.width];
        for (int i = solid.nextSetBit(0); i >= 0; i = solid.nextSetBit(i + 1))
        {
            final int x = i % this.sizeX;
            final int y = (i / this.sizeX) % this.sizeY;
            final int u = (i / this.sizeX) / this.sizeY;

            // Integer division picks the block, and the remainder picks the voxel within it.
            final int index = this.index(u / PX, y / PX, x / PX);
            BitSet grid = grids[index];
            if (grid == null)
            {
                grid = grids[index] = new BitSet(PX * PX * PX);
            }
            grid.set(bit(x % PX, y % PX, u % PX));
        }
        return grids;
    }

    /**
     * Projects every voxel of the blocks two or more in from the shell onto the shell: downward onto the
     * bottom layer of the block under the top, and sideways onto the facing layers of the blocks one in
     * from either side.
     */
    private void cover(final BitSet[] grids)
    {
        // The row just under the top shell layer.
        final int top = this.height - 2;

        // Only blocks at least two from every side are visited. The loops are empty unless every
        // dimension is at least five.
        for (int u = 2; u < this.length - 2; u++)
        {
            for (int y = 2; y < this.height - 2; y++)
            {
                for (int x = 2; x < this.width - 2; x++)
                {
                    final BitSet deep = grids[this.index(u, y, x)];
                    if (deep == null)
                    {
                        continue;
                    }

                    for (int ly = 0; ly < PX; ly++)
                    {
                        for (int lx = 0; lx < PX; lx++)
                        {
                            for (int lu = 0; lu < PX; lu++)
                            {
                                if (!deep.get(bit(lx, ly, lu)))
                                {
                                    continue;
                                }
                                // A lid keeps the voxel's own lx and lu on the bottom layer, ly 0,
                                // of the block under the top. On the sides it keeps ly and lu on
                                // the layer facing inward: lx 15 of the x 1 block and lx 0 of the
                                // x width-2 block.
                                lid(grids, this.index(u, top, x), lx, 0, lu, 1);
                                lid(grids, this.index(u, y, 1), PX - 1, ly, lu, 0);
                                lid(grids, this.index(u, y, this.width - 2), 0, ly, lu, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets one voxel of a block, unless the column through it already holds a voxel. The column runs along
     * the block's y axis when {@code alongY} is 1 and along its x axis when it is 0.
     */
    private static void lid(final BitSet[] grids, final int index, final int x, final int y, final int u, final int alongY)
    {
        BitSet grid = grids[index];
        if (grid == null)
        {
            grid = grids[index] = new BitSet(PX * PX * PX);
        }

        // If the column already holds any voxel, no lid is added, so existing geometry is never
        // doubled.
        for (int k = 0; k < PX; k++)
        {
            if (grid.get(alongY == 1 ? bit(x, k, u) : bit(k, y, u)))
            {
                return;
            }
        }

        grid.set(bit(x, y, u));
    }

    /** Merges a block's cubes into boxes, growing each run as far as it will go before moving on to the next. */
    private static int[][] merge(final BitSet grid)
    {
        // Works on a copy, so the block's grid is left as it was.
        final BitSet left = (BitSet) grid.clone();
        final List<int[]> out = new ArrayList<>();

        // start is always the lowest voxel not yet covered by a box.
        for (int start = left.nextSetBit(0); start >= 0; start = left.nextSetBit(start + 1))
        {
            final int u0 = start % PX;
            final int x0 = (start / PX) % PX;
            final int y0 = (start / PX) / PX;

            // Extend along the length first, then across and then up, each only while the face stays full.
            int u1 = u0 + 1;
            while (u1 < PX && left.get(bit(x0, y0, u1)))
            {
                u1++;
            }

            int x1 = x0 + 1;
            while (x1 < PX && full(left, x1, x1 + 1, y0, y0 + 1, u0, u1))
            {
                x1++;
            }

            int y1 = y0 + 1;
            while (y1 < PX && full(left, x0, x1, y1, y1 + 1, u0, u1))
            {
                y1++;
            }

            for (int y = y0; y < y1; y++)
            {
                for (int x = x0; x < x1; x++)
                {
                    // Because u varies fastest, each (x, y) run is one contiguous bit range and
                    // can be cleared in one call.
                    left.clear(bit(x, y, u0), bit(x, y, u1 - 1) + 1);
                }
            }

            // Upper bounds are exclusive. A lone voxel at (2, 3, 4) gives {2, 3, 4, 3, 4, 5}.
            out.add(new int[]{x0, y0, u0, x1, y1, u1});
        }

        return out.toArray(new int[0][]);
    }

    private static int bit(final int x, final int y, final int u)
    {
        // u fastest, then x, then y. merge decodes start in that order, and both merge and full
        // depend on runs along u being contiguous.
        return (y * PX + x) * PX + u;
    }

    private static boolean full(final BitSet grid, final int x0, final int x1, final int y0, final int y1, final int u0, final int u1)
    {
        for (int y = y0; y < y1; y++)
        {
            for (int x = x0; x < x1; x++)
            {
                final int from = bit(x, y, u0);
                // A clear bit before the run's end means the row is not full.
                if (grid.nextClearBit(from) < from + (u1 - u0))
                {
                    return false;
                }
            }
        }
        return true;
    }
}
