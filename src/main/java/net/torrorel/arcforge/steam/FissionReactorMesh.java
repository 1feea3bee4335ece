package net.torrorel.arcforge.steam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.torrorel.arcforge.multiblock.ModelFrame;

import org.jspecify.annotations.Nullable;

/**
 * Geometry of the fission reactor: a pressure vessel on a skirt, control-rod drives on
 * its head, and, where the structure has viewports, a glazed barrel showing the core
 * and the water around it.
 */
public final class FissionReactorMesh extends VesselMesh {

    /** Spacing between control-rod drives. */
    static final float CRDM_PITCH = 6f;
    /** Radius of a control rod. */
    static final float CRDM_R = 1.25f;
    /** Radius of the drive collar and latch housing. */
    static final float CRDM_LATCH_R = 2f;
    /** Fraction of the vessel radius the drive grid reaches. */
    static final float CRDM_REACH = 0.62f;
    /** Thickness of the barrel wall. */
    static final float WALL = 2;
    /** Width of the frame around an opening. */
    static final float FRAME = 2;
    /** How far the frame stands out from the barrel. */
    static final float FRAME_OUT = 1.5f;
    /** Gap between the two flange halves. */
    static final float FLANGE_GAP = 0.25f;
    /** Fraction of the interior height the core fills. */
    static final float CORE_HEIGHT = 0.68f;
    /** Largest size of one core cell. */
    static final float CORE_PITCH = 14f;
    /** Offset of overlay layers from the surface they cover, against z-fighting. */
    static final float TINT_IN = 0.1f;
    static final float MOUNT_IN = 0.5f;
    /** How far inside the lining the water faces sit. */
    static final float WATER_IN = 0.1f;
    /** How far the waterline is kept from the top of a core layer. */
    static final float WATER_CLEAR = 0.1f;

    /** Contents of the reactor core, one character per cell. */
    public record Core(int width, int height, int length, String cells) {
        /** Fuel. */
        public static final char FUEL = 'F';
        /** Control rod. */
        public static final char CONTROL = 'C';
        /** Graphite. */
        public static final char GRAPHITE = 'G';
        /** Reflector. */
        public static final char REFLECTOR = 'R';
        /** Anything that is not solid: the water between the rods. */
        public static final char COOLANT = '.';

        /** Index of a cell in {@code cells}: x fastest, then u, then y. */
        public static int index(int width, int length, int x, int y, int u) {
            // For example, width 3 and length 4 at x = 1, y = 2, u = 3 give (2 * 4 + 3) * 3 + 1 =
            // 34.
            return (y * length + u) * width + x;
        }

        /** Out of bounds and missing cells both read as coolant. */
        char at(int x, int y, int u) {
            if (x < 0 || y < 0 || u < 0 || x >= width || y >= height || u >= length) return COOLANT;
            int i = index(width, length, x, y, u);
            // A cells string shorter than width * height * length reads as coolant past its end.
            return i < cells.length() ? cells.charAt(i) : COOLANT;
        }

        boolean solid(int x, int y, int u) {
            char c = at(x, y, u);
            return c == FUEL || c == CONTROL || c == GRAPHITE || c == REFLECTOR;
        }

        /**
         * The core used when none is given: a checker of fuel and control rods filling
         * the interior.
         */
        public static Core generic(ModelFrame frame) {
            // The interior excludes the one-block wall on each side. For example, a 5 by 4 by 6
            // frame gives a 3 by 2 by 4 core, and frames under 3 blocks give 0.
            int w = Math.max(0, frame.width() - 2);
            int h = Math.max(0, frame.height() - 2);
            int l = Math.max(0, frame.length() - 2);
            StringBuilder cells = new StringBuilder();
            // The loops nest y, then u, then x, the same order as index(), so appending fills
            // cells in index order.
            for (int y = 0; y < h; y++)
                for (int u = 0; u < l; u++)
                    for (int x = 0; x < w; x++)
                        cells.append(x % 2 == 1 && u % 2 == 1 ? CONTROL : FUEL);
            return new Core(w, h, l, cells.toString());
        }
    }

    /** A block of the structure's wall that shows glass, in frame block coordinates. */
    public record Viewport(int x, int y, int u) {}

    final List<Viewport> viewports;
    final int panelX;
    final int panelY;
    /** Core drawn behind the glass. */
    final Core core;
    final float radius;
    /** Top of the skirt the vessel stands on. */
    final float skirtTop;
    final float bottomHeadTop;
    final float flangeY;
    final float headY;
    final float headHeight;
    final float crdmTop;
    final float crown;
    /** Whether any viewport opened a facet of the barrel. */
    private final boolean windowed;

    /** Rows of viewports up the barrel, one per inner block layer. */
    private final int rows;
    /**
     * Indexed [facet][row]: true where a viewport opened that facet in that row.
     */
    private final boolean[][] open;
    private final float lo;
    private final float hi;
    private final float rowH;
    private final float floorY;
    private final float ceilY;
    private final float facetW;

    /** Fuel faces, redrawn lit for the running layer. */
    private final List<float[][]> fuelFaces = new ArrayList<>();

    /** Runs of glass that get the tint layer. */
    private final List<float[][]> tintPanes = new ArrayList<>();
    /** Top height of every core layer, kept clear of the waterline. */
    private final List<Float> coreLevels = new ArrayList<>();
    /** Null when the vessel has no windows. */
    private @Nullable Water water;

    public FissionReactorMesh(ModelFrame frame, List<Viewport> viewports,
            int panelX, int panelY) {
        this(frame, viewports, Core.generic(frame), panelX, panelY);
    }

    public FissionReactorMesh(ModelFrame frame, List<Viewport> viewports, Core core,
            int panelX, int panelY) {
        super(frame);
        this.viewports = viewports;
        this.core = core;
        this.panelX = panelX;
        this.panelY = panelY;
        // For example, width 80 and length 96 give a radius of 40 - 6 = 34.
        radius = Math.min(width, length) / 2f - 6;
        skirtTop = 9f;
        bottomHeadTop = skirtTop + Math.max(4, radius * 0.22f);
        headHeight = radius * 0.45f;
        crdmTop = height - 3;
        // The drive height is 18% of the model height, clamped to 8 through 28.
        float crdm = Math.max(8, Math.min(28, height * 0.18f));
        headY = crdmTop - crdm - headHeight;
        flangeY = headY - 2;
        crown = headY + headHeight;

        float shellTop = flangeY - 2;
        // Inner block layers exclude the top and bottom wall. A frame under 3 blocks high has no
        // rows.
        this.rows = Math.max(0, frame.height() - 2);
        this.lo = bottomHeadTop + WALL + 2;
        this.hi = shellTop - 2 - WALL;
        // rowH stays 0 with no rows, to avoid dividing by zero. Nothing is marked open then, so it
        // is never used.
        this.rowH = rows > 0 ? (hi - lo) / rows : 0;
        this.floorY = bottomHeadTop + 1;
        this.ceilY = shellTop - 1;
        // Chord of one of 24 facets. r = 34 gives 2 * sin(7.5°) * 34 ≈ 8.88.
        this.facetW = 2f * (float) Math.sin(Math.PI / 24) * radius;
        // At least one row, so open[f] always exists even when rows is 0.
        this.open = new boolean[24][Math.max(1, rows)];
        boolean any = false;
        // a tube too short to draw a window in reads as a plain wall rather than an opening
        // cut for nothing.
        if (rows > 0 && hi - lo >= 4) for (Viewport v : viewports) any |= mark(v);
        windowed = any;
    }

