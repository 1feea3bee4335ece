/*
 * Builds the refinery model as float arrays, taking every position and size from a RefineryLayout.
 * buildStatic emits the fixed geometry into the inherited solid, cutout and glow buffers. While
 * doing so it records box bounds in solidBoxes, upright cylinders in uprights and sight-glass
 * panes in windows. buildFans, buildPool and buildVapour each start a fresh solid buffer and
 * return just the moving parts; the pool and vapour meshes take a pane entry from windows, so
 * buildStatic has to run before them. The overridden turn hook rotates points about the current
 * fan centre, but only while buildFans has the spinning flag set.
 */
package net.torrorel.arcforge.steam;

import java.util.ArrayList;
import java.util.List;

import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.multiblock.RefineryLayout;

/**
 * The refinery's geometry: the reboiler plinth, the column with its
 * platforms and ladder, the condenser deck with its fans, and the dynamic
 * fan and level meshes.
 */
public final class RefineryMesh extends ModelMesh {

    /**
     * Texture sheet size, handed to the base constructor after the footprint and two zero offsets.
     */
    public static final int SHEET_W = 128;
    public static final int SHEET_H = 256;

    /** Draw-off pipe radius. */
    private static final float PIPE = 0.9F;
    /** How far out from the shell the draw-off pipes turn down. */
    private static final float PIPE_RING = 1.8F;
    /** Direction of the ladder from the column centre. */
    private static final double LADDER_ANGLE = -3 * Math.PI / 4;

    /**
     * The source of every coordinate used below; the mesh keeps no geometry of its own beyond what
     * it emits.
     */
    private final RefineryLayout layout;
    /** Number of draw-off pipes on the column. */
    private final int drawOffs;

    /** Sight-glass panes: bounds, front and back depth, and section index. */
    public final List<float[]> windows = new ArrayList<>();

    /** Rotation applied by {@link #turn} while a fan is being emitted. */
    private boolean spinning;
    /**
     * Identity rotation (cos 1, sin 0), so turn leaves points where they are until buildFans sets
     * an angle.
     */
    private double spinCos = 1;
    private double spinSin = 0;
    /**
     * Centre of the current fan in x and u, the horizontal coordinates that turn rotates about.
     */
    private float spinX;
    private float spinU;

    /**
     * The footprint is square, so layout.size is passed as both width and depth.
     */
    public RefineryMesh(RefineryLayout layout, ModelFrame frame, int drawOffs) {
        super(frame.alongX(), frame.flip(), layout.size, layout.size, 0, 0, SHEET_W, SHEET_H);
        this.layout = layout;
        this.drawOffs = drawOffs;
        modules = true;
    }

    // ------------------------------------------------------------- build

    /** {solid, cutout, glow} in local space. */
    public float[][] buildStatic(List<Port> ports) {
        // windows is cleared on every build, so a rebuild replaces the panes instead of appending
        // duplicates.
        startStatic();
        windows.clear();

        reboiler();
        shell();
        // The section index is passed to sightGlass so that each recorded pane can be traced back
        // to its section.
        for (int s = 0; s < layout.sections.size(); s++) {
            sightGlass(s);
            manway(layout.sections.get(s));
        }
        // Intermediate platforms are ring segments around the column; the deck under the condenser
        // is drawn as a full L-shaped slab.
        for (float y : layout.platforms) platform(y, false);
        platform(layout.deckTop, true);
        ladder();
        condenser();
        drawOffPipes();
        stack();
        // One nozzle per port; an empty list adds none.
        for (Port p : ports) nozzle(p);

        // The order is fixed as solid, cutout, glow, and callers index the result by that order.
        return new float[][] { solid.toArray(), cutout.toArray(), glow.toArray() };
    }

    // --------------------------------------------------------- reboiler

    /**
     * The plinth: an L-shaped body around the notch, topped by a strip up
     * to height 15, with lit windows on its sides.
     */
    private void reboiler() {
        float s = layout.size;
        float n = layout.notch;
        float top = RefineryLayout.REBOILER_TOP;

        // The two boxes form an L: the first spans x 1..s-1 and z n..s-1, the second x n..s-1 and
        // z 1..n, so the corner with x below n and z below n stays empty as the notch.
        box(1, 0, n, s - 1, top, s - 1, Paint.PLATE, Paint.DECK, Paint.FOOTING, 0);
        box(n, 0, 1, s - 1, top, n, Paint.PLATE, Paint.DECK, Paint.FOOTING, 32);
        solidBoxes.add(new float[] { 1, 0, n, s - 1, top, s - 1 });
        solidBoxes.add(new float[] { n, 0, 1, s - 1, top, n });

        // The top strip.
        box(0.5F, top, n, s - 0.5F, RefineryLayout.BASE_DECK, s - 0.5F, Paint.FACE_SHADE, Paint.DECK, null, 0);
        box(n, top, 0.5F, s - 0.5F, RefineryLayout.BASE_DECK, n, Paint.FACE_SHADE, Paint.DECK, null, 32);
        solidBoxes.add(new float[] { 0.5F, top, 0.5F, s - 0.5F, RefineryLayout.BASE_DECK, s - 0.5F });

        // One or two windows on the front, one on each other side.
        int doors = layout.width == 2 ? 1 : 2;
        for (int d = 0; d < doors; d++) {
            // Windows divide the front run from n to s-1 into equal bays. With n = 16, s = 49 and
            // two windows, the span is 32 and the bays sit at about 26.67 and 37.33.
            float bay = n + (s - 1 - n) * (d + 1) / (doors + 1);
            window(new float[] { bay, 0, 1 }, new float[] { 0, 0, -1 });
        }
        // The back window is centred on the full depth, on the +z side.
        window(new float[] { s / 2f, 0, s - 1 }, new float[] { 0, 0, 1 });
        // The -x side only spans z from n to s-1 because the notch removes the rest, so its window
        // is centred on that run.
        window(new float[] { 1, 0, (n + s - 1) / 2f }, new float[] { -1, 0, 0 });
        // The +x side runs the full depth, so its window sits at s/2.
        window(new float[] { s - 1, 0, s / 2f }, new float[] { 1, 0, 0 });
    }

