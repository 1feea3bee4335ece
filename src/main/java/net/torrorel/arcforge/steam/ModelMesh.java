package net.torrorel.arcforge.steam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Base of the generated machine meshes. Parts are authored in model pixels (x across, y up, u along
 * the length) and emitted as quads of four vertices, eight floats each (x, y, z in blocks from the
 * structure's min corner, u, v as sprite fractions, nx, ny, nz), already turned into the frame.
 */
public abstract class ModelMesh {

    /** Sides of the prisms that take no side count. */
    private static final int PRISM_SIDES = 12;
    /** Top of the shading ramp row on the sheet. */
    private static final int RAMP_Y = 240;
    private static final float EPS = 1e-4F;

    private final boolean alongX;
    private final boolean flip;
    private final float widthPx;
    private final float lengthPx;
    private final float shiftX;
    private final float shiftU;
    private final float sheetW;
    private final float sheetH;

    Floats solid = new Floats();
    Floats cutout = new Floats();
    Floats glow = new Floats();
    /** While set, every face goes to the glow layer. */
    boolean glowing;
    /** Tiles textures from {@link #moduleOrigin} in model space, so they run on across parts. */
    boolean modules;
    float[] moduleOrigin = {0, 0, 0};
    /** Collision records: boxes {x0, y0, u0, x1, y1, u1}, uprights {x, u, r, y0, y1}, cylinders {a, b, r, start, end}. */
    final List<float[]> solidBoxes = new ArrayList<>();
    final List<float[]> uprights = new ArrayList<>();
    final List<float[]> solidCylinders = new ArrayList<>();

    ModelMesh(boolean alongX, boolean flip, float widthPx, float lengthPx, float shiftX, float shiftU,
            int sheetW, int sheetH) {
        this.alongX = alongX;
        this.flip = flip;
        this.widthPx = widthPx;
        this.lengthPx = lengthPx;
        this.shiftX = shiftX;
        this.shiftU = shiftU;
        this.sheetW = sheetW;
        this.sheetH = sheetH;
    }

    /** A port fitting on the face of frame block (x, y, u), facing (nx, ny, nu). */
    public record Port(int u, int y, int x, int nx, int ny, int nu) {}

    /** A growable float buffer. */
    public static final class Floats {
        private float[] data = new float[256];
        private int size;

        public void add(float[] values) {
            if (size + values.length > data.length) {
                data = Arrays.copyOf(data, Math.max(data.length * 2, size + values.length));
            }
            System.arraycopy(values, 0, data, size, values.length);
            size += values.length;
        }

        public float[] toArray() {
            return Arrays.copyOf(data, size);
        }
    }

    /** How a paint covers a face. */
    public enum Kind {
        /** Repeats every tile. */
        TILED,
        /** Stretched once over the face. */
        DECAL,
        /** Tiled, and laid as plates where a plating is asked for. */
        PLATED,
        /** Tiled, with holes: drawn in the cutout layer. */
        GRATED
    }

    /** A region of the 128 by 256 paint sheet. */
    public enum Paint {
        BANDED, BLADE, BLADE_BACK, CASING(Kind.PLATED), DARK, DECK, DEEP, FACE(Kind.DECAL),
        FACE_SHADE(Kind.DECAL), FE, FE_DARK, FE_LIT, FOOTING, GEN_DARK, GEN_LIT, GEN_MID,
        GEN_PLAIN, GEN_PLATE(Kind.PLATED), GLASS(Kind.DECAL), GLOW, GRATE(Kind.GRATED), LIT, MID,
        M_BRICK, M_CORE_DARK, M_CORE_LIT, M_FIRE, M_FUEL_TOP, M_GRAPHITE, M_GRATING(Kind.GRATED),
        M_HAZARD, M_LAMP(Kind.DECAL), M_MOTOR, M_SCREEN(Kind.DECAL), PLAIN(Kind.PLATED),
        PLATE(Kind.PLATED), POLISHED, RIVET, SHADE, STRAP, VENT(Kind.DECAL);

        /** Texel origin on the sheet. */
        public final int x, y;
        /** Tile size in texels. */
        public final int w, h;
        public final Kind kind;

        Paint() {
            this(Kind.TILED);
        }

        Paint(Kind kind) {
            // One 16 by 16 tile each, eight to a row.
            this.x = ordinal() % 8 * 16;
            this.y = ordinal() / 8 * 16;
            this.w = 16;
            this.h = 16;
            this.kind = kind;
        }
    }

    /** Plate steels: rows of plate texels on the sheet, plain, riveted and worn. */
    public enum Steel {
        MACHINE(0, 96, 32, 16);

        final int x, y, w, h;

        Steel(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }
    }

    /** How a surface is laid with plates. */
    public record Plating(Steel steel, boolean riveted, boolean staggered, boolean worn) {
        public Plating(Steel steel, boolean riveted, boolean staggered) {
            this(steel, riveted, staggered, false);
        }
    }

    /** A plane laid with plates; {@link #rects()} are {s0, s1, t0, t1, texX, texY} in its own pixels. */
    public static final class PlateFrame {
        private final float[] origin, right, up;
        private final List<float[]> rects;

        PlateFrame(float[] origin, float[] right, float[] up, List<float[]> rects) {
            this.origin = origin;
            this.right = right;
            this.up = up;
            this.rects = rects;
        }

        public List<float[]> rects() {
            return rects;
        }
    }

    // ------------------------------------------------------------------ building

    /** Starts a fresh static build. */
    void startStatic() {
        solid = new Floats();
        cutout = new Floats();
        glow = new Floats();
        glowing = false;
        solidBoxes.clear();
        uprights.clear();
        solidCylinders.clear();
    }

    /** Turns a model point before it is emitted; identity unless a moving part overrides it. */
    float[] turn(float[] p) {
        return p;
    }

    /** A port fitting: a stub pipe from inside the block out to its face, a flange and a dark bore. */
    void nozzle(Port port) {
        float[] n = {port.nx(), port.ny(), port.nu()};
        float[] c = {(port.x() + 0.5F) * 16 + n[0] * 8, (port.y() + 0.5F) * 16 + n[1] * 8,
                (port.u() + 0.5F) * 16 + n[2] * 8};
        tube(at3(c, n, -6), at3(c, n, -1), 2.5F, 8, Paint.BANDED);
        tube(at3(c, n, -1), c, 3.5F, 8, Paint.MID);
        disc(c, n, 3.5F, 8, Paint.MID, null);
        disc(at3(c, n, 0.02F), n, 2.0F, 8, Paint.DARK, null);
    }

    /**
     * An axis-aligned box; a null paint leaves its faces out, and skip bits drop faces: 1 down, 2 up,
     * 4 -x, 8 +x, 16 -u, 32 +u.
     */
    void box(float x0, float y0, float u0, float x1, float y1, float u1, @Nullable Paint side,
            @Nullable Paint top, @Nullable Paint bottom, int skip) {
        float[] xp = {1, 0, 0}, xn = {-1, 0, 0}, yp = {0, 1, 0}, up = {0, 0, 1}, un = {0, 0, -1};
        float w = x1 - x0, h = y1 - y0, l = u1 - u0;
        if ((skip & 1) == 0) face(new float[]{x0, y0, u0}, xp, up, w, l, bottom, cut(bottom));
        if ((skip & 2) == 0) face(new float[]{x0, y1, u1}, xp, un, w, l, top, cut(top));
        if ((skip & 4) == 0) face(new float[]{x0, y0, u0}, up, yp, l, h, side, cut(side));
        if ((skip & 8) == 0) face(new float[]{x1, y0, u1}, un, yp, l, h, side, cut(side));
        if ((skip & 16) == 0) face(new float[]{x1, y0, u0}, xn, yp, w, h, side, cut(side));
        if ((skip & 32) == 0) face(new float[]{x0, y0, u1}, xp, yp, w, h, side, cut(side));
    }

    /** A rectangle from origin, w along right and h along up, facing right × up. */
    void face(float[] origin, float[] right, float[] up, float w, float h, @Nullable Paint p, boolean cut) {
        if (p == null || w <= EPS || h <= EPS) return;
        List<float[]> poly = List.of(origin, at(origin, right, up, w, 0), at(origin, right, up, w, h),
                at(origin, right, up, 0, h));
        paint(poly, right, up, modules ? moduleOrigin : origin, 0, 0, p, cut);
    }

    /** A quad wound to face n. */
    void orient(float[] p0, float[] p1, float[] p2, float[] p3, float[] n, @Nullable Paint p) {
        if (dot(cross(sub(p2, p0), sub(p3, p1)), n) < 0) {
            flat(p3, p2, p1, p0, p, cut(p));
        } else {
            flat(p0, p1, p2, p3, p, cut(p));
        }
    }

    /** A quad facing the way its winding makes it face. */
    void flat(float[] p0, float[] p1, float[] p2, float[] p3, @Nullable Paint p, boolean cut) {
        if (p == null) return;
        float[][] axes = plane(normal(p0, p1, p2, p3));
        paint(List.of(p0, p1, p2, p3), axes[0], axes[1], modules ? moduleOrigin : p0, 0, 0, p, cut);
    }

    /** A quad with explicit sprite fractions {u0, v0, ..., u3, v3}, vertex order kept. */
    void quad(float[] p0, float[] p1, float[] p2, float[] p3, float[] uv, boolean cut) {
        emit(new float[][]{p0, p1, p2, p3}, uv, cut);
    }

    /** An open tube from a to b. */
    void tube(float[] a, float[] b, float r, int sides, @Nullable Paint p) {
        float len = (float) Math.sqrt(dot(sub(b, a), sub(b, a)));
        if (len <= EPS) return;
        float[] axis = normalize(sub(b, a));
        float[][] e = plane(axis);
        lathe(a, axis, e[0], e[1], new float[][]{{0, r}, {len, r}}, sides, 0, p, null, false);
    }

    /** A surface of revolution about the upright through (x, u), from {y, r} pairs, capped on top unless cap is null. */
    void uprightTube(float x, float u, float[][] profile, int sides, double start, @Nullable Paint side,
            @Nullable Paint cap) {
        lathe(new float[]{x, 0, u}, new float[]{0, 1, 0}, new float[]{1, 0, 0}, new float[]{0, 0, 1}, profile,
                sides, start, side, null, false);
        float[] last = profile[profile.length - 1];
        if (cap != null) uprightDisc(x, last[0], u, last[1], sides, start, true, cap);
    }

    /** A flat disc about the upright through (x, u), facing up or down. */
    void uprightDisc(float x, float y, float u, float r, int sides, double start, boolean up, @Nullable Paint p) {
        fan(new float[]{x, y, u}, new float[]{1, 0, 0}, new float[]{0, 0, 1}, r, sides, start,
                new float[]{0, up ? 1 : -1, 0}, p);
    }

    /** The inside wall of an upright tube, facing the axis. */
    void uprightInner(float x, float u, float y0, float y1, float r, int sides, @Nullable Paint p) {
        lathe(new float[]{x, 0, u}, new float[]{0, 1, 0}, new float[]{1, 0, 0}, new float[]{0, 0, 1},
                new float[][]{{y0, r}, {y1, r}}, sides, Math.PI / sides, p, null, true);
    }

    /** A capped prism along x at (y, u). */
    void prismX(float u, float y, float x0, float x1, float r, @Nullable Paint side, @Nullable Paint cap) {
        float[] base = {0, y, u}, axis = {1, 0, 0}, e1 = {0, 1, 0}, e2 = {0, 0, 1};
        lathe(base, axis, e1, e2, new float[][]{{x0, r}, {x1, r}}, PRISM_SIDES, 0, side, null, false);
        fan(new float[]{x0, y, u}, e1, e2, r, PRISM_SIDES, 0, new float[]{-1, 0, 0}, cap);
        fan(new float[]{x1, y, u}, e1, e2, r, PRISM_SIDES, 0, axis, cap);
    }

    /** A capped upright prism at (x, u). */
    void prismY(float x, float u, float y0, float y1, float r, @Nullable Paint side, @Nullable Paint cap) {
        float[] e1 = {1, 0, 0}, e2 = {0, 0, 1};
        lathe(new float[]{x, 0, u}, new float[]{0, 1, 0}, e1, e2, new float[][]{{y0, r}, {y1, r}}, PRISM_SIDES, 0,
                side, null, false);
        fan(new float[]{x, y0, u}, e1, e2, r, PRISM_SIDES, 0, new float[]{0, -1, 0}, cap);
        fan(new float[]{x, y1, u}, e1, e2, r, PRISM_SIDES, 0, new float[]{0, 1, 0}, cap);
    }

    /**
     * A surface of revolution along u at (x, y), from {u, r} pairs: capA closes the first end, capB the
     * last, and shoulder paints flat steps (side when null).
     */
    void prismU(float x, float y, float[][] profile, int sides, double start, @Nullable Paint side,
            @Nullable Paint capA, @Nullable Paint capB, @Nullable Paint shoulder) {
        float[] e1 = {1, 0, 0}, e2 = {0, 1, 0};
        lathe(new float[]{x, y, 0}, new float[]{0, 0, 1}, e1, e2, profile, sides, start, side, shoulder, false);
        float[] first = profile[0], last = profile[profile.length - 1];
        fan(new float[]{x, y, first[0]}, e1, e2, first[1], sides, start, new float[]{0, 0, -1}, capA);
        fan(new float[]{x, y, last[0]}, e1, e2, last[1], sides, start, new float[]{0, 0, 1}, capB);
    }

    /** A flat ring (a disc when inner is 0) at u, facing +u or -u with face, and back with second. */
    void ringU(float x, float y, float u, float outer, float inner, int sides, double start, boolean facingPlusU,
            @Nullable Paint face, @Nullable Paint second) {
        float[] n = {0, 0, facingPlusU ? 1 : -1}, back = {0, 0, -n[2]};
        double step = 2 * Math.PI / sides;
        for (int f = 0; f < sides; f++) {
            double a0 = start + f * step, a1 = a0 + step;
            float[] o0 = {x + (float) Math.cos(a0) * outer, y + (float) Math.sin(a0) * outer, u};
            float[] o1 = {x + (float) Math.cos(a1) * outer, y + (float) Math.sin(a1) * outer, u};
            float[] i1 = {x + (float) Math.cos(a1) * inner, y + (float) Math.sin(a1) * inner, u};
            float[] i0 = {x + (float) Math.cos(a0) * inner, y + (float) Math.sin(a0) * inner, u};
            orient(o0, o1, i1, i0, n, face);
            orient(o0, o1, i1, i0, back, second);
        }
    }

    /** A flat disc about centre, facing normal with a and away from it with b. */
    void disc(float[] centre, float[] normal, float r, int sides, @Nullable Paint a, @Nullable Paint b) {
        float[] n = normalize(normal);
        float[][] e = plane(n);
        fan(centre, e[0], e[1], r, sides, 0, n, a);
        fan(centre, e[0], e[1], r, sides, 0, new float[]{-n[0], -n[1], -n[2]}, b);
    }

    /** One facet of a round surface, its texture running on from the facets before it. */
    void roundFacet(float[] p0, float[] p1, float[] p2, float[] p3, float[] n, @Nullable Paint p, int facet,
            int sides, float chord, float depth) {
        if (p == null || depth <= EPS) return;
        boolean flipped = dot(cross(sub(p2, p0), sub(p3, p1)), n) < 0;
        List<float[]> poly = flipped ? List.of(p3, p2, p1, p0) : List.of(p0, p1, p2, p3);
        float[] right = normalize(sub(p1, p0));
        float[] up = scale3(sub(p3, p0), 1 / depth);
        if (flipped) right = scale3(right, -1);
        paint(poly, right, up, p0, facet % sides * chord, 0, p, cut(p));
    }

    /** The plate frame of a round face, or null when the paint takes no plating. */
    @Nullable PlateFrame roundFace(List<float[]> rim, float[] n, Paint p, float size) {
        Plating plating = plating(p, size, size);
        if (plating == null || rim.isEmpty()) return null;
        float[] c = new float[3];
        for (float[] q : rim) for (int i = 0; i < 3; i++) c[i] += q[i] / rim.size();
        float[][] axes = plane(normalize(n));
        return plateFrame(at(c, axes[0], axes[1], -size / 2, -size / 2), axes[0], axes[1], size, size, plating);
    }

    /** The plating a paint takes over w by h, or null when it is not plated. */
    @Nullable Plating plating(@Nullable Paint p, float w, float h) {
        if (p == null || p.kind != Kind.PLATED) return null;
        return new Plating(Steel.MACHINE, p == Paint.PLATE || p == Paint.CASING, w > h);
    }

    /** A plate frame over a quad: origin at corners[0], right towards corners[1], up towards corners[3]. */
    PlateFrame plateFrame(List<float[]> corners, Plating p) {
        float[] o = corners.get(0);
        float[] along = sub(corners.get(1), o);
        float w = (float) Math.sqrt(dot(along, along));
        float[] right = normalize(along);
        float[] rise = sub(corners.get(3), o);
        float[] up = normalize(sub(rise, scale3(right, dot(rise, right))));
        return plateFrame(o, right, up, w, dot(rise, up), p);
    }

    /** A plate frame w by h from origin along right and up, laid in rows of plates. */
    PlateFrame plateFrame(float[] origin, float[] right, float[] up, float w, float h, Plating p) {
        Steel s = p.steel();
        List<float[]> rects = new ArrayList<>();
        int texY = s.y + (p.riveted() ? s.h : 0) + (p.worn() ? 2 * s.h : 0);
        for (int row = 0; row * s.h < h - EPS; row++) {
            float t0 = row * s.h, t1 = Math.min(h, t0 + s.h);
            float from = p.staggered() && row % 2 == 1 ? -s.w / 2F : 0;
            for (int col = 0; from + col * s.w < w - EPS; col++) {
                float a = from + col * s.w;
                float s0 = Math.max(0, a), s1 = Math.min(w, a + s.w);
                int variant = (col + 2 * row) % 4 * s.w;
                rects.add(new float[]{s0, s1, t0, t1, s.x + variant + (s0 - a), texY});
            }
        }
        return new PlateFrame(origin, right, up, rects);
    }

    /** A planar polygon laid with the frame's plates, winding kept. */
    void plateIn(PlateFrame f, List<float[]> points) {
        List<float[]> poly = new ArrayList<>();
        for (float[] q : points) {
            float[] d = sub(q, f.origin);
            poly.add(new float[]{q[0], q[1], q[2], dot(d, f.right), dot(d, f.up)});
        }
        for (float[] r : f.rects) fill(clipTo(poly, r[0], r[1], r[2], r[3]), r[0], r[3], r[4], r[5], false);
    }

    /**
     * The part [sa, sb] by [ta, tb] of the quad b0..b3, which spans s0..s1 from b0 to b1 and 0..height
     * from b0 to b3, laid with plates.
     */
    void plateStrip(float[] b0, float[] b1, float[] b2, float[] b3, float s0, float s1, float height,
            List<float[]> plates, float sa, float sb, float ta, float tb) {
        for (float[] r : plates) {
            float a = Math.max(sa, r[0]), b = Math.min(sb, r[1]);
            float c = Math.max(ta, r[2]), d = Math.min(tb, r[3]);
            if (b - a <= EPS || d - c <= EPS) continue;
            List<float[]> poly = new ArrayList<>();
            for (float[] st : new float[][]{{a, c}, {b, c}, {b, d}, {a, d}}) {
                float[] q = bilinear(b0, b1, b2, b3, (st[0] - s0) / (s1 - s0), st[1] / height);
                poly.add(new float[]{q[0], q[1], q[2], st[0], st[1]});
            }
            fill(poly, r[0], r[3], r[4], r[5], false);
        }
    }

    /** Painted rectangles {s0, s1, t0, t1, texX, texY} of a plane, clipped to a polygon's bounds. */
    void paintPlane(List<float[]> polygon, float[] origin, float[] across, float[] up, List<float[]> rects,
            boolean cut) {
        float smin = Float.MAX_VALUE, smax = -Float.MAX_VALUE, tmin = Float.MAX_VALUE, tmax = -Float.MAX_VALUE;
        for (float[] st : polygon) {
            smin = Math.min(smin, st[0]);
            smax = Math.max(smax, st[0]);
            tmin = Math.min(tmin, st[1]);
            tmax = Math.max(tmax, st[1]);
        }
        for (float[] r : rects) {
            float a = Math.max(smin, r[0]), b = Math.min(smax, r[1]);
            float c = Math.max(tmin, r[2]), d = Math.min(tmax, r[3]);
            if (b - a <= EPS || d - c <= EPS) continue;
            List<float[]> poly = new ArrayList<>();
            for (float[] st : new float[][]{{a, c}, {b, c}, {b, d}, {a, d}}) {
                float[] q = at(origin, across, up, st[0], st[1]);
                poly.add(new float[]{q[0], q[1], q[2], st[0], st[1]});
            }
            fill(poly, r[0], r[3], r[4], r[5], cut);
        }
    }

    /**
     * The part [s0, s1] by [t0, t1] (fractions along p0→p1 and p0→p3) of a quad, painted with the texels
     * (u0, v0) to (u1, v1) of a tile.
     */
    void cell(float[] p0, float[] p1, float[] p2, float[] p3, float s0, float s1, float t0, float t1, Paint tile,
            float u0, float v0, float u1, float v1, boolean cut) {
        float[][] q = {bilinear(p0, p1, p2, p3, s0, t0), bilinear(p0, p1, p2, p3, s1, t0),
                bilinear(p0, p1, p2, p3, s1, t1), bilinear(p0, p1, p2, p3, s0, t1)};
        float[] uv = {tile.x + u0, tile.y + v0, tile.x + u1, tile.y + v0, tile.x + u1, tile.y + v1,
                tile.x + u0, tile.y + v1};
        for (int i = 0; i < 8; i += 2) {
            uv[i] /= sheetW;
            uv[i + 1] /= sheetH;
        }
        emit(q, uv, cut);
    }

    /**
     * A curved facet shaded by the ramp: strips across its width (w0..w1 from q0→q1), each one texel
     * of the ramp row picked by how far across the curve it lies.
     */
    void rampFacet(float[] q0, float[] q1, float[] q2, float[] q3, float w0, float w1, int across, float arc,
            float[] ramp) {
        if (arc <= EPS || across <= 0) return;
        float width = Math.abs(w1 - w0);
        for (int k = 0; k < across; k++) {
            float a = k / (float) across, b = (k + 1) / (float) across;
            float mid = Math.abs(w0 + (w1 - w0) * (a + b) / 2);
            int i = Math.min(across - 1, (int) (across * mid / Math.max(EPS, width)));
            float u = ramp[i] / sheetW, v = (RAMP_Y + 8) / sheetH;
            emit(new float[][]{bilinear(q0, q1, q2, q3, a, 0), bilinear(q0, q1, q2, q3, b, 0),
                    bilinear(q0, q1, q2, q3, b, 1), bilinear(q0, q1, q2, q3, a, 1)},
                    new float[]{u, v, u, v, u, v, u, v}, false);
        }
    }

    /** Ramp texels for a facet cut into strips across: brightest in the middle, as a round bar lit from the front. */
    static float[] rampX(int across) {
        float[] x = new float[across];
        for (int k = 0; k < across; k++) {
            x[k] = 127 * (0.55F + 0.45F * (float) Math.sin(Math.PI * (k + 0.5) / across));
        }
        return x;
    }

    // ------------------------------------------------------------------ vector helpers

    /** {right, up} with right × up = n. */
    static float[][] plane(float[] n) {
        float[] up;
        if (Math.abs(n[1]) > 0.99F) {
            up = new float[]{0, 0, n[1] > 0 ? -1 : 1};
        } else {
            up = normalize(new float[]{-n[0] * n[1], 1 - n[1] * n[1], -n[2] * n[1]});
        }
        return new float[][]{cross(up, n), up};
    }

    /** c + a·r + b·u. */
    static float[] at(float[] c, float[] r, float[] u, float a, float b) {
        return new float[]{c[0] + a * r[0] + b * u[0], c[1] + a * r[1] + b * u[1], c[2] + a * r[2] + b * u[2]};
    }

    static float[] sub(float[] a, float[] b) {
        return new float[]{a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }

    static float[] normalize(float[] a) {
        float l = (float) Math.sqrt(dot(a, a));
        return l < 1e-9F ? new float[]{0, 1, 0} : new float[]{a[0] / l, a[1] / l, a[2] / l};
    }

    static float dot(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    static float[] cross(float[] a, float[] b) {
        return new float[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    // ------------------------------------------------------------------ internals

    private static boolean cut(@Nullable Paint p) {
        return p != null && p.kind == Kind.GRATED;
    }

    private static float[] at3(float[] c, float[] d, float k) {
        return new float[]{c[0] + d[0] * k, c[1] + d[1] * k, c[2] + d[2] * k};
    }

    private static float[] scale3(float[] a, float k) {
        return new float[]{a[0] * k, a[1] * k, a[2] * k};
    }

    private static float[] normal(float[] p0, float[] p1, float[] p2, float[] p3) {
        return normalize(cross(sub(p2, p0), sub(p3, p1)));
    }

    private static float[] bilinear(float[] p0, float[] p1, float[] p2, float[] p3, float s, float t) {
        float[] out = new float[3];
        for (int i = 0; i < 3; i++) {
            float bottom = p0[i] + (p1[i] - p0[i]) * s, top = p3[i] + (p2[i] - p3[i]) * s;
            out[i] = bottom + (top - bottom) * t;
        }
        return out;
    }

    /**
     * A surface of revolution: points base + along·axis + r·(cos a·e1 + sin a·e2) for {along, r} pairs,
     * facing out (or in); steps at one 'along' take the shoulder paint when given.
     */
    private void lathe(float[] base, float[] axis, float[] e1, float[] e2, float[][] profile, int sides,
            double start, @Nullable Paint side, @Nullable Paint shoulder, boolean inward) {
        double step = 2 * Math.PI / sides;
        for (int i = 0; i + 1 < profile.length; i++) {
            float a0 = profile[i][0], r0 = profile[i][1], a1 = profile[i + 1][0], r1 = profile[i + 1][1];
            if (r0 <= EPS && r1 <= EPS) continue;
            Paint p = Math.abs(a1 - a0) <= EPS && shoulder != null ? shoulder : side;
            for (int f = 0; f < sides; f++) {
                double t0 = start + f * step, t1 = t0 + step, tm = t0 + step / 2;
                float[] q0 = ringPoint(base, axis, e1, e2, a0, r0, t0), q1 = ringPoint(base, axis, e1, e2, a0, r0, t1);
                float[] q2 = ringPoint(base, axis, e1, e2, a1, r1, t1), q3 = ringPoint(base, axis, e1, e2, a1, r1, t0);
                float[] radial = at(new float[3], e1, e2, (float) Math.cos(tm), (float) Math.sin(tm));
                // Outward normal of a cone from (a0, r0) to (a1, r1): radial by the rise, back along the axis by the flare.
                float[] n = at(new float[3], radial, axis, a1 - a0, r0 - r1);
                if (a1 < a0) n = scale3(n, -1);
                orient(q0, q1, q2, q3, inward ? scale3(n, -1) : n, p);
            }
        }
    }

    private static float[] ringPoint(float[] base, float[] axis, float[] e1, float[] e2, float along, float r,
            double a) {
        float c = (float) Math.cos(a) * r, s = (float) Math.sin(a) * r;
        return new float[]{base[0] + along * axis[0] + c * e1[0] + s * e2[0],
                base[1] + along * axis[1] + c * e1[1] + s * e2[1],
                base[2] + along * axis[2] + c * e1[2] + s * e2[2]};
    }

    /** A flat disc as a fan of quads, two rim steps each, facing n. */
    private void fan(float[] c, float[] e1, float[] e2, float r, int sides, double start, float[] n,
            @Nullable Paint p) {
        if (p == null || r <= EPS) return;
        double step = 2 * Math.PI / sides;
        for (int f = 0; f < sides; f += 2) {
            float[] a = ringPoint(c, e1, e1, e2, 0, r, start + f * step);
            float[] b = ringPoint(c, e1, e1, e2, 0, r, start + (f + 1) * step);
            float[] d = f + 2 <= sides ? ringPoint(c, e1, e1, e2, 0, r, start + (f + 2) * step) : b;
            orient(c, a, b, d, n, p);
        }
    }

    /**
     * Paints a planar polygon: points are measured along right and up from anchor (plus offsets), and
     * the polygon is cut at tile edges so every piece maps onto one tile; decals stretch over it once.
     */
    private void paint(List<float[]> points, float[] right, float[] up, float[] anchor, float offS, float offT,
            Paint p, boolean cut) {
        List<float[]> poly = new ArrayList<>();
        float smin = Float.MAX_VALUE, smax = -Float.MAX_VALUE, tmin = Float.MAX_VALUE, tmax = -Float.MAX_VALUE;
        for (float[] q : points) {
            float[] d = sub(q, anchor);
            float s = dot(d, right) + offS, t = dot(d, up) + offT;
            poly.add(new float[]{q[0], q[1], q[2], s, t});
            smin = Math.min(smin, s);
            smax = Math.max(smax, s);
            tmin = Math.min(tmin, t);
            tmax = Math.max(tmax, t);
        }
        if (p.kind == Kind.DECAL) {
            float ks = p.w / Math.max(EPS, smax - smin), kt = p.h / Math.max(EPS, tmax - tmin);
            for (float[] v : poly) {
                v[3] = (v[3] - smin) * ks;
                v[4] = (v[4] - tmin) * kt;
            }
            fill(poly, 0, p.h, p.x, p.y, cut);
            return;
        }
        for (int i = (int) Math.floor(smin / p.w + EPS); i * p.w < smax - EPS; i++) {
            for (int j = (int) Math.floor(tmin / p.h + EPS); j * p.h < tmax - EPS; j++) {
                List<float[]> piece = clipTo(poly, i * p.w, (i + 1) * p.w, j * p.h, (j + 1) * p.h);
                fill(piece, i * p.w, (j + 1) * p.h, p.x, p.y, cut);
            }
        }
    }

    /** Emits a clipped polygon {x, y, z, s, t} as a fan of quads; texel = (texX + s - s0, texY + t1 - t). */
    private void fill(List<float[]> poly, float s0, float t1, float texX, float texY, boolean cut) {
        int n = poly.size();
        if (n < 3) return;
        for (int i = 1; i + 1 < n; i += 2) {
            int[] k = {0, i, i + 1, Math.min(i + 2, n - 1)};
            float[][] q = new float[4][];
            float[] uv = new float[8];
            for (int c = 0; c < 4; c++) {
                float[] v = poly.get(k[c]);
                q[c] = v;
                uv[c * 2] = (texX + v[3] - s0) / sheetW;
                uv[c * 2 + 1] = (texY + t1 - v[4]) / sheetH;
            }
            emit(q, uv, cut);
        }
    }

    /** Clips a polygon {x, y, z, s, t} to s0..s1 by t0..t1, one pass per edge. */
    private static List<float[]> clipTo(List<float[]> poly, float s0, float s1, float t0, float t1) {
        List<float[]> out = poly;
        for (float[] e : new float[][]{{3, s0, 1}, {3, s1, -1}, {4, t0, 1}, {4, t1, -1}}) {
            int axis = (int) e[0];
            List<float[]> next = new ArrayList<>();
            for (int i = 0; i < out.size(); i++) {
                float[] a = out.get(i), b = out.get((i + 1) % out.size());
                float da = (a[axis] - e[1]) * e[2], db = (b[axis] - e[1]) * e[2];
                if (da >= 0) next.add(a);
                if ((da >= 0) != (db >= 0)) {
                    float k = da / (da - db);
                    float[] m = new float[5];
                    for (int c = 0; c < 5; c++) m[c] = a[c] + (b[c] - a[c]) * k;
                    next.add(m);
                }
            }
            out = next;
            if (out.size() < 3) return out;
        }
        return out;
    }

    /** Turns, frames and routes one quad: glow while glowing, else cutout when cut, else solid. */
    private void emit(float[][] q, float[] uv, boolean cut) {
        float[][] t = new float[4][];
        for (int i = 0; i < 4; i++) t[i] = turn(new float[]{q[i][0], q[i][1], q[i][2]});
        float[] n = normal(t[0], t[1], t[2], t[3]);
        float nx = flip ? -n[0] : n[0], nu = flip ? -n[2] : n[2];
        float[] wn = alongX ? new float[]{nu, n[1], -nx} : new float[]{nx, n[1], nu};
        float[] out = new float[32];
        for (int i = 0; i < 4; i++) {
            float x = t[i][0] + shiftX, u = t[i][2] + shiftU;
            float fx = flip ? widthPx - x : x, fu = flip ? lengthPx - u : u;
            int o = i * 8;
            out[o] = (alongX ? fu : fx) / 16;
            out[o + 1] = t[i][1] / 16;
            out[o + 2] = (alongX ? widthPx - fx : fu) / 16;
            out[o + 3] = uv[i * 2];
            out[o + 4] = uv[i * 2 + 1];
            out[o + 5] = wn[0];
            out[o + 6] = wn[1];
            out[o + 7] = wn[2];
        }
        (glowing ? glow : cut ? cutout : solid).add(out);
    }
}