    /**
     * Builds the static parts, then the running layer of lit fuel faces and the tint
     * layer over the glass, and the water when the vessel has windows.
     */
    public float[][] buildStatic(List<ModelMesh.Port> ports) {
        startStatic();
        // The per-build lists and the water are reset, so calling this again does not stack up
        // faces.
        fuelFaces.clear();
        tintPanes.clear();
        coreLevels.clear();
        water = null;

        plinth();
        casingFrame();
        vessel();
        drives();
        if (windowed) inside();
        panel(panelX, panelY);
        panelMount(panelX, panelY);

        float[][] parts = finish(ports);

        // Lit fuel faces for the running state.
        glow = new ModelMesh.Floats();
        glowing = true;
        for (float[][] f : fuelFaces) {
            // Nudged off the face along its normal so the lit layer covers the dark one.
            float[] n = f[4];
            float[] origin = new float[] {
                    f[0][0] + n[0] * TINT_IN, f[0][1] + n[1] * TINT_IN, f[0][2] + n[2] * TINT_IN };
            face(origin, f[1], f[2], f[3][0], f[3][1], Paint.M_CORE_LIT, false);
        }
        float[] running = glow.toArray();
        glow = new ModelMesh.Floats();
        // The same UV at all four corners, so each tint pane samples a single point of the 128 by
        // 256 texture.
        float tu = (Paint.RIVET.x + 2) / 128f, tv = (Paint.RIVET.y + 2) / 256f;
        for (float[][] p : tintPanes)
            quad(p[0], p[1], p[2], p[3], new float[] { tu, tv, tu, tv, tu, tv, tu, tv }, false);
        float[] tint = glow.toArray();

        // This runs after both glow layers are read out, because buildWater replaces glow.
        if (windowed) water = buildWater();

        glowing = false;
        // Order: the three parts from finish, then the lit fuel layer, then the tint layer.
        return new float[][] { parts[0], parts[1], parts[2], running, tint };
    }

    /** The water behind the glass, or {@code null} when the vessel has no windows. */
    public @Nullable Water water() {
        return water;
    }

    /**
     * Bakes the water's wall faces over every open run of the barrel and its surface
     * over the vessel's cross-section, in block units.
     */
    private Water buildWater() {
        float rw = radius - WALL - WATER_IN;
        float fw = facetW;
        float top = 0;

        glow = new ModelMesh.Floats();
        for (int f = 0; f < 24; f++) {
            // The unrolled barrel runs with s, and s grows as the angle falls, so facet 23 starts
            // at 0 and facet 0 starts at 23 * fw. windowedShell uses the same s0, so the water and
            // the plate texture line up.
            float s0 = (23 - f) * fw;
            for (int j = 0; j < rows; ) {
                if (!open[f][j]) {
                    j++;
                    continue;
                }
                int j1 = j + 1;
                while (j1 < rows && open[f][j1]) j1++;
                float t0 = lo + j * rowH, t1 = lo + j1 * rowH;
                top = Math.max(top, t1);
                // Split at block boundaries so every quad maps onto a single texture tile.
                for (float sa = 0; sa < fw - 1e-4f; ) {
                    float sb = Math.min(fw, nextBlock(s0 + sa) - s0);
                    float ua = tile(s0 + sa), ub = ua + (sb - sa) / 16;
                    for (float ta = t0; ta < t1 - 1e-4f;) {
                        float tb = Math.min(t1, nextBlock(ta));
                        // v is flipped, so the texture's top row sits at the top of each block.
                        float va = 1 - tile(ta), vb = va - (tb - ta) / 16;
                        quad(at(f, sa, ta, rw), at(f, sb, ta, rw), at(f, sb, tb, rw), at(f, sa, tb, rw),
                                new float[] { ua, va, ub, va, ub, vb, ua, vb }, false);
                        ta = tb;
                    }
                    sa = sb;
                }
                j = j1;
            }
        }
        float[] faces = glow.toArray();
        glow = new ModelMesh.Floats();

        // The surface covers the whole facetted cross-section, cut into one piece per
        // block so its texture tiles with the world.
        List<float[]> rim = new ArrayList<>();
        double step = 2 * Math.PI / 24;
        for (int f = 0; f < 24; f++) {
            // The same half-facet offset as at(), so the surface rim meets the water wall faces.
            double a = Math.PI / 24 + f * step;
            rim.add(new float[] { cx + (float) Math.cos(a) * rw, cu + (float) Math.sin(a) * rw });
        }
        for (int bx = (int) Math.floor((cx - rw) / 16); bx * 16f < cx + rw; bx++)
            for (int bu = (int) Math.floor((cu - rw) / 16); bu * 16f < cu + rw; bu++) {
                List<float[]> cell = clip(rim, bx * 16f, bu * 16f, (bx + 1) * 16f, (bu + 1) * 16f);
                // Blocks the rim only touches clip to under 3 points and get no surface.
                if (cell.size() < 3) continue;
                surfaceCell(cell, bx * 16f, bu * 16f, true);
                surfaceCell(cell, bx * 16f, bu * 16f, false);
            }
        float[] surface = glow.toArray();

        float[] levels = new float[coreLevels.size()];
        for (int i = 0; i < levels.length; i++) levels[i] = coreLevels.get(i) / 16f;
        return new Water(floorY / 16f, ceilY / 16f, top / 16f, WATER_CLEAR / 16f, faces, surface, levels);
    }

    /** The next block boundary above {@code px}. */
    private static float nextBlock(float px) {
        // The 1e-4 moves a point lying on a boundary up to the next block. 32 gives 48, and 31.99
        // gives 32.
        return (float) (Math.floor(px / 16 + 1e-4) + 1) * 16;
    }