    /**
     * One window: a frame box proud of the wall, a dark backing face and a
     * glowing pane just in front of it.
     */
    private void window(float[] centre, float[] out) {
        final float HALF  = 4f;
        final float HALF_H = 3f;
        final float MID_Y = 6.5f;
        final float RIM   = 1f;
        final float SKIN  = 0.5f;          // proud of the outer wall
        final float LIP   = 0.05f;

        // The first vector from plane(out) serves as the horizontal direction along the wall, and
        // every corner below is offset along it.
        float[] across = plane(out)[0];
        float[] up = { 0, 1, 0 };

        // The pane's seat is the window centre pushed SKIN outward along out, at a fixed mid
        // height of 6.5.
        float[] seat = {
                centre[0] + out[0] * SKIN,
                MID_Y,
                centre[2] + out[2] * SKIN
        };

        float[] lo = new float[3], hi = new float[3];
        // Corners mix the centre and the seat with plus and minus the frame half-width along
        // across, and min/max then gives valid box bounds whatever the signs of out and across.
        // For out (0,0,-1) and across (1,0,0), x spans centre±5 and z spans centre-0.5 to centre.
        for (int i = 0; i < 3; i += 2) {      // x and z only
            float a = centre[i] - across[i] * (HALF + RIM);
            float b = seat[i]   + across[i] * (HALF + RIM);
            float c = centre[i] + across[i] * (HALF + RIM);
            float d = seat[i]   - across[i] * (HALF + RIM);
            lo[i] = Math.min(Math.min(a, b), Math.min(c, d));
            hi[i] = Math.max(Math.max(a, b), Math.max(c, d));
        }

        // The frame spans MID_Y ± (HALF_H + RIM), which is heights 2.5 to 10.5.
        box(lo[0], MID_Y - HALF_H - RIM, lo[2], hi[0], MID_Y + HALF_H + RIM, hi[2],
                Paint.MID, Paint.LIT, Paint.DARK, 0);

        // The backing starts at the pane's lower corner: the seat pushed LIP further out, then
        // stepped back HALF along across, so a face 2*HALF wide covers the pane.
        float[] backing = {
                seat[0] + out[0] * LIP - across[0] * HALF,
                MID_Y - HALF_H,
                seat[2] + out[2] * LIP - across[2] * HALF
        };
        face(backing, across, up, 2 * HALF, 2 * HALF_H, Paint.DEEP, false);
        // glowing is set only around the pane face and cleared straight after, so the frame and
        // backing are not affected.
        glowing = true;
        // The pane sits 0.05 in front of the backing so that the two faces never coincide.
        float[] pane = {
                backing[0] + out[0] * 0.05f,
                MID_Y - HALF_H,
                backing[2] + out[2] * 0.05f
        };
        face(pane, across, up, 2 * HALF, 2 * HALF_H, Paint.GLOW, false);
        glowing = false;
    }

    // ------------------------------------------------------------- tower

    private void shell() {
        float r = layout.radius;
        float cx = layout.cx;
        float cu = layout.cu;

        // The base ring sits on the reboiler top (15).
        uprightTube(cx, cu, new float[][] { { RefineryLayout.BASE_DECK, r + 1 }, { RefineryLayout.BASE_DECK + 2, r + 1 } },
                layout.sides, 0, Paint.BANDED, Paint.MID);

        // Profiles are {height, radius} pairs; each section is a straight tube at the shell radius
        // between sec[0] and sec[1].
        for (float[] sec : layout.sections)
            uprightTube(cx, cu, new float[][] { { sec[0], r }, { sec[1], r } },
                    layout.sides, 0, Paint.CASING, null);

        // Each seam is a band two units tall at r+0.8, centred on the seam height, with a ring of
        // bolts.
        for (float y : layout.seams) {
            uprightTube(cx, cu, new float[][] { { y - 1, r + 0.8f }, { y + 1, r + 0.8f } },
                    layout.sides, 0, Paint.BANDED, Paint.MID);
            bolts(y, r + 0.8f);
        }

        float peak = layout.shellTop;
        float hh = layout.headHeight;
        float[][] dome = new float[5][];
        // Five rings trace a quarter ellipse: i = 0 gives (peak, r) and i = 4 gives (peak+hh, 0),
        // so the head closes to a point at the top.
        for (int i = 0; i <= 4; i++) {
            double a = Math.PI / 2 * i / 4;
            dome[i] = new float[] { peak + hh * (float) Math.sin(a), r * (float) Math.cos(a) };
        }
        uprightTube(cx, cu, dome, layout.sides, 0, Paint.BANDED, null);

        // The upright entry is {x, u, radius, bottom, top}, from the base deck to the tip of the
        // head; stack() records its upright in the same layout.
        uprights.add(new float[] { cx, cu, r, RefineryLayout.BASE_DECK, peak + hh });
    }

