package net.torrorel.arcforge.steam;

/**
 * The flare stack: a plated foot pad, a tall thin burner tube with clamp bands and a flared open tip, a square service
 * platform with a guard rail near the top, and a ladder rising from the foot up through the deck.
 */
public final class FlareStackMesh extends ModelMesh {
    /** Texture sheet size. */
    public static final int SHEET_W = 128, SHEET_H = 256;
    /**
     * R is the shaft radius; the collar (R + 2), clamp bands (R + 0.8), flare (up to R + 1.2) and
     * ladder plane (CU + R + 3) are all offsets from it.
     */
    public static final float CX = 8, CU = 8, R = 3.0f;
    /** Core-relative elevations: core base y=16, tube up to the {@link #TIP}; the platform deck sits at 62. */
    public static final float BOTTOM = 16, TIP = 74, TIP_TOP = 80, PLATFORM = 62;
    /** The ladder's centre x and half width. */
    private static final float LADDER_X = 9.0f, LADDER_HALF = 4.5f;

    public FlareStackMesh() { super(false, false, 16, 16, 0, 0, SHEET_W, SHEET_H); modules = true; }

    /** Bakes the core's static pieces, ladder included (the ladder rises from the foot up through the deck). */
    public float[] build() {
        startStatic();
        // Foot pad: short plated block under the burner tube.
        box(1.5f, BOTTOM, 1.5f, 14.5f, BOTTOM + 1, 14.5f, Paint.MID, Paint.PLAIN, null, 1);
        for (float bx : new float[] {2.5f, 12.5f})
            for (float bu : new float[] {2.5f, 12.5f})
                box(bx, BOTTOM + 1, bu, bx + 1, BOTTOM + 1.6f, bu + 1, Paint.RIVET, Paint.RIVET, null, 1);
        // The burner tube: a wide base collar, then the shaft up to the tip.
        uprightTube(CX, CU, new float[][] {{BOTTOM + 1, R + 2}, {BOTTOM + 2.5f, R + 2}},
                12, 0, Paint.BANDED, Paint.MID);
        // The shaft starts at BOTTOM + 2, inside the collar's 17 to 18.5 span, so no seam shows
        // between them.
        uprightTube(CX, CU, new float[][] {{BOTTOM + 2, R}, {TIP, R}},
                12, 0, Paint.BANDED, null);
        // The bands sit at 34 and 52, each 1.5 tall, so both stay below the braces' lower ends at
        // PLATFORM - 9 = 53.
        for (float y : new float[] {BOTTOM + 18, BOTTOM + 36}) // clamp bands up the shaft
            uprightTube(CX, CU, new float[][] {{y - 0.75f, R + 0.8f}, {y + 0.75f, R + 0.8f}},
                    12, 0, Paint.BANDED, Paint.MID);
        // The flare starts at TIP, where the shaft ends. It widens from 3.6 to 4.2 within one
        // unit, then runs straight up to 80.
        uprightTube(CX, CU, new float[][] {{TIP, R + 0.6f}, {TIP + 1, R + 1.2f}, {TIP_TOP, R + 1.2f}},
                12, 0, Paint.BANDED, null); // flared tip
        uprightInner(CX, CU, TIP + 1, TIP_TOP, R + 0.9f, 12, Paint.DEEP); // open mouth
        // A dark cap 3 below the rim closes the mouth, so the open tip reads as a well.
        disc(new float[] {CX, TIP + 3, CU}, new float[] {0, 1, 0}, R + 0.9f, 12, Paint.DEEP, Paint.DEEP);
        // Stiffener ring at the mouth's rim.
        uprightTube(CX, CU, new float[][] {{TIP_TOP - 2, R + 1.5f}, {TIP_TOP, R + 1.5f}},
                12, 0, Paint.CASING, Paint.DEEP);

        // A thin pipe running up the side of the shaft.
        tube(new float[] {CX, BOTTOM + 2, R + 1.2f}, new float[] {CX, TIP + 5, R + 1.2f}, 0.4f, 4, Paint.MID);

        // The service platform: slatted deck and guard rail; the back rail is short, leaving a gap for the ladder.
        float lo = 1, hi = 15, thk = 1.5f;
        box(lo, PLATFORM - thk, lo, hi, PLATFORM, hi, Paint.MID, Paint.GRATE, Paint.SHADE, 0);
        // Rows are {x0, z0, x1, z1}. The back row stops at x = 4 and the right row starts at 14.2.
        // That leaves a gap wide enough for the ladder stiles (4.1 to 13.9), which would otherwise
        // cross the rail at z 14.2 to 15.
        for (float[] row : new float[][] {{lo, lo, hi, lo + 0.8f}, {lo, hi - 0.8f, 4, hi},
                {lo, lo + 0.8f, lo + 0.8f, hi - 0.8f}, {hi - 0.8f, lo + 0.8f, hi, hi}}) {
            box(row[0], PLATFORM + 7, row[1], row[2], PLATFORM + 8, row[3], Paint.MID, Paint.LIT, Paint.SHADE, 0);
            box(row[0], PLATFORM, row[1], row[2], PLATFORM + 1.5f, row[3], Paint.FACE, Paint.LIT, null, 1);
        }
        // The fifth post, at x 3.2 to 4, holds up the cut end of the short back rail.
        for (float[] p : new float[][] {{lo, lo}, {hi - 0.8f, lo}, {lo, hi - 0.8f},
                {hi - 0.8f, hi - 0.8f}, {3.2f, hi - 0.8f}})
            box(p[0], PLATFORM + 1.5f, p[1], p[0] + 0.8f, PLATFORM + 7, p[1] + 0.8f, Paint.FACE, null, null, 3);

        // Braces from the tube up to the deck corners.
        for (float[] cnr : new float[][] {{lo + 1, lo + 1}, {hi - 1, lo + 1}, {lo + 1, hi - 1}, {hi - 1, hi - 1}})
            tube(new float[] {CX + Math.signum(cnr[0] - CX) * R * 0.4f, PLATFORM - 9,
                    CU + Math.signum(cnr[1] - CU) * R * 0.4f},
                    new float[] {cnr[0], PLATFORM - thk * 0.5f, cnr[1]}, 0.45f, 4, Paint.SHADE);

        // Ladder: two stiles from the foot through the deck, rungs, and two ties back to the tube.
        float lu = CU + R + 3, off = 0.4f, th = 0.3f;
        // The stiles run to PLATFORM + 8 and end level with the top rail.
        for (float x : new float[] {LADDER_X - LADDER_HALF, LADDER_X + LADDER_HALF})
            box(x - off, BOTTOM, lu - off, x + off, PLATFORM + 8, lu + off, Paint.MID, Paint.LIT, null, 1);
        // Rungs fall at 19, 23, up to 59; the strict bound keeps every rung below the deck at 62.
        for (float y = BOTTOM + 3; y < PLATFORM; y += 4)
            box(LADDER_X - LADDER_HALF, y - th, lu - th, LADDER_X + LADDER_HALF, y + th,
                    lu + th, Paint.MID, Paint.LIT, Paint.SHADE, 12);
        for (float y : new float[] {BOTTOM + 15, BOTTOM + 31})
            tube(new float[] {LADDER_X - 0.1f, y, CU + 1.2f}, new float[] {LADDER_X, y, lu},
                    0.25f, 4, Paint.SHADE);
        return solid.toArray();
    }
}