    /** Position of {@code px} within its block, 0 to 1; whole blocks read as 0. */
    private static float tile(float px) {
        // 40 gives 0.5 and 32 gives 0. max(0) stops the epsilon from pushing a point just under a
        // boundary below 0.
        return Math.max(0, px / 16 - (float) Math.floor(px / 16 + 1e-4));
    }

    /** One side of one surface cell, wound to face up or down. */
    private void surfaceCell(List<float[]> cell, float x0, float u0, boolean up) {
        // A copy, because the same cell is passed again for the other side and must not arrive
        // reversed.
        List<float[]> ring = new ArrayList<>(cell);
        float area = 0;
        for (int i = 0; i < ring.size(); i++) {
            float[] a = ring.get(i), b = ring.get((i + 1) % ring.size());
            // Shoelace sum, twice the signed area. It is positive when the ring runs
            // counter-clockwise in (x, u), and the ring is reversed to get the winding asked for.
            area += a[0] * b[1] - b[0] * a[1];
        }
        if ((area > 0) == up) Collections.reverse(ring);
        // Fan of quads from the first corner; an odd last piece repeats its final point.
        for (int i = 1; i + 1 < ring.size(); i += 2) {
            // For 5 points the quads are {0,1,2,3} and {0,3,4,4}, and the repeated 4 makes a
            // triangle. A 3-point cell gives {0,1,2,2}.
            int[] q = { 0, i, i + 1, Math.min(i + 2, ring.size() - 1) };
            float[][] p = new float[4][];
            float[] uv = new float[8];
            for (int k = 0; k < 4; k++) {
                // y is left at 0. Water.at overwrites it with the waterline when drawing.
                p[k] = new float[] { ring.get(q[k])[0], 0, ring.get(q[k])[1] };
                uv[k * 2] = (ring.get(q[k])[0] - x0) / 16;
                uv[k * 2 + 1] = (ring.get(q[k])[1] - u0) / 16;
            }
            quad(p[0], p[1], p[2], p[3], uv, false);
        }
    }

    /** Clips a polygon in (x, u) to a rectangle, dropping repeated points. */
    private static List<float[]> clip(List<float[]> poly, float x0, float u0, float x1, float u1) {
        List<float[]> out = poly;
        // Each entry is {axis, boundary, sign}. The kept side is where (coordinate - boundary) *
        // sign >= 0, which is one Sutherland–Hodgman pass per rectangle edge.
        for (float[] e : new float[][] { { 0, x0, 1 }, { 0, x1, -1 },
                { 1, u0, 1 }, { 1, u1, -1 } }) {
            int axis = (int) e[0];
            List<float[]> next = new ArrayList<>();
            for (int i = 0; i < out.size(); i++) {
                float[] a = out.get(i), b = out.get((i + 1) % out.size());
                float da = (a[axis] - e[1]) * e[2], db = (b[axis] - e[1]) * e[2];
                if (da >= 0) next.add(a);
                if ((da >= 0) != (db >= 0)) {
                    // The two ends lie on opposite sides, so da - db is never 0 and t falls in [0,
                    // 1].
                    float t = da / (da - db);
                    next.add(new float[] { a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t });
                }
            }
            out = next;
            // Fewer than 3 points cover no area, so the remaining edges are skipped.
            if (out.size() < 3) return out;
        }
        // A vertex lying on a clip edge comes out twice.
        List<float[]> kept = new ArrayList<>();
        for (float[] p : out) {
            float[] last = kept.isEmpty() ? null : kept.get(kept.size() - 1);
            if (last == null || Math.abs(last[0] - p[0]) > 1e-4f || Math.abs(last[1] - p[1]) > 1e-4f) kept.add(p);
        }
        // The closing vertex can duplicate the first one across the wrap.
        if (kept.size() > 1) {
            float[] a = kept.get(0), b = kept.get(kept.size() - 1);
            if (Math.abs(a[0] - b[0]) <= 1e-4f && Math.abs(a[1] - b[1]) <= 1e-4f) kept.remove(kept.size() - 1);
        }
        return kept;
    }

    /**
     * The water behind the glass, in block units: wall faces and surface baked once and
     * cut to the fill level when drawn.
     */
    public record Water(
            float floor, float ceiling, float top, float clear,
            float[] faces, float[] surface, float[] levels) {

        /**
         * The wall faces below the waterline at {@code fill}, plus the surface while the
         * waterline is below the top of the glass.
         */
        public float[] at(float fill) {
            // A fill of 0 or below draws nothing. A fill above 1 clamps to the ceiling.
            if (fill <= 0) return new float[0];
            float y = floor + (ceiling - floor) * Math.min(1f, fill);
            // Keep the waterline off the top of a core layer.
            for (float level : levels) if (Math.abs(y - level) < clear) y = level + clear;
            ModelMesh.Floats out = new ModelMesh.Floats();
            float[] q = new float[32];
            // Faces wholly above the waterline are dropped; faces crossing it have their
            // top corners lowered to it, with the texture cut to match.
            for (int i = 0; i + 31 < faces.length; i += 32) {
                float y0 = faces[i + 1], y1 = faces[i + 17];
                if (y0 >= y - 1e-5f) continue;
                System.arraycopy(faces, i, q, 0, 32);
                if (y1 > y) {
                    float t = (y - y0) / (y1 - y0);
                    for (int k = 2; k <= 3; k++) {
                        int high = 8 * k, low = 8 * (3 - k);
                        q[high + 1] = y;
                        q[high + 4] = q[low + 4] + (q[high + 4] - q[low + 4]) * t;
                    }
                }
                out.add(q);
            }
            // Once the waterline reaches the top of the highest open run, no surface is drawn.
            // Each surface vertex was baked with y = 0 and takes the waterline height here.
            if (y < top)
                for (int i = 0; i + 7 < surface.length; i += 8) {
                    float[] v = Arrays.copyOfRange(surface, i, i + 8);
                    v[1] = y;
                    out.add(v);
                }
            return out.toArray();
        }
    }