    private void bolts(float y, float r) {
        int sides = layout.sides;
        for (int i = 0; i < sides; i++) {
            // The half-step offset places each bolt midway between angle steps instead of at angle
            // 0.
            double a = 2 * Math.PI * (i + 0.5) / sides;
            // Bolts sit 0.3 beyond the band radius, so they stand out from it.
            float px = layout.cx + (float) Math.cos(a) * (r + 0.3f);
            float pu = layout.cu + (float) Math.sin(a) * (r + 0.3f);
            box(px - 0.5f, y - 0.5f, pu - 0.5f, px + 0.5f, y + 0.5f, pu + 0.5f,
                    Paint.RIVET, Paint.RIVET, Paint.DARK, 0);
        }
    }

    private void sightGlass(int s) {
        // g holds the frame bounds as x0, y0, u0, x1, y1, u1.
        float[] g = layout.sightGlass(layout.sections.get(s));
        float x0 = g[0], y0 = g[1], u0 = g[2], x1 = g[3], y1 = g[4], u1 = g[5];
        float cx = (x0 + x1) / 2;
        float cy = (y0 + y1) / 2;

        // Frame box; the four faces that follow draw a one-unit border on its front at u0.
        box(x0, y0, u0, x1, y1, u1, Paint.PLAIN, Paint.MID, Paint.SHADE, 16);

        float[] right = { -1, 0, 0 };
        float[] up = { 0, 1, 0 };
        // right is -x, so each face starts at x1 (or x0+1) and extends toward smaller x: bottom
        // and top strips across the full width, then two side strips between them.
        face(new float[] { x1, y0, u0 }, right, up, x1 - x0, 1, Paint.FACE_SHADE, false);
        face(new float[] { x1, y1 - 1, u0 }, right, up, x1 - x0, 1, Paint.MID, false);
        face(new float[] { x1, y0 + 1, u0 }, right, up, 1, y1 - y0 - 2, Paint.FACE_SHADE, false);
        face(new float[] { x0 + 1, y0 + 1, u0 }, right, up, 1, y1 - y0 - 2, Paint.MID, false);

        // The recessed well behind the glass.
        float far = layout.cu - layout.radius - 0.25f;
        // The well is 12 by 12, centred on the frame, reaching back to far, which lies 0.25 beyond
        // the shell's -u side.
        float wx0 = cx - 6, wx1 = cx + 6;
        float wy0 = cy - 6, wy1 = cy + 6;
        // Five quads line the well (back, floor, ceiling and two sides), each with its normal
        // pointing into the well.
        orient(new float[] { wx0, wy0, far }, new float[] { wx1, wy0, far },
                new float[] { wx1, wy1, far }, new float[] { wx0, wy1, far },
                new float[] { 0, 0, -1 }, Paint.DARK);
        orient(new float[] { wx0, wy0, u0 }, new float[] { wx1, wy0, u0 },
                new float[] { wx1, wy0, far }, new float[] { wx0, wy0, far },
                new float[] { 0, 1, 0 }, Paint.DARK);
        orient(new float[] { wx0, wy1, u0 }, new float[] { wx1, wy1, u0 },
                new float[] { wx1, wy1, far }, new float[] { wx0, wy1, far },
                new float[] { 0, -1, 0 }, Paint.DEEP);
        orient(new float[] { wx0, wy0, u0 }, new float[] { wx0, wy1, u0 },
                new float[] { wx0, wy1, far }, new float[] { wx0, wy0, far },
                new float[] { 1, 0, 0 }, Paint.SHADE);
        orient(new float[] { wx1, wy0, u0 }, new float[] { wx1, wy1, u0 },
                new float[] { wx1, wy1, far }, new float[] { wx1, wy0, far },
                new float[] { -1, 0, 0 }, Paint.SHADE);

        // The glass is the same 12 by 12 as the well and starts at wx1 because it extends along
        // -x.
        face(new float[] { wx1, wy0, u0 + 0.25f }, right, up, 12, 12, Paint.GLASS, true);

        // Each window entry is {x0, y0, front depth, x1, y1, back depth, section}; buildPool and
        // buildVapour read these indices, so the order must be kept.
        solidBoxes.add(g);
        // Pane bounds, front and back depth, and the section index.
        windows.add(new float[] { wx0, wy0, u0 + 0.5f, wx1, wy1, far, s });
    }

