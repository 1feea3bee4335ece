package net.torrorel.arcforge.steam;

import java.util.List;

/**
 * The steam turbine array's mesh. The static build holds the plinth, the generator at the front,
 * the casing widening from the steam inlet to the exhaust end with its flanges and pedestals, the
 * inlet pipe, the walkway grating, the generator lamp and the port nozzles. The rotor build is the
 * shaft with one blade stage per block of casing, turned about the shaft.
 */
public final class TurbineMesh extends ModelMesh {

    private static final int SHEET_W = 128;
    private static final int SHEET_H = 256;
    private static final int BLADES = 8;

    private final TurbineLayout layout;
    private final float w, h, l;
    /** Shaft centre across and up, and the casing's radius at the inlet and at the exhaust. */
    private final float cx, cy, inletR, exhaustR;
    /** The generator's span along u, and the casing's. */
    private final float gen0, gen1, case0, case1;

    private boolean spinning;
    private double spinCos = 1, spinSin;

    public TurbineMesh(TurbineLayout layout, boolean alongX) {
        super(alongX, false, layout.width() * 16F, layout.length() * 16F, 0, 0, SHEET_W, SHEET_H);
        modules = true;
        this.layout = layout;
        this.w = layout.width() * 16F;
        this.h = layout.height() * 16F;
        this.l = layout.length() * 16F;
        this.cx = w / 2;
        this.cy = 4 + (h - 4) / 2;
        this.exhaustR = Math.min(w, h - 4) / 2 - 2;
        this.inletR = exhaustR * 0.7F;
        // The generator takes a quarter of the length, at least one block, at the front end.
        float gen = Math.max(1, layout.length() / 4) * 16F;
        this.gen0 = layout.high() ? l - gen : 0;
        this.gen1 = layout.high() ? l : gen;
        this.case0 = layout.high() ? 1 : gen + 1;
        this.case1 = layout.high() ? l - gen - 1 : l - 1;
    }

    /** The casing's radius at u: narrow at the inlet beside the generator, widest at the far end. */
    private float radius(float u) {
        float t = (u - case0) / Math.max(1, case1 - case0);
        return inletR + (exhaustR - inletR) * (layout.high() ? 1 - t : t);
    }

    /** Static build: solid, cutout and glow layers, in that order. */
    public float[][] buildStatic(List<Port> ports) {
        startStatic();
        spinning = false;
        box(1, 0, 1, w - 1, 4, l - 1, Paint.PLATE, Paint.DECK, Paint.FOOTING, 0);

        // Generator housing with a lamp on its outer end.
        float gw = Math.min(cx - 1, exhaustR);
        box(cx - gw, 4, gen0 + 1, cx + gw, cy + gw * 0.8F, gen1 - 1, Paint.GEN_PLATE, Paint.GEN_MID, null, 1);
        glowing = true;
        float lampU = layout.high() ? gen1 - 1 : gen0 + 1;
        box(cx - 2, cy, lampU - 0.5F, cx + 2, cy + 2, lampU + 0.5F, Paint.GLOW, Paint.GLOW, Paint.GLOW, 0);
        glowing = false;

        // Casing, flanged every block, on a pedestal under each flange.
        float inletU = layout.high() ? case1 : case0;
        prismU(cx, cy, new float[][] {{case0, radius(case0)}, {case1, radius(case1)}}, 24, 0,
                Paint.CASING, Paint.PLAIN, Paint.PLAIN, null);
        for (float u = case0 + 7; u < case1; u += 16) {
            float r = radius(u) + 1;
            prismU(cx, cy, new float[][] {{u - 1, r}, {u + 1, r}}, 24, 0, Paint.BANDED, Paint.MID, Paint.MID, null);
            box(cx - r * 0.6F, 4, u - 1.5F, cx + r * 0.6F, cy - r + 1, u + 1.5F, Paint.MID, null, null, 3);
        }

        // Steam inlet pipe from the casing's top up to the roof.
        uprightTube(cx, inletU + (layout.high() ? -6 : 6), new float[][] {{cy + inletR - 1, 3}, {h - 1, 3}}, 8,
                Math.PI / 8, Paint.BANDED, Paint.MID);

        // Walkway grating on both sides of the casing.
        box(1, 4, case0, 3, 5, case1, Paint.GRATE, Paint.GRATE, Paint.GRATE, 0);
        box(w - 3, 4, case0, w - 1, 5, case1, Paint.GRATE, Paint.GRATE, Paint.GRATE, 0);

        for (Port port : ports) {
            nozzle(port);
        }
        return new float[][] {solid.toArray(), cutout.toArray(), glow.toArray()};
    }

    /** The rotor turned {@code angle} degrees about the shaft: the shaft and one blade stage per block of casing. */
    public float[] buildRotor(float angle) {
        solid = new Floats();
        glowing = false;
        spinning = true;
        spinCos = Math.cos(Math.toRadians(angle));
        spinSin = Math.sin(Math.toRadians(angle));

        prismU(cx, cy, new float[][] {{Math.max(gen0, 1), 2}, {Math.min(gen1, l - 1), 2}}, 8, 0,
                Paint.POLISHED, Paint.MID, Paint.MID, null);
        prismU(cx, cy, new float[][] {{case0, 2.5F}, {case1, 2.5F}}, 8, 0, Paint.POLISHED, Paint.MID, Paint.MID, null);
        for (float u = case0 + 7; u < case1; u += 16) {
            float reach = radius(u) - 1;
            prismU(cx, cy, new float[][] {{u - 1.5F, 4}, {u + 1.5F, 4}}, 12, 0, Paint.MID, Paint.DARK, Paint.DARK, null);
            for (int blade = 0; blade < BLADES; blade++) {
                double a = 2 * Math.PI * blade / BLADES;
                float c = (float) Math.cos(a), s = (float) Math.sin(a), bw = 1.5F;
                // The leading and trailing edges lie a pixel apart along u, which pitches each blade.
                float[] p0 = {cx + c * 4 - s * bw, cy + s * 4 + c * bw, u - 1};
                float[] p1 = {cx + c * reach - s * bw, cy + s * reach + c * bw, u - 1};
                float[] p2 = {cx + c * reach + s * bw, cy + s * reach - c * bw, u + 1};
                float[] p3 = {cx + c * 4 + s * bw, cy + s * 4 - c * bw, u + 1};
                float[] n = normalize(cross(sub(p2, p0), sub(p3, p1)));
                orient(p0, p1, p2, p3, n, Paint.BLADE);
                orient(p0, p1, p2, p3, new float[] {-n[0], -n[1], -n[2]}, Paint.BLADE_BACK);
            }
        }
        spinning = false;
        return solid.toArray();
    }

    @Override
    float[] turn(float[] p) {
        if (!spinning) return p;
        float dx = p[0] - cx, dy = p[1] - cy;
        return new float[] {cx + (float) (dx * spinCos - dy * spinSin), cy + (float) (dx * spinSin + dy * spinCos), p[2]};
    }
}