    /**
     * The mount behind the control panel: boxes from the cabinet's back to the vessel,
     * one per band of the vessel's profile.
     */
    private void panelMount(int bx, int by) {
        float[] cabinet = panelBox(bx, by);
        if (cabinet == null) return;
        float x0 = cabinet[0] + 1, x1 = cabinet[3] - 1;
        float ya = cabinet[1] + 1;
        float yb = cabinet[4] - 2;
        // Starts 0.25 inside the cabinet's back.
        float u0 = cabinet[5] - 0.25f;

        // The cabinet corner farther from the axis meets the vessel first, so it sets the
        // clearance.
        float dx = Math.max(Math.abs(x0 - cx), Math.abs(x1 - cx));
        float mid = skirtTop + (bottomHeadTop - skirtTop) * 0.55f;
        // The band edges are the breakpoints of outerRadius.
        float[] bands = { PLINTH, skirtTop, mid, bottomHeadTop, flangeY - 2, headY, crown };
        float[][] head = head(headY, radius, headHeight, true);

        // Per band, the depth is set by the narrowest point of the vessel within it.
        List<float[]> pieces = new ArrayList<>();
        for (int i = 0; i + 1 < bands.length; i++) {
            float p = Math.max(ya, bands[i]), q = Math.min(yb, bands[i + 1]);
            if (q - p < 0.01f) continue;
            float least = Float.MAX_VALUE;
            for (int k = 0; k <= 16; k++)
                least = Math.min(least, outerRadius(p + (q - p) * k / 16f, mid, head));
            // The flat middle of a 24-facet side is nearer the axis than its corners. For example,
            // r = 34 gives 33.71.
            float rin = least * (float) Math.cos(Math.PI / 24);
            // Skipped where the mount's half-width comes within 1 of the vessel radius, since no
            // depth exists there.
            if (rin - dx < 1) continue;
            // The vessel face on the low-u side at offset dx, sunk 0.5 into it so no gap shows.
            float depth = cu - (float) Math.sqrt(rin * rin - dx * dx) + MOUNT_IN;
            if (depth > u0 + 0.01f) pieces.add(new float[] { p, q, depth });
        }

        for (int i = 0; i < pieces.size(); i++) {
            float[] piece = pieces.get(i);
            boolean below = i > 0 && pieces.get(i - 1)[1] >= piece[0] - 0.01f;
            boolean above = i + 1 < pieces.size() && pieces.get(i + 1)[0] <= piece[1] + 0.01f;
            // Faces where neighbouring pieces meet are skipped.
            int skip = 0x30 | (below ? 1 : 0) | (above ? 2 : 0);
            box(x0, piece[0], u0, x1, piece[1], piece[2], Paint.PLAIN, Paint.PLAIN, Paint.PLAIN, skip);
        }
    }

    /** Outer vessel radius at a height, 0 outside the vessel. */
    private float outerRadius(float y, float mid, float[][] head) {
        final float r = radius;
        if (y < PLINTH || y > crown) return 0;
        if (y <= skirtTop) return r - 4;
        if (y <= mid) return r - 4 + 3 * (y - skirtTop) / (mid - skirtTop);
        if (y <= bottomHeadTop) return r - 1 + (y - mid) / (bottomHeadTop - mid);
        if (y <= flangeY - 2) return r;
        if (y <= headY) return r + 1;
        for (int i = 0; i + 1 < head.length; i++)
            if (y <= head[i + 1][0]) {
                // The max guards against two head points at the same height.
                float t = (y - head[i][0]) / Math.max(1e-4f, head[i + 1][0] - head[i][0]);
                return head[i][1] + (head[i + 1][1] - head[i][1]) * t;
            }
        return 0;
    }

    /** The vessel: skirt, bottom head, barrel, lining, flanges and top head. */
    private void vessel() {
        final float r = radius;

        // skirt
        shell(new float[][] { { PLINTH, r - 4 }, { skirtTop, r - 4 } }, 24);
        ring(skirtTop, r - 4, 0, 24, false);

        // bottom head: flares from the skirt out to the barrel.
        shell(new float[][] {
                { skirtTop, r - 4 },
                { skirtTop + (bottomHeadTop - skirtTop) * 0.55f, r - 1 },
                { bottomHeadTop, r } }, 24);

        // the barrel: plate, frames and glass when there are viewports, plain plate otherwise.
        if (windowed) windowedShell();
        else shell(new float[][] { { bottomHeadTop, r }, { flangeY - 2, r } }, 24);

        lining();

        // main flange, split by its gap
        flange(flangeY - 2, flangeY, r + 2, r, 24);
        uprightTube(cx, cu,
                new float[][] { { flangeY, r + 1 }, { flangeY + FLANGE_GAP, r + 1 } },
                24, Math.PI / 24, Paint.DEEP, null);

        flange(flangeY + FLANGE_GAP, headY, r + 2, r, 24);
        uprights.add(new float[] { cx, cu, r + 2f, flangeY - 2, headY });

        // head
        float[][] head = head(headY, r, headHeight, true);
        uprightTube(cx, cu, head, 24, Math.PI / 24, Paint.CASING, Paint.PLAIN);
        uprights.add(new float[] { cx, cu, r * 0.75f, headY, crown });
    }

    /** Plated inner wall of the barrel, closed top and bottom by discs. */
    private void lining() {
        float ri = radius - WALL;
        float y0 = bottomHeadTop, y1 = headY;
        double start = Math.PI / 24;

        for (int f = 0; f < 24; f++) {
            // Plates overlap the facet edges and the discs by e so no cracks show.
            float e = 0.05f;
            ModelMesh.Plating finish = new ModelMesh.Plating(
                    ModelMesh.Steel.MACHINE, false, false, false);
            List<float[]> points = List.of(
                    at(f, facetW + e, y0 - e, ri), at(f, -e, y0 - e, ri),
                    at(f, -e, y1 + e, ri), at(f, facetW + e, y1 + e, ri));
            plateIn(plateFrame(points, finish), points);
        }
        uprightDisc(cx, y0, cu, ri, 24, start, true, Paint.PLAIN);
        uprightDisc(cx, y1, cu, ri, 24, start, false, Paint.PLAIN);
    }

    /** Control-rod drives standing on the head, and the plate that ties them together. */
    private void drives() {
        float reach = radius * CRDM_REACH;
        // For example, radius 34 gives reach 21.08 and n = 3. Of the 7 by 7 grid, (3, 1) at 18.97
        // is kept, while (3, 2) at 21.63 is dropped.
        int n = (int) Math.floor(reach / CRDM_PITCH);

        float top = crdmTop;
        float latch = top - 4;
        float plateY = latch - 3;
        boolean any = false;

        for (int i = -n; i <= n; i++)
            for (int j = -n; j <= n; j++) {
                float dx = i * CRDM_PITCH, du = j * CRDM_PITCH;
                float dr = (float) Math.hypot(dx, du);
                if (dr > reach) continue;
                any = true;
                float x = cx + dx, u = cu + du;

                // Each drive starts just below the head surface: a collar, the rod, then
                // the latch housing.
                float base = headAt(headY, radius, headHeight, dr) - 1;
                uprightTube(x, u, new float[][] { { base, CRDM_LATCH_R }, { base + 2, CRDM_LATCH_R } },
                        6, Math.PI / 6, Paint.BANDED, null);
                uprightTube(x, u, new float[][] { { base + 2, CRDM_R }, { latch, CRDM_R } },
                        6, Math.PI / 6, Paint.BANDED, null);
                uprightTube(x, u, new float[][] { { latch, CRDM_LATCH_R }, { top, CRDM_LATCH_R } },
                        6, Math.PI / 6, Paint.POLISHED, Paint.MID);
            }

        // Only a negative reach leaves no drive, since the centre drive passes whenever reach >=
        // 0.
        if (!any) return;
        float outer = reach + 2 + 2;
        uprightTube(cx, cu, new float[][] { { plateY - 1.5f, outer }, { plateY, outer } },
                16, Math.PI / 16, Paint.BANDED, null);
        ring(plateY, outer, outer - 2.5f, 16, true);
        ring(plateY - 1.5f, outer, outer - 2.5f, 16, false);
        uprights.add(new float[] { cx, cu, outer, crown, top });
    }