    /**
     * A manway on the shell's -x side: neck, flange with a bolt ring, and a
     * hinge arm.
     */
    private void manway(float[] sec) {
        float y = layout.fittingsY(sec);
        float cu = layout.cu;
        // The manway stands on the -x side of the shell, at the column centre minus the radius.
        float wall = layout.cx - layout.radius;

        // The neck runs from 3 units outside the wall line to 1 unit past it into the shell; the
        // flange is a shorter, wider prism on its outer end.
        prismX(cu, y, wall - 3.0f, wall + 1.0f, 4.0f, Paint.BANDED, Paint.MID);
        prismX(cu, y, wall - 4.2f, wall - 3.0f, 5.2f, Paint.BANDED, Paint.MID);

        // Eight bolts on a 4.4 circle in the y-u plane, offset by half a step, on the flange's
        // outer face between wall-4.7 and wall-4.2.
        for (int b = 0; b < 8; b++) {
            double a = 2 * Math.PI * (b + 0.5) / 8;
            float by = y + (float) Math.sin(a) * 4.4f;
            float bu = cu + (float) Math.cos(a) * 4.4f;
            box(wall - 4.7f, by - 0.5f, bu - 0.5f, wall - 4.2f, by + 0.5f, bu + 0.5f,
                    Paint.RIVET, Paint.RIVET, Paint.DARK, 0);
        }

        // The hinge arm rises from just above the flange to y+7, then runs back toward the shell
        // to wall+0.6.
        float hy = y + 7;
        tube(new float[] { wall - 3.6f, y + 4.6f, cu }, new float[] { wall - 3.6f, hy, cu }, 0.45f, 4, Paint.BANDED);
        tube(new float[] { wall - 3.6f, hy, cu }, new float[] { wall + 0.6f, hy, cu }, 0.45f, 4, Paint.BANDED);

        // The solid bounds cover the neck and the flange's full ±5.2 extent.
        solidBoxes.add(new float[] { wall - 4.2f, y - 5.2f, cu - 5.2f, wall + 1.0f, y + 5.2f, cu + 5.2f });
    }

    // --------------------------------------------------------- platform

    private void platform(float y, boolean top) {
        float r = layout.radius;
        float cx = layout.cx;
        float cu = layout.cu;
        float thick = RefineryLayout.DECK;

        // The top deck repeats the reboiler's L-shaped footprint, leaving the notch open, and is
        // closed off with railings.
        if (top) {
            // A full deck under the condenser.
            float s = layout.size;
            float n = layout.notch;
            box(0.5f, y - thick, n, s - 0.5f, y, s - 0.5f, Paint.MID, Paint.GRATE, Paint.SHADE, 0);
            box(n, y - thick, 0.5f, s - 0.5f, y, n, Paint.MID, Paint.GRATE, Paint.SHADE, 32);
            railings(y);
            return;
        }

        // One ring segment per shell side, spanning angles a0 to a1, so the segments line up with
        // the shell's facets.
        int sides = layout.sides;
        double step = 2 * Math.PI / sides;
        for (int f = 0; f < sides; f++) {
            double a0 = f * step;
            double a1 = a0 + step;
            double mid = (a0 + a1) / 2;
            // Segments next to the ladder are left out so that the ladder comes up through an
            // opening.
            if (nearLadder(mid, step)) continue;

            // Ring segment from the shell out to the layout's edge.
            float e0 = layout.edge(a0);
            // layout.edge gives the outer distance at each angle, so the segment's outer edge
            // follows the layout outline instead of a circle.
            float e1 = layout.edge(a1);
            float[] i0 = { cx + (float) Math.cos(a0) * r, y, cu + (float) Math.sin(a0) * r };
            float[] i1 = { cx + (float) Math.cos(a1) * r, y, cu + (float) Math.sin(a1) * r };
            float[] o0 = { cx + (float) Math.cos(a0) * e0, y, cu + (float) Math.sin(a0) * e0 };
            float[] o1 = { cx + (float) Math.cos(a1) * e1, y, cu + (float) Math.sin(a1) * e1 };

            // Only the top and bottom faces are emitted, the bottom one a deck thickness lower and
            // facing down.
            orient(i0, o0, o1, i1, new float[] { 0, 1, 0 }, Paint.GRATE);
            float[] i0b = { i0[0], y - thick, i0[2] };
            float[] i1b = { i1[0], y - thick, i1[2] };
            float[] o0b = { o0[0], y - thick, o0[2] };
            float[] o1b = { o1[0], y - thick, o1[2] };
            orient(i0b, o0b, o1b, i1b, new float[] { 0, -1, 0 }, Paint.SHADE);
        }

        railings(y);
    }

    private void railings(float y) {
        // Square with the reboiler.
        float s = layout.size;
        float n = layout.notch;
        // The two x rails run along z = 0.5 from the notch to the far edge and along z = s-0.5
        // across the full width. The side rails stop 1 short of the corners, where the x rails
        // already lie one unit deep.
        rail(n, 0.5f, s - 0.5f, 0.5f, y);
        rail(0.5f, s - 0.5f, s - 0.5f, s - 0.5f, y);
        rail(0.5f, n, 0.5f, s - 1.5f, y);
        rail(s - 0.5f, 1.5f, s - 0.5f, s - 1.5f, y);
    }

    /**
     * atan2 of the sine and cosine wraps the difference into -π..π, so d is the shortest angular
     * distance. With 8 sides the step is 45° and the middles fall at 22.5°+45°k; only those at
     * 202.5° and 247.5° lie within one step of -135° (225°), so two segments are skipped.
     */
    private boolean nearLadder(double a, double step) {
        double d = Math.abs(Math.atan2(Math.sin(a - LADDER_ANGLE),
                                       Math.cos(a - LADDER_ANGLE)));
        // The 1.01 factor lets a middle lying exactly one step away still count as near despite
        // rounding.
        return d < step * 1.01;
    }

