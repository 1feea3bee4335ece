package net.torrorel.arcforge.steam;

import static net.torrorel.arcforge.multiblock.CentrifugeCascadeLayout.*;

import java.util.List;

import net.torrorel.arcforge.multiblock.CentrifugeCascadeLayout;
import net.torrorel.arcforge.multiblock.ModelFrame;

/**
 * The gas-centrifuge cascade model, driven by {@link CentrifugeCascadeLayout} so the geometry
 * sits exactly on the layout's real cells.
 */
public final class CentrifugeCascadeMesh extends ModelMesh {

    // The cascade texture sheet size.
    public static final int SHEET_W = 128;
    public static final int SHEET_H = 256;

    /** Polygon count of the centrifuge casing. */
    private static final int CASING_SIDES = 12;

    /** Width of a rotor's glowing mark. */
    private static final float MARK_W = 1.6F;
    /** How far a mark stands outside the banded port ring. */
    private static final float MARK_OUT = 0.08F;

    private final CentrifugeCascadeLayout layout;

    public CentrifugeCascadeMesh(ModelFrame frame, CentrifugeCascadeLayout layout) {
        super(frame.alongX(), frame.flip(),
                layout.widthPx(), layout.lengthPx(), 0, 0, SHEET_W, SHEET_H);
        this.layout = layout;
        modules = true;
    }

    /**
     * The static shell as three layers: solid, cutout and glow.
     */
    public float[][] buildStatic(List<Port> ports) {
        startStatic();
        floor();
        for (CentrifugeCascadeLayout.Cell cell : layout.cells) centrifuge(cell);
        headers();
        panel();
        for (Port port : ports) nozzle(port);
        // Callers read these layers by position: solid, then cutout, then glow.
        return new float[][]{solid.toArray(), cutout.toArray(), glow.toArray()};
    }

    /**
     * The glowing marks, one per centrifuge on its banded port ring, each phased 137° apart from the
     * previous one and turned by {@code yawDeg}.
     */
    public float[] buildMarks(float yawDeg) {
        startStatic();
        // The screen is drawn the same way: faces are built while glowing is set, and only the
        // glow layer is returned. It is cleared again so later builds are not left glowing.
        glowing = true;
        int i = 0;
        for (CentrifugeCascadeLayout.Cell cell : layout.cells) {
            // Stepping 137° per centrifuge keeps neighbouring marks out of line. With yaw 0, the
            // marks sit at 0°, 137° and 274°.
            double ang = Math.toRadians(yawDeg + i * 137.0);
            float cx = cell.centreX(), cu = cell.centreU();
            // Ring radius 4.35 plus MARK_OUT 0.08 gives 4.43. This literal must change along with
            // the port ring radius in centrifuge().
            float r = 4.43f;                                // just outside the 4.35 port ring
            // Arc length over radius: 0.8 / 4.43 is about 0.18 rad, or roughly 10° either side of
            // ang.
            double half = MARK_W / 2.0 / r;                 // half the mark's angular width
            // The quad spans y 25 to 27, which is exactly the port ring's height.
            float[] p0 = {cx + (float) Math.cos(ang - half) * r, BAND_Y0, cu + (float) Math.sin(ang - half) * r};
            float[] p1 = {cx + (float) Math.cos(ang + half) * r, BAND_Y0, cu + (float) Math.sin(ang + half) * r};
            float[] p2 = {p1[0], BAND_Y1, p1[2]};
            float[] p3 = {p0[0], BAND_Y1, p0[2]};
            // The normal points radially outward, so the mark faces away from the casing.
            orient(p0, p1, p2, p3, new float[]{(float) Math.cos(ang), 0, (float) Math.sin(ang)}, Paint.M_SCREEN);
            i++;
        }
        glowing = false;
        return glow.toArray();
    }

    // ------------------------------------------------------------------------------------------

    private void floor() {
        float w = layout.widthPx(), l = layout.lengthPx(), hy = FLOOR_TOP;

        // The footing fills 0 to 14 and the deck slab fills 14 to 16.
        float deck = hy - DECK;                                                   // deck slab on top of the footing
        box(0, 0, 0, w, deck, l, Paint.FOOTING, null, Paint.FOOTING, 0);
        box(0, deck, 0, w, hy, l, Paint.MID, Paint.DECK, null, 1);
        solidBoxes.add(new float[]{0, 0, 0, w, hy, l});

        for (CentrifugeCascadeLayout.Cell cell : layout.cells) {                  // floor grating under each centrifuge, +Y up
            // Each grating is inset 1 px in its 16 px cell and is 14 px wide. Cell x 2 gives 33 to
            // 47.
            float px = cell.x() * 16f + 1, pz = cell.u() * 16f + 1, size = 14f;
            // The 0.02 lift keeps the grating off the deck top. It starts at pz+size and runs -Z,
            // so it covers pz to pz+size.
            face(new float[]{px, hy + 0.02f, pz + size}, new float[]{1, 0, 0}, new float[]{0, 0, -1}, size, size, Paint.M_GRATING, false);
        }
    }