    /** Marks a viewport's facet interval open; returns whether it opened anything. */
    private boolean mark(Viewport v) {
        // Layer 0 is the bottom wall, so inner layer 1 maps to row 0. The top wall layer, y =
        // frame.height() - 1, falls outside rows.
        int row = v.y() - 1;
        if (row < 0 || row >= rows) return false;
        float x0, u0, x1, u1;
        // Faces at the u ends are tested first, so a corner block counts as part of a u face. A
        // block not on the side walls opens nothing.
        if (v.u() == 0 || v.u() == frame.length() - 1) {
            x0 = v.x() * 16;
            x1 = x0 + 16;
            u0 = u1 = v.u() == 0 ? 0 : length;
        } else if (v.x() == 0 || v.x() == frame.width() - 1) {
            u0 = v.u() * 16;
            u1 = u0 + 16;
            x0 = x1 = v.x() == 0 ? 0 : width;
        } else {
            return false;
        }
        // the facets lying in the angle between the two ends of the block's face.
        double a = Math.atan2(u0 - cu, x0 - cx), b = Math.atan2(u1 - cu, x1 - cx);
        // Wrapped into -pi to pi so the interval is the short way round. If it is negative, the
        // ends are swapped so a to a + d runs counter-clockwise.
        double d = Math.atan2(Math.sin(b - a), Math.cos(b - a));
        if (d < 0) { a = b; d = -d; }
        double step = 2 * Math.PI / 24, start = Math.PI / 24;
        // Both ends of the block face are rounded to the nearest facet boundary. Facet k opens
        // when its start boundary falls between them. A face subtending under about half a facet
        // can round to k0 == k1 and open nothing.
        long k0 = Math.round((a - start) / step), k1 = Math.round((a + d - start) / step);
        for (long k = k0; k < k1; k++) open[Math.floorMod(k, 24)][row] = true;
        return k1 > k0;
    }

    private boolean opening(int f, float t) {
        if (t <= lo || t >= hi) return false;
        // The min keeps rounding just under hi inside the last row.
        return open[f][Math.min(rows - 1, (int) ((t - lo) / rowH))];
    }

    /**
     * SOLID must stay 0, because wall() returns it to mean "no wall".
     */
    private static final int SOLID = 0, FRAMED = 1, OPEN = 2;

    /**
     * What the barrel is at a point of facet {@code f}: an opening, frame within
     * {@code FRAME} of an opening on this or a neighbouring facet, or solid plate.
     */
    private int kind(int f, float s, float t) {
        if (opening(f, t)) return OPEN;
        for (int df = -1; df <= 1; df++) {
            // Distance to the edge shared with the neighbour. Neighbour f + 1 meets this facet at
            // s = 0, and f - 1 meets it at s = facetW.
            float across = df == 0 ? 0 : df == 1 ? s : facetW - s;
            if (across >= FRAME) continue;
            boolean[] column = open[Math.floorMod(f + df, 24)];
            for (int j = 0; j < rows; j++) {
                float b0 = lo + j * rowH, b1 = b0 + rowH;
                // Distance from t to the row's band, 0 inside it. A cell is framed when it lies
                // within FRAME of an open row on this facet or on a near edge of a neighbour.
                if (column[j] && (t < b0 ? b0 - t : t > b1 ? t - b1 : 0) < FRAME) return FRAMED;
            }
        }
        return SOLID;
    }

    /** Point on the barrel: facet {@code f}, {@code s} across it, {@code t} up, at radius {@code r}. */
    private float[] at(int f, float s, float t, float r) {
        // Facet f spans the angles a0 to a1. Here s = 0 lies at a1, the facet f + 1 side, and s =
        // facetW lies at a0, the facet f - 1 side, so s grows as the angle falls.
        double step = 2 * Math.PI / 24, a0 = Math.PI / 24 + f * step, a1 = a0 + step;
        float k = s / facetW;
        float xl = cx + (float) Math.cos(a1) * r, ul = cu + (float) Math.sin(a1) * r;
        float xr = cx + (float) Math.cos(a0) * r, ur = cu + (float) Math.sin(a0) * r;
        return new float[] { xl + (xr - xl) * k, t, ul + (ur - ul) * k };
    }

    /** Unit vector across facet {@code f}, in the direction {@code s} grows. */
    private float[] across(int f) {
        return normalize(sub(at(f, facetW, 0, radius), at(f, 0, 0, radius)));
    }