    private void rail(float ax, float au, float bx, float bu, float y) {
        // The longer extent picks the direction. The other coordinate (au for an x rail, ax
        // otherwise) is the edge the rail runs along.
        boolean alongX = Math.abs(bx - ax) > Math.abs(bu - au);
        float len = alongX ? Math.abs(bx - ax) : Math.abs(bu - au);
        float a = alongX ? Math.min(ax, bx) : Math.min(au, bu);
        float edge = alongX ? au : ax;
        // Which side of the platform we sit on decides which way the rail
        // leans into it.
        float inward = edge < layout.size / 2f ? 1f : -1f;
        float e0 = edge;
        float e1 = edge + inward * 1f;
        float eLo = Math.min(e0, e1);
        float eHi = Math.max(e0, e1);

        if (alongX) {
            // Three bars: a kick plate 2 tall at the deck, a top rail ending at RAIL, and a mid
            // rail from 5.5 to 6.5, inset 0.1 on each side.
            box(a, y, eLo, a + len, y + 2, eHi, Paint.MID, Paint.LIT, Paint.SHADE, 0);
            box(a, y + RefineryLayout.RAIL - 1, eLo, a + len, y + RefineryLayout.RAIL, eHi, Paint.MID, Paint.LIT, Paint.SHADE, 0);
            box(a, y + 5.5f, eLo + 0.1f, a + len, y + 5.5f + 1f, eHi - 0.1f, Paint.FACE, Paint.MID, Paint.SHADE, 0);
        } else {
            box(eLo, y, a, eHi, y + 2, a + len, Paint.MID, Paint.LIT, Paint.SHADE, 0);
            box(eLo, y + RefineryLayout.RAIL - 1, a, eHi, y + RefineryLayout.RAIL, a + len, Paint.MID, Paint.LIT, Paint.SHADE, 0);
            box(eLo + 0.1f, y + 5.5f, a, eHi - 0.1f, y + 5.5f + 1f, a + len, Paint.FACE, Paint.MID, Paint.SHADE, 0);
        }

        // Post spacing is at most 8, with at least one interval, and the loop places posts+1
        // posts. For len 30: ceil(3.75) = 4 intervals, posts at offsets 0, 7.5, 15, 22.5 and
        // min(29, 30) = 29.
        int posts = Math.max(1, (int) Math.ceil(len / 8));
        for (int i = 0; i <= posts; i++) {
            // Capping the offset at len-1 keeps the last one-unit post inside the rail's end.
            float t = a + Math.min(len - 1, len * i / posts);
            if (alongX)
                box(t, y + 2, eLo, t + 1, y + RefineryLayout.RAIL - 1, eHi, Paint.FACE, null, null, 3);
            else
                box(eLo, y + 2, t, eHi, y + RefineryLayout.RAIL - 1, t + 1, Paint.FACE, null, null, 3);
        }
    }

    // ----------------------------------------------------------- ladder

    private void ladder() {
        // c is the ladder centre in x and u; rx, ru point outward at LADDER_ANGLE.
        float[] c = layout.ladder();
        double a = LADDER_ANGLE;
        float rx = (float) Math.cos(a);
        float ru = (float) Math.sin(a);
        // The tangent (tx, tu) is the radial direction turned a quarter turn, so the stiles and
        // rungs run across it.
        float tx = -ru;
        float tu = rx;
        float half = RefineryLayout.LADDER_HALF;
        float top = layout.deckTop + RefineryLayout.RAIL;

        // Stiles from the ground up to rail height on the deck.
        float cageBot = 24;
        float sw = 0.4f;
        // Two stiles at ±half along the tangent run from the ground to rail height above the top
        // deck.
        for (int side = -1; side <= 1; side += 2) {
            float sx = c[0] + tx * half * side;
            float su = c[1] + tu * half * side;
            box(sx - sw, 0, su - sw, sx + sw, top, su + sw, Paint.MID, Paint.LIT, null, 1);
        }
        // Rungs every 4 units from y = 2, stopping while still more than one unit below the stile
        // tops.
        for (float y = 2; y < top - 1; y += 4) {
            tube(new float[] { c[0] - tx * half, y, c[1] - tu * half },
                 new float[] { c[0] + tx * half, y, c[1] + tu * half }, 0.3f, 4, Paint.BANDED);
        }

        // The cage centre sits one unit outward of the ladder, with a radius one more than the
        // ladder's half width.
        float ccx = c[0] + rx * 1.0f;
        float ccu = c[1] + ru * 1.0f;
        float cr = half + 1.0f;
        int ccSides = 8;
        float[][] ring = new float[ccSides + 1][];
        // Nine points sweep half a circle, starting in the tangent direction and turning by -π in
        // eight steps.
        for (int f = 0; f <= ccSides; f++) {
            double b = Math.atan2(tu, tx) - Math.PI * f / ccSides;
            ring[f] = new float[] { ccx + (float) Math.cos(b) * cr, ccu + (float) Math.sin(b) * cr };
        }
        // If the arc's middle point lies on the column side (negative dot product with the radial
        // direction), every point is mirrored through the cage centre so that the hoop bulges away
        // from the column.
        float[] midpt = ring[ccSides / 2];
        if ((midpt[0] - c[0]) * rx + (midpt[1] - c[1]) * ru < 0) {
            for (float[] p : ring) { p[0] = 2 * ccx - p[0]; p[1] = 2 * ccu - p[1]; }
        }
        float lastHoop = cageBot;
        // A hoop every 10 units from 24 up to half a unit below the top; lastHoop keeps the
        // highest one for the vertical bars.
        for (float y = cageBot; y <= top - 0.5f; y += 10) {
            for (int f = 0; f < ccSides; f++)
                tube(new float[] { ring[f][0], y, ring[f][1] },
                     new float[] { ring[f + 1][0], y, ring[f + 1][1] }, 0.5f, 4, Paint.BANDED);
            for (float[] p : ring) knuckle(p[0], y, p[1]);
            // Both ends of the arc are tied back to the stile on the same side, chosen by the sign
            // of their offset along the tangent.
            for (int end : new int[] { 0, ccSides }) {
                float[] p = ring[end];
                float over = ((p[0] - c[0]) * tx + (p[1] - c[1]) * tu < 0) ? -1 : 1;
                tube(new float[] { p[0], y, p[1] },
                     new float[] { c[0] + tx * half * over, y, c[1] + tu * half * over }, 0.3f, 4, Paint.BANDED);
            }
            lastHoop = y;
        }
        // Vertical bars at the odd points 1, 3, 5 and 7 run from the lowest hoop to the highest.
        for (int f = 1; f < ccSides; f += 2) {
            tube(new float[] { ring[f][0], cageBot, ring[f][1] },
                 new float[] { ring[f][0], lastHoop, ring[f][1] }, 0.5f, 4, Paint.BANDED);
        }
    }