    /**
     * A gas centrifuge at its layout cell: a stand plate, a banded base, the polished casing column
     * with a dark port ring, a banded top ring, and feed tubes rising to the header manifolds.
     */
    private void centrifuge(CentrifugeCascadeLayout.Cell cell) {
        float cx = cell.centreX(), cu = cell.centreU();
        float h = FOOT_HALF;

        box(cx - h, FLOOR_TOP, cu - h, cx + h, FOOT_TOP, cu + h, Paint.PLAIN, Paint.PLAIN, null, 1);   // stand plate
        // Every ring shares this start angle so their facets line up.
        double disc = Math.PI / 12;                         // 15° start angle for the 12-sided rings
        uprightTube(cx, cu, new float[][]{{FOOT_TOP, MOTOR_R}, {MOTOR_TOP, MOTOR_R}}, 12, disc, Paint.BANDED, Paint.MID);   // banded base
        uprightTube(cx, cu, new float[][]{{MOTOR_TOP, CASING_R}, {CASING_TOP, CASING_R}}, CASING_SIDES, disc, Paint.POLISHED, null);   // the casing column
        uprightTube(cx, cu, new float[][]{{BAND_Y0, BAND_R}, {BAND_Y1, BAND_R}}, 12, disc, Paint.BANDED, Paint.DARK);   // port ring carrying the marks
        uprightDisc(cx, BAND_Y0, cu, BAND_R, 12, disc, false, Paint.DARK);
        {                                                   // top ring
            final float lr = CAP_R;
            uprightTube(cx, cu, new float[][]{{CASING_TOP, lr}, {CAP_TOP, lr}}, 12, disc, Paint.BANDED, Paint.MID);
            uprightDisc(cx, CASING_TOP, cu, lr, 12, disc, false, Paint.SHADE);
        }
        // Radius 5 matches the banded base, the column's widest part.
        uprights.add(new float[]{cx, cu, MOTOR_R, FLOOR_TOP, CAP_TOP});   // column from the deck top (16) to the top ring (43.5)
        for (float d : CentrifugeCascadeLayout.HEADER_U) {
            // The tubes end at y 46, where headers() lays the manifolds.
            tube(new float[]{cx, CAP_TOP, cu + d}, new float[]{cx, HEADER_Y, cu + d}, RISER_R, 4, Paint.BANDED);   // feed tube up to its manifold
        }
    }

    /**
     * One set of header manifolds per row, spanning {@link CentrifugeCascadeLayout#headerSpan} of the
     * row's cells, one duct per {@link CentrifugeCascadeLayout#HEADER_U} offset.
     */
    private void headers() {
        for (var row : layout.rows().entrySet()) {
            float[] span = CentrifugeCascadeLayout.headerSpan(row.getValue());
            // This is the row's centre line. Row 1 gives 24.
            float lo = span[0], hi = span[1], cu = row.getKey() * 16f + 8f;
            for (float d : CentrifugeCascadeLayout.HEADER_U) {
                prismX(cu + d, HEADER_Y, lo, hi, HEADER_R, Paint.BANDED, Paint.MID);
            }
        }
    }

    /**
     * The interface panel: a post with a lipped cap, a vent on its front and a glowing screen in a
     * dark frame.
     */
    private void panel() {
        float[] p = CentrifugeCascadeLayout.PANEL;
        float ox = layout.panelX * 16f, x0 = ox + p[0], x1 = ox + p[3], y0 = p[1], y1 = p[4], u0 = p[2], u1 = p[5];

        // The post stops 1 px short so the cap fills the last pixel and overhangs it by 0.5.
        box(x0, y0, u0, x1, y1 - 1, u1, Paint.GEN_PLAIN, null, null, 3);   // post
        box(x0 - 0.5f, y1 - 1, u0 - 0.5f, x1 + 0.5f, y1, u1 + 0.5f, Paint.GEN_MID, Paint.GEN_LIT, Paint.GEN_DARK, 0);   // cap with a lip over the post
        solidBoxes.add(new float[]{x0, y0, u0, x1, y1, u1});

        {                                                   // the vent on the front face
            // The front face is at u0, so right runs -X from x1 - 2. This leaves a 2 px margin on
            // each side.
            float[] right = {-1, 0, 0}, up = {0, 1, 0};
            face(new float[]{x1 - 2f, y0 + 2f, u0 - 0.05f}, right, up, (x1 - x0) - 4f, 6f, Paint.VENT, false);
        }

        {                                                   // the screen
            final float[] right = {-1, 0, 0}, up = {0, 1, 0};
            float[] ds = CentrifugeCascadeLayout.SCREEN; float sx = ds[0], sy0 = ds[1], sx2 = ds[2], sy1 = ds[3], sw = sx2 - sx, sh = sy1 - sy0;
            final float g = 0.60f;                          // frame depth
            box(ox + sx - 1, sy0 - 1, u0 - g, ox + sx2 + 1, sy1 + 1, u0, Paint.DARK, Paint.MID, Paint.DEEP, 32);   // screen frame
            glowing = true;
            // The frame front sits at u0 - 0.60, so the screen is 0.05 in front of it.
            face(new float[]{ox + sx2, sy0, u0 - 0.65f}, right, up, sw, sh, Paint.M_SCREEN, false);   // screen face, just in front of the frame
            glowing = false;
        }
    }

}