    /**
     * The barrel with viewports: each facet is cut into a grid of solid, framed and
     * open cells, and the cells are drawn as plate, frame or glass with walls where
     * kinds meet.
     */
    private void windowedShell() {
        final float r = radius, ri = radius - WALL, rf = radius + FRAME_OUT;
        final float y0 = bottomHeadTop, y1 = flangeY - 2, fw = facetW;
        final int sides = 24;

        List<float[]> plates = plateFrame(
                new float[] { cx, y0, cu }, new float[] { 1, 0, 0 }, new float[] { 0, 1, 0 },
                fw * sides, y1 - y0, new ModelMesh.Plating(ModelMesh.Steel.MACHINE, true, false))
                .rects();
        uprights.add(new float[] { cx, cu, r, y0, y1 });

        // Three columns per facet (frame, middle, frame) and rows at every cut line.
        float[] ss = { 0, FRAME, fw - FRAME, fw };
        float[] ts = cuts(y0, y1);
        int nk = ts.length - 1;
        int[][][] kinds = new int[sides][3][nk];
        for (int f = 0; f < sides; f++)
            for (int c = 0; c < 3; c++)
                for (int k = 0; k < nk; k++)
                    kinds[f][c][k] = kind(f, (ss[c] + ss[c + 1]) / 2, (ts[k] + ts[k + 1]) / 2);

        for (int f = 0; f < sides; f++) {
            int[][] kd = kinds[f];
            float s0 = (sides - 1 - f) * fw;
            float[] b0 = at(f, 0, y0, r), b1 = at(f, fw, y0, r);
            float[] b2 = at(f, fw, y1, r), b3 = at(f, 0, y1, r);

            boolean[][] solid = new boolean[3][nk];
            boolean[][] framed = new boolean[3][nk];
            for (int c = 0; c < 3; c++)
                for (int k = 0; k < nk; k++) {
                    solid[c][k] = kd[c][k] == SOLID;
                    framed[c][k] = kd[c][k] == FRAMED;
                }

            // Solid cells, merged, as plate.
            for (int[] m : merged(solid))
                plateStrip(b0, b1, b2, b3, s0, s0 + fw, y1 - y0, plates,
                        s0 + ss[m[0]], s0 + ss[m[1]], ts[m[2]] - y0, ts[m[3]] - y0);

            // Frame cells, merged, standing out from the barrel.
            for (int[] m : merged(framed)) {
                float sa = ss[m[0]], sb = ss[m[1]], ta = ts[m[2]], tb = ts[m[3]];
                flat(at(f, sa, ta, rf), at(f, sb, ta, rf), at(f, sb, tb, rf), at(f, sa, tb, rf),
                        Paint.PLAIN, false);
            }

            // Walls where cell kinds change: horizontal runs across this facet, and
            // vertical runs whose last one borders the next facet's first column.
            for (int k = 0; k + 1 < nk; k++)
                for (int c = 0; c < 3;) {
                    int code = wall(kd[c][k], kd[c][k + 1]);
                    int c1 = c + 1;
                    while (c1 < 3 && wall(kd[c1][k], kd[c1][k + 1]) == code) c1++;
                    if (code != SOLID) horizontalWall(f, ss[c], ss[c1], ts[k + 1], code);
                    c = c1;
                }
            // Facet f - 1 joins this facet at s = fw, so its first column is the neighbour of
            // column 2. The wall on that shared corner faces along the average of both facets'
            // across directions.
            int[][] right = kinds[Math.floorMod(f - 1, sides)];
            for (int c = 0; c < 3; c++) {
                int[] left = kd[c];
                int[] next = c < 2 ? kd[c + 1] : right[0];
                float[] dir = c < 2 ? across(f)
                        : normalize(add(across(f), across(Math.floorMod(f - 1, sides))));
                for (int k = 0; k < nk;) {
                    int code = wall(left[k], next[k]);
                    int k1 = k + 1;
                    while (k1 < nk && wall(left[k1], next[k1]) == code) k1++;
                    if (code != SOLID) verticalWall(f, ss[c + 1], ts[k], ts[k1], dir, code);
                    k = k1;
                }
            }
        }
        glass();
    }

    /**
     * Horizontal cut lines up the barrel: its ends, the interior floor and ceiling, every
     * row boundary and the frame's offsets around them.
     */
    private float[] cuts(float y0, float y1) {
        List<Float> at = new ArrayList<>(List.of(
                y0, y1, floorY, ceilY, lo - FRAME, hi + FRAME));
        for (int j = 0; j <= rows; j++) {
            float b = lo + j * rowH;
            at.add(b);
            at.add(b - FRAME);
            at.add(b + FRAME);
        }
        at.sort(null);
        // Clamped to the barrel, with lines closer than a thousandth merged.
        List<Float> kept = new ArrayList<>();
        for (float t : at) {
            // Lines are clamped and stay sorted, so those piling up at y0 or y1 merge into one.
            t = Math.max(y0, Math.min(y1, t));
            if (kept.isEmpty() || t - kept.get(kept.size() - 1) > 1e-3f) kept.add(t);
        }
        float[] out = new float[kept.size()];
        for (int i = 0; i < out.length; i++) out[i] = kept.get(i);
        return out;
    }

    /**
     * Code for the wall between two neighbouring cell kinds, 0 when they match. It
     * encodes the pair, and its sign tells which way the wall faces.
     */
    private static int wall(int a, int b) {
        // SOLID is 0, so "no wall" and "same kind" share one value. Other pairs code as 1 + high *
        // 3 + low: FRAMED/SOLID is 4, OPEN/SOLID is 7 and OPEN/FRAMED is 8, so a real wall is
        // never 0. A negative code means the wall faces cell a.
        if (a == b) return SOLID;
        int low = Math.min(a, b), high = Math.max(a, b);
        // An opening's walls face into the opening. A frame's walls face the solid plate beside
        // it, since the frame stands out from that plate.
        boolean towardA = high == OPEN ? a == OPEN : a == SOLID;
        int code = 1 + high * 3 + low;
        return towardA ? -code : code;
    }

    /** Inner and outer radius of the wall a code describes. */
    private float[] wallRadii(int code) {
        // Decodes wall(). For example, code -8 gives c = 7, high = 2 (OPEN) and low = 1 (FRAMED),
        // which is a wall from the lining out to the frame face.
        int c = Math.abs(code) - 1, high = c / 3, low = c % 3;
        float inner = high == OPEN ? radius - WALL : radius;
        // Only an opening cut into bare plate stops at the plate surface. Any wall that involves a
        // frame reaches out to radius + FRAME_OUT.
        float outer = high == OPEN && low == SOLID ? radius : radius + FRAME_OUT;
        return new float[] { inner, outer };
    }

    /** Wall between two cells stacked on facet {@code f}, facing up or down. */
    private void horizontalWall(int f, float sa, float sb, float t, int code) {
        float[] radii = wallRadii(code);
        float[] p0 = at(f, sa, t, radii[0]), p1 = at(f, sb, t, radii[0]);
        float[] p2 = at(f, sb, t, radii[1]), p3 = at(f, sa, t, radii[1]);
        orient(p0, p1, p2, p3, new float[] { 0, code < 0 ? -1 : 1, 0 }, Paint.BANDED);
    }

    /** Wall between two side-by-side cells, facing along {@code dir} or against it. */
    private void verticalWall(int f, float s, float ta, float tb, float[] dir, int code) {
        float[] radii = wallRadii(code);
        float[] p0 = at(f, s, ta, radii[0]), p1 = at(f, s, ta, radii[1]);
        float[] p2 = at(f, s, tb, radii[1]), p3 = at(f, s, tb, radii[0]);
        float sign = code < 0 ? -1 : 1;
        orient(p0, p1, p2, p3, new float[] { dir[0] * sign, dir[1] * sign, dir[2] * sign },
                Paint.BANDED);
    }