    /**
     * A cube 1.1 wide hides each joint between hoop segments.
     */
    private void knuckle(float x, float y, float u) {
        box(x - 0.55f, y - 0.55f, u - 0.55f, x + 0.55f, y + 0.55f, u + 0.55f,
                Paint.MID, Paint.LIT, Paint.SHADE, 0);
    }

    // -------------------------------------------------------- condenser

    private void condenser() {
        // The bundle and both headers are {x0, y0, u0, x1, y1, u1} bounds.
        float[] b = layout.bundle;
        float[] lh = layout.leftHeader;
        float[] rh = layout.rightHeader;

        // Four legs from the deck up to the bundle.
        for (float[] leg : new float[][] {
                { b[0] + 1, b[2] + 1 }, { b[3] - 1, b[2] + 1 },
                { b[0] + 1, b[5] - 1 }, { b[3] - 1, b[5] - 1 } }) {
            // The legs are inset one unit from the bundle corners and stand from the deck top to
            // the underside of the bundle.
            box(leg[0] - 0.75f, layout.deckTop, leg[1] - 0.75f, leg[0] + 0.75f, b[1], leg[1] + 0.75f,
                    Paint.SHADE, null, null, 3);
        }

        // The tube bundle.
        box(b[0], b[1], b[2], b[3], b[4], b[5], Paint.VENT, Paint.GRATE, Paint.DARK, 0);

        box(lh[0], lh[1], lh[2], lh[3], lh[4], lh[5], Paint.PLATE, Paint.MID, Paint.SHADE, 0);
        box(rh[0], rh[1], rh[2], rh[3], rh[4], rh[5], Paint.PLATE, Paint.MID, Paint.SHADE, 0);

        // The deck slab between deckBottom and deckTop is recorded as a solid box alongside the
        // bundle and headers.
        solidBoxes.add(b);
        solidBoxes.add(lh);
        solidBoxes.add(rh);
        solidBoxes.add(new float[] {
                0.5f, layout.deckBottom, 0.5f, layout.size - 0.5f, layout.deckTop, layout.size - 0.5f });

        // Each fan is {x, u, radius}. Its housing is a 2.5-tall ring on the bundle top, a dark
        // lining 0.3 inside it, a lip 0.5 wider up to 3, two crossed guard bars at 3 and a dark
        // disc just above the bundle.
        for (float[] fan : layout.fans) {
            float hubY = b[4];
            uprightTube(fan[0], fan[1], new float[][] { { hubY, fan[2] }, { hubY + 2.5f, fan[2] } },
                    12, 0, Paint.BANDED, null);
            uprightInner(fan[0], fan[1], hubY, hubY + 3f, fan[2] - 0.3f, 12, Paint.DARK);
            uprightTube(fan[0], fan[1], new float[][] { { hubY + 2.5f, fan[2] + 0.5f }, { hubY + 3f, fan[2] + 0.5f } },
                    12, 0, Paint.BANDED, null);
            tube(new float[] { fan[0] - fan[2], hubY + 3, fan[1] },
                 new float[] { fan[0] + fan[2], hubY + 3, fan[1] }, 0.35f, 4, Paint.MID);
            tube(new float[] { fan[0], hubY + 3, fan[1] - fan[2] },
                 new float[] { fan[0], hubY + 3, fan[1] + fan[2] }, 0.35f, 4, Paint.MID);
            disc(new float[] { fan[0], hubY + 0.05f, fan[1] }, new float[] { 0, 1, 0 },
                    fan[2], 12, Paint.DEEP, Paint.DEEP);
        }

        // Vapour line from the top of the column to the left header, and
        // the return from the right header back into the shell.
        float cx = layout.cx;
        float cu = layout.cu;
        // The vapour trunk runs 2.5 units above the deck, from the tip of the column head.
        float trunkY = layout.deckTop + 2.5f;
        float topY = layout.shellTop + layout.headHeight;
        float lhMidX = (lh[0] + lh[3]) / 2;

        // The line joins the head tip to trunk height, turns at an elbow, runs along x to the
        // middle of the left header, then turns again down to the header's bottom at lh[1].
        tube(new float[] { cx, topY - 0.5f, cu }, new float[] { cx, trunkY, cu },
                1.6f, 8, Paint.BANDED);
        elbow(cx, trunkY, cu, 1.8f);
        tube(new float[] { cx, trunkY, cu }, new float[] { lhMidX, trunkY, cu },
                1.6f, 8, Paint.BANDED);
        elbow(lhMidX, trunkY, cu, 1.8f);
        tube(new float[] { lhMidX, trunkY, cu }, new float[] { lhMidX, lh[1], cu },
                1.6f, 8, Paint.BANDED);

        // The return drops from the right header's bottom, 3 units in from its far u edge, to 4
        // below the shell top, then heads horizontally toward the column axis.
        float rhMidX = (rh[0] + rh[3]) / 2;
        float pipeZ = rh[5] - 3;
        float legTop = layout.shellTop - 4;
        tube(new float[] { rhMidX, rh[1], pipeZ }, new float[] { rhMidX, legTop, pipeZ },
                1.0f, 8, Paint.BANDED);
        elbow(rhMidX, legTop, pipeZ, 1.2f);
        float dx = layout.cx - rhMidX;
        float du = layout.cu - pipeZ;
        float dl = (float) Math.sqrt(dx * dx + du * du);
        // stopAt ends the pipe half a unit inside the shell radius. For dl = 20 and radius 8,
        // stopAt is 12.5, leaving the end 7.5 from the axis.
        float stopAt = dl - layout.radius + 0.5f;
        tube(new float[] { rhMidX, legTop, pipeZ },
             new float[] { rhMidX + dx / dl * stopAt, legTop, pipeZ + du / dl * stopAt },
             1.0f, 8, Paint.BANDED);
    }

    private void elbow(float x, float y, float u, float h) {
        box(x - h, y - h, u - h, x + h, y + h, u + h, Paint.PLAIN, Paint.MID, Paint.SHADE, 0);
    }

    // ------------------------------------------------------------- draw-offs

    /**
     * One pipe per draw-off: out from the shell, then down to the reboiler
     * top. None when {@code drawOffs} is 0.
     */
    private void drawOffPipes() {
        float r = layout.radius;
        float outX = r + PIPE_RING;
        for (int d = 0; d < drawOffs; d++) {
            // Each draw-off takes its angle and section from the layout's static helpers, indexed
            // by d out of drawOffs.
            double a = RefineryLayout.drawOffAngle(d, drawOffs);
            // The pipe leaves six units above the bottom of its section.
            float y = layout.sections.get(layout.drawOffSection(d, drawOffs))[0] + 6;
            float ca = (float) Math.cos(a), sa = (float) Math.sin(a);
            // The pipe starts half a unit inside the shell radius and ends PIPE_RING beyond it.
            float[] from = { layout.cx + ca * (r - 0.5f), y, layout.cu + sa * (r - 0.5f) };
            float[] to   = { layout.cx + ca * outX, y, layout.cu + sa * outX };
            tube(from, to, PIPE, 8, Paint.BANDED);

            // The collar at the shell, and the elbow that turns it down.
            tube(
                new float[] { layout.cx + ca * (r + 0.3f), y, layout.cu + sa * (r + 0.3f) },
                new float[] { layout.cx + ca * (r + 0.9f), y, layout.cu + sa * (r + 0.9f) },
                1.7f, 8, Paint.MID);
            // The elbow sits at the outer end, and from there the pipe drops straight to the base
            // deck.
            elbow(to[0], y, to[2], 1.1f);
            tube(to, new float[] { to[0], RefineryLayout.BASE_DECK, to[2] }, PIPE, 8, Paint.BANDED);
        }
    }

    // ------------------------------------------------------------- stack

    private void stack() {
        // The stack is {x, u, radius, top}. The body rises from the reboiler top to two below the
        // mouth, and the last two units are a collar 0.6 wider.
        float[] s = layout.stack;
        uprightTube(s[0], s[1], new float[][] { { RefineryLayout.REBOILER_TOP, s[2] }, { s[3] - 2, s[2] } },
                8, Math.PI / 8, Paint.BANDED, null);
        // A wider collar at the mouth, capped dark.
        uprightTube(s[0], s[1], new float[][] { { s[3] - 2, s[2] + 0.6f }, { s[3], s[2] + 0.6f } },
                8, Math.PI / 8, Paint.BANDED, Paint.DEEP);
        // The stack's upright entry follows the shell's {x, u, radius, bottom, top} layout.
        uprights.add(new float[] { s[0], s[1], s[2], RefineryLayout.REBOILER_TOP, s[3] });
    }

    // ------------------------------------------------------------- fans