    /**
     * The glass: one pane per open facet-row, with edge pixels drawn where the opening
     * ends and one glint per group, plus a tint pane per run of open rows.
     */
    private void glass() {
        final int sides = 24;
        final int gx = Paint.GLASS.x, gy = Paint.GLASS.y;
        // The glass sits at radius - 1, between the lining at radius - WALL and the outer plate at
        // radius.
        final float fw = facetW, h = rowH, rg = radius - 1;

        boolean[][] glinted = glints();
        for (int f = 0; f < sides; f++) {
            for (int j = 0; j < rows; j++) {
                if (!open[f][j]) continue;
                // "left" is facet f + 1 at s = 0, and "right" is facet f - 1 at s = fw, matching
                // at().
                boolean top = j + 1 >= rows || !open[f][j + 1];
                boolean bottom = j == 0 || !open[f][j - 1];
                boolean left = !open[Math.floorMod(f + 1, sides)][j];
                boolean right = !open[Math.floorMod(f - 1, sides)][j];

                // Edge strips in runs of ten pixels along each closed side.
                List<float[]> rects = new ArrayList<>();
                for (float a = 0; a < fw - 1e-4f; a += 10f) {
                    if (top)
                        rects.add(new float[] { a, Math.min(fw, a + 10), h - 1, h,
                                gx, gy });
                    if (bottom)
                        rects.add(new float[] { a, Math.min(fw, a + 10), 0, 1,
                                gx + 1, gy + 11 });
                }
                // The side strips stop short of a closed top or bottom, where the top and bottom
                // strips already cover that pixel.
                float t0 = bottom ? 1 : 0, t1 = top ? h - 1 : h;
                for (float t = t1; t > t0 + 1e-4f; t -= 10) {
                    if (left)
                        rects.add(new float[] { 0, 1, Math.max(t0, t - 10), t,
                                gx, gy + 1 });
                    if (right)
                        rects.add(new float[] { fw - 1, fw, Math.max(t0, t - 10), t,
                                gx + 11, gy + 1 });
                }
                // A glint needs 8 by 8 of pane. Narrower facets or shorter rows get none.
                if (glinted[f][j] && fw >= 8 && h >= 8)
                    rects.add(new float[] { 2, 7, h - 7, h - 2, gx + 2, gy + 2 });

                List<float[]> st = List.of(
                        new float[] { 0, 0 }, new float[] { fw, 0 },
                        new float[] { fw, h }, new float[] { 0, h });
                paintPlane(st, at(f, 0, lo + j * h, rg),
                        across(f), new float[] { 0, 1, 0 }, rects, true);
            }

            // Tint, one pane per run of open rows.
            float rt = rg - TINT_IN;
            for (int j = 0; j < rows; ) {
                if (!open[f][j]) {
                    j++;
                    continue;
                }
                int j1 = j + 1;
                while (j1 < rows && open[f][j1]) j1++;
                float t0 = lo + j * h, t1 = lo + j1 * h;
                tintPanes.add(new float[][] {
                        at(f, 0, t0, rt), at(f, fw, t0, rt),
                        at(f, fw, t1, rt), at(f, 0, t1, rt) });
                j = j1;
            }
        }
    }

    /** One glint per connected group of open cells. */
    private boolean[][] glints() {
        final int sides = 24;
        // The flood fill wraps across facets 23 and 0 but not across rows.
        boolean[][] seen = new boolean[sides][rows], glint = new boolean[sides][rows];
        for (int f0 = 0; f0 < sides; f0++)
            for (int j0 = 0; j0 < rows; j0++) {
                if (!open[f0][j0] || seen[f0][j0]) continue;
                List<int[]> stack = new ArrayList<>(List.of(new int[] { f0, j0 }));
                seen[f0][j0] = true;
                // The glint goes on the group's top row, at a cell on its left edge.
                int[] best = null;
                while (!stack.isEmpty()) {
                    int[] p = stack.remove(stack.size() - 1);
                    boolean leftmost = !open[Math.floorMod(p[0] + 1, sides)][p[1]];
                    if (best == null || p[1] > best[1]
                            || (p[1] == best[1] && leftmost)) best = p;
                    int[][] next = {
                            { Math.floorMod(p[0] + 1, sides), p[1] },
                            { Math.floorMod(p[0] - 1, sides), p[1] },
                            { p[0], p[1] + 1 }, { p[0], p[1] - 1 } };
                    for (int[] q : next)
                        if (q[1] >= 0 && q[1] < rows && open[q[0]][q[1]] && !seen[q[0]][q[1]]) {
                            seen[q[0]][q[1]] = true;
                            stack.add(q);
                        }
                }
                glint[best[0]][best[1]] = true;
            }
        return glint;
    }

    /**
     * Greedily merges set cells into rectangles {@code {c0, c1, k0, k1}}: along the first
     * index, then down the second while the whole span is set.
     */
    private static List<int[]> merged(boolean[][] cells) {
        // Needs at least one column. Rectangles grow first along c, then down k, only while the
        // whole span is unused and set.
        int nc = cells.length, nk = cells[0].length;
        boolean[][] used = new boolean[nc][nk];
        List<int[]> out = new ArrayList<>();
        for (int k = 0; k < nk; k++)
            for (int c = 0; c < nc; c++) {
                if (!cells[c][k] || used[c][k]) continue;
                int c1 = c + 1;
                while (c1 < nc && cells[c1][k] && !used[c1][k]) c1++;
                int k1 = k + 1;
                grow:
                while (k1 < nk) {
                    for (int i = c; i < c1; i++)
                        if (!cells[i][k1] || used[i][k1]) break grow;
                    k1++;
                }
                for (int i = c; i < c1; i++)
                    for (int j = k; j < k1; j++) used[i][j] = true;
                out.add(new int[] { c, c1, k, k1 });
            }
        return out;
    }