    /**
     * The fan blades and hubs, each turned by {@code spinDeg} about its
     * fan's centre.
     */
    public float[] buildFans(float spinDeg) {
        // A fresh buffer on each call, so the returned array holds only the fans and none of the
        // static geometry.
        solid = new Floats();
        glowing = false;
        // The blades lie 1.6 above the bundle top, inside the 3-unit housing and below the guard
        // bars.
        float hubY = layout.bundle[4] + 1.6f;
        for (float[] fan : layout.fans) {
            // All fans turn by the same angle, but each turns about its own centre, so spinX and
            // spinU are reset for every fan.
            spinning = true;
            spinCos = Math.cos(Math.toRadians(spinDeg));
            spinSin = Math.sin(Math.toRadians(spinDeg));
            spinX = fan[0];
            spinU = fan[1];
            float tip = fan[2] - 0.6f;  // short of the housing
            // Four blades a quarter turn apart, each a quad from radius 1 to the tip and 2.4 wide.
            // Blade 0 has corners (x+1, u+1.2), (x+tip, u+1.2), (x+tip, u-1.2) and (x+1, u-1.2)
            // before turning.
            for (int blade = 0; blade < 4; blade++) {
                double a = blade * Math.PI / 2;
                float ca = (float) Math.cos(a), sa = (float) Math.sin(a);
                float w = 1.2f;
                float[] p0 = { fan[0] + ca * 1 - sa * w, hubY, fan[1] + sa * 1 + ca * w };
                float[] p1 = { fan[0] + ca * tip - sa * w, hubY, fan[1] + sa * tip + ca * w };
                float[] p2 = { fan[0] + ca * tip + sa * w, hubY, fan[1] + sa * tip - ca * w };
                float[] p3 = { fan[0] + ca * 1 + sa * w, hubY, fan[1] + sa * 1 - ca * w };
                // The same quad is emitted facing up and facing down, so each blade shows from
                // both sides.
                orient(p0, p1, p2, p3, new float[] { 0, 1, 0 }, Paint.BLADE);
                orient(p0, p1, p2, p3, new float[] { 0, -1, 0 }, Paint.BLADE_BACK);
            }
            // The hub disc sits 0.4 above the blades with radius 1.4, and it is turned with them.
            disc(new float[] { fan[0], hubY + 0.4f, fan[1] }, new float[] { 0, 1, 0 },
                    1.4f, 8, Paint.MID, Paint.SHADE);
            // Clearing the flag after each fan stops turn from rotating anything emitted later.
            spinning = false;
        }
        return solid.toArray();
    }

    // ------------------------------------------------------------- levels

    /**
     * Liquid inside a sight-glass window, rising from the bottom of the
     * pane with {@code fill} (clamped to 0..1): a front face and a top
     * surface reaching back into the well.
     */
    public float[] buildPool(float[] win, float fill) {
        solid = new Floats();
        glowing = false;
        // The front face sits 0.1 behind the pane's recorded front depth.
        float x0 = win[0], y0 = win[1], u0 = win[2] + 0.1f;
        float x1 = win[3], u1 = win[5];
        // Fill is clamped to 0..1, which maps to 0.5..6 above the pane bottom; fill 0.5 gives
        // y0+3.25. Panes from sightGlass are 12 tall, so the liquid reaches at most halfway up.
        float top = y0 + 0.5f + 5.5f * Math.max(0, Math.min(1, fill));
        // v grows by 1/16 per unit of height, so a taller pool shows more of the texture instead
        // of stretching it.
        float vTop = (top - y0) / 16f;

        // Front face.
        quad(new float[] { x1, y0, u0 }, new float[] { x0, y0, u0 },
                new float[] { x0, top, u0 }, new float[] { x1, top, u0 },
                new float[] { 0, vTop, 0.75f, vTop, 0.75f, 0, 0, 0 }, false);

        // Top surface.
        float vU = (u1 - u0) / 16f;
        // The top surface runs from the front depth back to the well's back depth at the liquid
        // height.
        quad(new float[] { x1, top, u0 }, new float[] { x0, top, u0 },
                new float[] { x0, top, u1 }, new float[] { x1, top, u1 },
                new float[] { 0, 0, 0.75f, 0, 0.75f, vU, 0, vU }, false);
        return solid.toArray();
    }

    /**
     * Vapour inside a sight-glass window: a face halfway into the well,
     * from the liquid level up to the top of the pane.
     */
    public float[] buildVapour(float[] win, float fill) {
        solid = new Floats();
        glowing = false;
        float x0 = win[0], y0 = win[1];
        float x1 = win[3], y1 = win[4];
        // The vapour face stands midway between the pane's front and back depths.
        float u = (win[2] + win[5]) / 2;
        // Same formula as the pool top, so the vapour starts exactly at the liquid surface.
        float bottom = y0 + 0.5f + 5.5f * Math.max(0, Math.min(1, fill));
        // Nothing to draw if the liquid leaves too little room above it.
        if (y1 - bottom < 0.5f) return new float[0];
        quad(new float[] { x1, bottom, u }, new float[] { x0, bottom, u },
                new float[] { x0, y1, u }, new float[] { x1, y1, u },
                new float[] { 0, 1, 0.75f, 1, 0.75f, 1f - (y1 - bottom) / 16f, 0, 1f - (y1 - bottom) / 16f },
                false);
        return solid.toArray();
    }

    // ------------------------------------------------------------- internals

    @Override
    float[] turn(float[] p) {
        // Outside a fan the input array itself is returned; while spinning a new array is built.
        if (!spinning) return p;
        // The point is rotated in the x-u plane about the fan centre, with height unchanged. At
        // 90° (cos 0, sin 1) a point one unit along +x from the centre moves to one unit along +u.
        float relX = p[0] - spinX;
        float relU = p[2] - spinU;
        return new float[] {
                spinX + (float) (relX * spinCos - relU * spinSin),
                p[1],
                spinU + (float) (relX * spinSin + relU * spinCos)
        };
    }
}