    /** The interior seen through the glass: floor, ceiling, the core and its control rods. */
    private void inside() {
        double start = Math.PI / 24;
        float ri = radius - WALL;
        uprightDisc(cx, floorY, cu, ri, 24, start, true, Paint.PLAIN);
        uprightDisc(cx, ceilY, cu, ri, 24, start, false, Paint.PLAIN);

        int w = core.width(), h = core.height(), l = core.length();
        if (w <= 0 || h <= 0 || l <= 0) return;

        // Cells sized so the core's diagonal fits inside the lining, at most CORE_PITCH.
        float pitch = Math.min(CORE_PITCH, 2 * (ri - WALL) / (float) Math.hypot(w, l));

        // The core fills the lower part of the interior; rods reach the ceiling.
        float coreTop = floorY + (ceilY - floorY) * CORE_HEIGHT;
        float step = (coreTop - floorY) / h;
        // One level per layer, in ascending order, which Water.at relies on.
        for (int y = 1; y <= h; y++) coreLevels.add(floorY + y * step);

        // Cell boundaries along x, y and u, centred on the vessel axis.
        float[][] edges = new float[3][];
        edges[0] = lattice(cx - w * pitch / 2, pitch, w);
        edges[1] = lattice(floorY, step, h);
        edges[2] = lattice(cu - l * pitch / 2, pitch, l);
        int[] size = { w, h, l };

        for (int axis = 0; axis < 3; axis++) {
            // The two other axes: for x they are u and y, for y they are x and u, and for u they
            // are x and y.
            int ab = axis == 0 ? 2 : 0, ac = axis == 1 ? 2 : 1;
            for (int sign = -1; sign <= 1; sign += 2)
                for (int a = 0; a < size[axis]; a++) {
                    // The bottom layer's underside rests on the floor.
                    if (axis == 1 && sign < 0 && a == 0) continue;

                    char[][] face = new char[size[ab]][size[ac]];
                    for (int b = 0; b < size[ab]; b++)
                        for (int c = 0; c < size[ac]; c++) {
                            int[] cell = new int[3], next = new int[3];
                            cell[axis] = a;
                            cell[ab] = b;
                            cell[ac] = c;
                            next[axis] = a + sign;
                            next[ab] = b;
                            next[ac] = c;
                            // Out-of-bounds cells read as coolant, so the core's outer faces
                            // always show.
                            boolean shows = core.solid(cell[0], cell[1], cell[2])
                                    && !core.solid(next[0], next[1], next[2]);
                            // 0 marks "no face". merged(char[][]) only looks for the four solid
                            // kinds, so 0 is never merged.
                            face[b][c] = shows ? core.at(cell[0], cell[1], cell[2]) : 0;
                        }

                    for (int[] m : merged(face)) {
                        float[] min = new float[3], max = new float[3];
                        min[axis] = edges[axis][a];
                        max[axis] = edges[axis][a + 1];
                        min[ab] = edges[ab][m[0]];
                        max[ab] = edges[ab][m[1]];
                        min[ac] = edges[ac][m[2]];
                        max[ac] = edges[ac][m[3]];
                        // Every cell in a merged rectangle has one kind, so its first cell gives
                        // the paint.
                        coreFace(axis, sign, min, max, face[m[0]][m[2]]);
                    }
                }
        }

        // A rod runs from the top of every column holding control cells up to the ceiling.
        for (int x = 0; x < w; x++)
            for (int u = 0; u < l; u++) {
                int top = -1;
                boolean control = false;
                for (int y = 0; y < h; y++) {
                    if (core.solid(x, y, u)) top = y;
                    control |= core.at(x, y, u) == Core.CONTROL;
                }
                // A column with a control cell has a solid cell, so top is at least 0 here. An
                // empty column gives top = -1 and is skipped by the control check.
                float from = edges[1][top + 1];
                if (!control || ceilY - from <= 1) continue;
                uprightTube((edges[0][x] + edges[0][x + 1]) / 2,
                        (edges[2][u] + edges[2][u + 1]) / 2,
                        new float[][] { { from, CRDM_R }, { ceilY, CRDM_R } },
                        6, Math.PI / 6, Paint.POLISHED, null);
            }
    }

    /** {@code n + 1} evenly spaced boundaries starting at {@code first}. */
    private static float[] lattice(float first, float size, int n) {
        // For example, first = 10, size = 4 and n = 3 give 10, 14, 18, 22.
        float[] at = new float[n + 1];
        for (int i = 0; i <= n; i++) at[i] = first + i * size;
        return at;
    }

    /** One cell is one paint: split the face by kind before merging, or the merge fuses them. */
    private static List<int[]> merged(char[][] face) {
        List<int[]> out = new ArrayList<>();
        // The kinds are merged separately, so the output lists all fuel faces first, then control,
        // graphite and reflector.
        for (char kind : new char[] { Core.FUEL, Core.CONTROL, Core.GRAPHITE, Core.REFLECTOR }) {
            boolean[][] cells = new boolean[face.length][face[0].length];
            boolean any = false;
            for (int b = 0; b < face.length; b++)
                for (int c = 0; c < face[0].length; c++) {
                    cells[b][c] = face[b][c] == kind;
                    any |= cells[b][c];
                }
            if (any) out.addAll(merged(cells));
        }
        return out;
    }

    /**
     * One merged face of the core, facing {@code sign} along {@code axis}. Fuel faces are
     * also recorded so {@link #buildStatic} can redraw them lit.
     */
    private void coreFace(int axis, int sign, float[] min, float[] max, char kind) {
        float x0 = min[0], y0 = min[1], u0 = min[2];
        float x1 = max[0], y1 = max[1], u1 = max[2];
        float[] right, origin, up;
        float w, h;
        // Every case picks right and up so that right × up equals the outward normal n, and origin
        // sits at the corner from which w along right and h along up span min to max.
        if (axis == 1) {
            right = new float[] { 1, 0, 0 };
            w = x1 - x0;
            h = u1 - u0;
            if (sign > 0) {
                origin = new float[] { x0, y1, u1 };
                up = new float[] { 0, 0, -1 };
            } else {
                origin = new float[] { x0, y0, u0 };
                up = new float[] { 0, 0, 1 };
            }
        } else if (axis == 0) {
            up = new float[] { 0, 1, 0 };
            w = u1 - u0;
            h = y1 - y0;
            origin = sign > 0 ? new float[] { x1, y0, u1 } : new float[] { x0, y0, u0 };
            right = sign > 0 ? new float[] { 0, 0, -1 } : new float[] { 0, 0, 1 };
        } else {
            up = new float[] { 0, 1, 0 };
            w = x1 - x0;
            h = y1 - y0;
            origin = sign > 0 ? new float[] { x0, y0, u1 } : new float[] { x1, y0, u0 };
            right = sign > 0 ? new float[] { 1, 0, 0 } : new float[] { -1, 0, 0 };
        }
        // Outward normal of the face.
        float[] n = new float[3];
        n[axis] = sign;

        Paint paint;
        switch (kind) {
            case Core.FUEL ->
                    paint = axis == 1 && sign > 0 ? Paint.M_FUEL_TOP : Paint.M_CORE_DARK;
            case Core.GRAPHITE -> paint = Paint.M_GRAPHITE;
            case Core.REFLECTOR -> paint = Paint.PLATE;
            // Only CONTROL reaches this case, since no other kind is passed in.
            default -> paint = Paint.PLAIN;
        }
        face(origin, right, up, w, h, paint, false);
        // The normal is stored fifth so buildStatic can lift the lit copy off this face.
        if (kind == Core.FUEL) fuelFaces.add(new float[][] { origin, right, up, new float[] { w, h }, n });
    }

    private static float[] add(float[] a, float[] b) {
        return new float[] { a[0] + b[0], a[1] + b[1], a[2] + b[2] };
    }

}
