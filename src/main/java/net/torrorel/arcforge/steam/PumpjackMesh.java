package net.torrorel.arcforge.steam;

import java.util.List;
import java.util.function.DoubleUnaryOperator;

import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.multiblock.PumpjackLayout;

/**
 * The pumpjack model. The static build holds the base frame and plinth, the
 * four-leg samson post with its saddle, the walkway with railings and ladder,
 * the gearbox with motor and guard, and the port nozzles. The moving build is
 * made for a crank angle: the walking beam and horse head nodding about the
 * saddle, the counterweight cranks turning about the crank shaft, the pitman
 * arms between crank pin and equalizer, and the bridle with its polished rod.
 */
public final class PumpjackMesh extends ModelMesh {

    public PumpjackMesh(ModelFrame frame) { super(frame.alongX(), frame.flip(), PumpjackLayout.WIDTH, PumpjackLayout.LENGTH, 0.0F, 0.0F, SHEET_W, SHEET_H); modules = true; }

    public static final int SHEET_W = 128;
    public static final int SHEET_H = 256;

    private static final float CX = PumpjackLayout.CX;
    private static final float PY = PumpjackLayout.PIVOT_Y;
    private static final float PU = PumpjackLayout.PIVOT_U; // the pivot: fixed point of the nod

    /**
     * Static build: base frame and plinth, the braced samson post under the
     * saddle, the walkway, the gearbox, and the nozzles.
     */
    public float[][] buildStatic(List<Port> ports) {
        startStatic();
        moduleOrigin = new float[] { 0, 0, 0 };
        base();
        samsonPost();
        platform();
        gearbox();
        for (Port port : ports) nozzle(port);
        // Layers are returned in the order solid, cutout, glow.
        return new float[][] { solid.toArray(), cutout.toArray(), glow.toArray() };
    }

    // -- base frame and plinth ----------------------------------------------

    /** The rails, the cross-ties between them, and the plinth with its lip. */
    private void base() {
        // The rails are built with the module origin raised to their top.
        float sillTop = PumpjackLayout.SKID_TOP;
        moduleOrigin = new float[] { 0, sillTop, 0 };
        for (float[] sill : PumpjackLayout.RAILS)
            box(sill[0], 0, 1.0F, sill[1], sillTop, 79.0F,
                    Paint.STRAP, Paint.STRAP, null, 1);
        moduleOrigin = new float[] { 0, 0, 0 };
        for (float[] tie : PumpjackLayout.CROSS)
            box(PumpjackLayout.RAILS[0][1], 0, tie[0], PumpjackLayout.RAILS[1][0], 3.0F, tie[1],
                    Paint.FACE, Paint.MID, Paint.DARK, 1);
        float[] p = PumpjackLayout.PLINTH;
        box(p[0], p[1], p[2], p[3], p[4], p[5], Paint.PLATE, Paint.DECK, Paint.FOOTING, 0);
        // lip around the plinth top, half a unit proud on every side
        float pf = p[4] - 1.0F;
        // The two x-side pieces run the full length plus 0.5 at each end. The z-side pieces span
        // only p0..p3, so the corners are not built twice.
        box(p[0] - 0.5F, pf, p[2] - 0.5F, p[0],        p[4], p[5] + 0.5F, Paint.MID, null, Paint.DARK, 8);
        box(p[3],        pf, p[2] - 0.5F, p[3] + 0.5F, p[4], p[5] + 0.5F, Paint.MID, null, Paint.DARK, 4);
        box(p[0], pf, p[2] - 0.5F, p[3],        p[4], p[2],        Paint.MID, null, Paint.DARK, 44);
        box(p[0], pf, p[5],        p[3],        p[4], p[5] + 0.5F, Paint.MID, null, Paint.DARK, 28);

        solidBoxes.addAll(PumpjackLayout.solids());
    }

    // -- samson post --------------------------------------------------------

    /** Four leg tubes from sole plates to the saddle, their braces, and the saddle. */
    private void samsonPost() {
        float ly = PumpjackLayout.BASE_TOP, sy = PumpjackLayout.LEG_TOP;
        for (float[] leg : PumpjackLayout.LEGS) {
            tube(new float[] { leg[0], ly, leg[1] }, new float[] { leg[2], sy, leg[3] },
                    PumpjackLayout.LEG_RADIUS, 4, Paint.BANDED);
            // sole plate
            box(leg[0] - 2.5F, ly, leg[1] - 2.5F, leg[0] + 2.5F, ly + 1.0F, leg[1] + 2.5F,
                    Paint.MID, Paint.LIT, null, 1);
        }
        // Braces between each front leg and the back leg behind it, at two heights
        for (int pair = 0; pair < 2; pair++) {
            // This pairing assumes LEGS lists the two front legs first and the back legs at
            // indices 2 and 3.
            float[] frontLeg = PumpjackLayout.LEGS[pair], backLeg = PumpjackLayout.LEGS[pair + 2];
            for (float s : new float[] { 0.30F, 0.65F })
                tube(along(frontLeg, s), along(backLeg, s), 0.9F, 4, Paint.BANDED);
        }
        tube(along(PumpjackLayout.LEGS[0], 0.25F), along(PumpjackLayout.LEGS[1], 0.25F), 0.9F, 4, Paint.BANDED);
        tube(along(PumpjackLayout.LEGS[2], 0.25F), along(PumpjackLayout.LEGS[3], 0.25F), 0.9F, 4, Paint.BANDED);
        // The saddle block over the post heads
        float[] sv = PumpjackLayout.SADDLE;
        box(sv[0], sv[1], sv[2], sv[3], sv[4], sv[5],
                Paint.PLAIN, Paint.MID, Paint.SHADE, 0);
        // Its pivot bearing
        prismX(PU, 57.0F, sv[0] - 1.0F, sv[3] + 1.0F,
                1.5F, Paint.BANDED, Paint.MID);
    }

    /** The point at fraction {@code s} up a leg, from its foot to its head. */
    private static float[] along(float[] leg, float s) {
        // These heights must match those in samsonPost(), or the braces would miss the leg tubes.
        float ly = PumpjackLayout.BASE_TOP, sy = PumpjackLayout.LEG_TOP;
        return new float[] { leg[0] + (leg[2] - leg[0]) * s, ly + (sy - ly) * s, leg[1] + (leg[3] - leg[1]) * s };
    }

    // -- platform and ladder ------------------------------------------------

    /** The walkway: deck, railings, and a ladder up to the gap in one railing. */
    private void platform() {
        float[] plat = PumpjackLayout.PLATFORM;
        float x0 = plat[0], y = plat[1], u0 = plat[2], x1 = plat[3], u1 = plat[4];
        float rise = 8.0F;
        box(x0, y - 1.5F, u0, x1, y, u1, Paint.MID, Paint.GRATE, Paint.GRATE, 0);
        // Railings on both long sides; the x1 side leaves a gap for the ladder.
        float lu0 = PumpjackLayout.LADDER_U0, lu1 = PumpjackLayout.LADDER_U1;
        railing(x0 + 0.5F, u0, u1, y);
        // The x1 railing stops at 33 and resumes at 47, leaving the opening for the ladder stiles
        // at 34 and 45.
        railing(x1 - 0.5F, u0, lu0 - 1.0F, y);
        railing(x1 - 0.5F, lu1 + 1.0F, u1, y);
        // Ladder stiles and rungs
        float lx = PumpjackLayout.LADDER_X, y0 = 4.0F, y1 = y + rise;
        for (float s : new float[] { lu0, lu1 - 1.0F })
            box(lx - 0.5F, y0, s, lx + 0.5F, y1, s + 1.0F, Paint.MID, Paint.LIT, null, 1);
        // Rungs every 4 units, starting 2 above the ground and stopping below the deck height.
        for (float rung = y0 + 2.0F; rung < y; rung += 4.0F)
            box(lx - 0.5F, rung, lu0 + 1.0F, lx + 0.5F, rung + 1.0F, lu1 - 1.0F,
                    Paint.FACE, Paint.LIT, Paint.SHADE, 0);
    }

    private void railing(float x, float u0, float u1, float y) {
        // Spans under 2 units get no railing at all.
        if (u1 - u0 < 2) return;
        float rise = PumpjackLayout.RAIL_HEIGHT;
        box(x - 0.5F, y + rise - 1.0F, u0, x + 0.5F, y + rise, u1, Paint.MID, Paint.LIT, Paint.SHADE, 0);
        box(x - 0.5F, y + rise / 2.0F, u0, x + 0.5F, y + rise / 2.0F + 1.0F, u1,
                Paint.FACE, Paint.MID, Paint.SHADE, 0);
        // Posts land roughly every 7 units, with posts + 1 of them. For u0 = 10 and u1 = 30 that
        // is 4 posts, at 10, 16.7 and 23.3, with the last clamped to 29 so it stays inside the
        // span.
        int posts = Math.max(1, (int) Math.ceil((u1 - u0) / 7.0F));
        for (int i = 0; i <= posts; i++) {
            float u = u0 + Math.min(u1 - u0 - 1.0F, (u1 - u0) * i / posts);
            box(x - 0.4F, y, u + 0.1F, x + 0.4F, y + rise - 1.0F, u + 0.9F,
                    Paint.FACE, null, null, 3);
        }
    }

    // -- gearbox, motor, guard ----------------------------------------------

    /** Gearbox casing and ledge, its shafts, the motor with its band, and the guard. */
    private void gearbox() {
        float[] gb = PumpjackLayout.GEARBOX, mo = PumpjackLayout.MOTOR, gd = PumpjackLayout.GUARD;
        float cy = PumpjackLayout.CRANK_Y, u = PumpjackLayout.CRANK_U;
        box(gb[0], gb[1], gb[2], gb[3], gb[4], gb[5], Paint.PLATE, Paint.PLAIN, Paint.FOOTING, 0);
        box(gb[0] - 1.0F, gb[1], gb[2] - 1.0F, gb[3] + 1.0F, gb[1] + 1.5F, gb[5] + 1.0F,
                Paint.MID, Paint.PLAIN, null, 1);
        prismX(u, PumpjackLayout.GEARBOX_TOP, gb[0] + 0.3F, gb[3] - 0.3F, PumpjackLayout.GEARBOX_ROUND, Paint.BANDED, Paint.PLAIN);
        prismX(u, cy, gb[0] - 1.0F, gb[3] + 1.0F, 3.0F, Paint.BANDED, Paint.PLAIN);
        prismX(u, cy, 10.5F, 37.5F, 1.6F, Paint.BANDED, Paint.MID);                      // crank shaft
        box(mo[0], mo[1], mo[2], mo[3], mo[4], mo[5], Paint.M_MOTOR, Paint.GEN_PLAIN, Paint.SHADE, 0);
        // Mid-depth of the motor; the band is 2 units wide, centred on it.
        float pz = (mo[2] + mo[5]) / 2.0F;
        box(mo[0] - 0.25F, mo[1] + 2.0F, pz - 1.0F, mo[3] + 0.25F, mo[4] + 0.25F, pz + 1.0F,
                Paint.FE, Paint.FE_LIT, null, 1);   // band around the motor's middle
        box(gd[0], gd[1], gd[2], gd[3], gd[4], gd[5], Paint.PLATE, Paint.MID, Paint.SHADE, 0);
    }

    // -- beam, head, links, bridle ------------------------------------------

    /**
     * A ring sector about an x-parallel axis at (py, pu), from angle tLo to
     * tHi, with outer radius r and an inner radius given per angle by rIn.
     * The flat sides are plated with {@code cap} when it has a plating, the
     * outer rim is painted {@code outer}, the inner rim {@code inner}.
     */
    private void ringSector(float x0, float x1, float py, float pu, double tLo, double tHi,
            DoubleUnaryOperator rIn, float r, int steps, Paint cap, Paint outer, Paint inner) {
        float yLo = Float.MAX_VALUE, yHi = -Float.MAX_VALUE, uLo = Float.MAX_VALUE, uHi = -Float.MAX_VALUE;
        for (int i = 0; i <= steps; i++) {
            double t = tLo + (tHi - tLo) * i / steps;
            for (float[] yu : new float[][] { at(py, pu, t, r), at(py, pu, t, (float) rIn.applyAsDouble(t)) }) {
                yLo = Math.min(yLo, yu[0]); yHi = Math.max(yHi, yu[0]);
                uLo = Math.min(uLo, yu[1]); uHi = Math.max(uHi, yu[1]);
            }
        }
        // One plating frame spans the bounding rectangle of the whole sector, gathered above from
        // both radii at every step. The far frame starts at uHi with its u axis reversed so the
        // two sides mirror each other.
        Plating plating = plating(cap, uHi - uLo, yHi - yLo);
        PlateFrame near = plating == null ? null : plateFrame(
                new float[] { x0, yLo, uLo }, new float[] { 0, 0, 1 },
                new float[] { 0, 1, 0 }, uHi - uLo, yHi - yLo, plating);
        PlateFrame far = plating == null ? null : plateFrame(
                new float[] { x1, yLo, uHi }, new float[] { 0, 0, -1 },
                new float[] { 0, 1, 0 }, uHi - uLo, yHi - yLo, plating);
        for (int i = 0; i < steps; i++) {
            double t0 = tLo + (tHi - tLo) * i / steps;
            double t1 = tLo + (tHi - tLo) * (i + 1) / steps;
            double tMid = (t0 + t1) / 2.0;
            float ri0 = (float) rIn.applyAsDouble(t0), ri1 = (float) rIn.applyAsDouble(t1);
            float[] o0 = at(py, pu, t0, r), o1 = at(py, pu, t1, r);
            float[] i0 = at(py, pu, t0, ri0), i1 = at(py, pu, t1, ri1);
            if (near != null) {
                plateIn(near, List.of(xyz(x0, i0), xyz(x0, o0), xyz(x0, o1), xyz(x0, i1)));
                plateIn(far, List.of(xyz(x1, i0), xyz(x1, o0), xyz(x1, o1), xyz(x1, i1)));
            } else {
                orient(xyz(x0, i0), xyz(x0, o0), xyz(x0, o1), xyz(x0, i1), new float[] { -1, 0, 0 }, cap);
                orient(xyz(x1, i0), xyz(x1, o0), xyz(x1, o1), xyz(x1, i1), new float[] { 1, 0, 0 }, cap);
            }
            // Outward radial direction at the middle of the step. at() moves by (sin t, -cos t)
            // per unit of radius, so this faces away from (py, pu).
            float[] n = { 0, (float) Math.sin(tMid), -(float) Math.cos(tMid) };
            if (outer.kind == Kind.TILED) {
                // Arc lengths are measured from tLo rather than per step, so the tiling runs on
                // unbroken across all steps.
                tiledArc(x0, x1, o0, o1, n, (float) (r * (t0 - tLo)), (float) (r * (t1 - tLo)), outer);
            } else {
                float[] q0 = xyz(x0, o0), q1 = xyz(x1, o0), q2 = xyz(x1, o1), q3 = xyz(x0, o1);
                float width = x1 - x0;
                float arc = (float) (r * (t1 - t0));
                // Cross subdivisions follow the width in whole units, clamped to 2..14. A width of
                // 9 gives 9; a width of 1 gives 2.
                int across = Math.max(2, Math.min(14, Math.round(width)));
                // keep the facet's winding facing outward along n
                if (dot(cross(sub(q2, q0), sub(q3, q1)), n) < 0.0F)
                    rampFacet(q1, q0, q3, q2, -width, 0.0F, across, arc, rampX(across));
                else
                    rampFacet(q0, q1, q2, q3, 0.0F, width, across, arc, rampX(across));
            }
            // An inner radius of 0.5 or less at both ends collapses onto the axis, so no inner rim
            // face is drawn there.
            if (ri0 > 0.5F || ri1 > 0.5F)
                orient(xyz(x0, i0), xyz(x1, i0), xyz(x1, i1), xyz(x0, i1),
                        new float[] { 0, -n[1], -n[2] }, inner);
        }
        // End caps face along the tangent (cos t, sin t), backwards at tLo and forwards at tHi, so
        // each faces out of the sector.
        for (int end = 0; end < 2; end++) {
            double t = end == 0 ? tLo : tHi;
            float[] o = at(py, pu, t, r), in = at(py, pu, t, (float) rIn.applyAsDouble(t));
            float s = end == 0 ? -1.0F : 1.0F;
            orient(xyz(x0, in), xyz(x1, in), xyz(x1, o), xyz(x0, o),
                    new float[] { 0, s * (float) Math.cos(t), s * (float) Math.sin(t) }, Paint.PLAIN);
        }
    }

    /** One outer-rim strip of a ring sector, tiled along the arc from arc length s0 to s1. */
    private void tiledArc(float x0, float x1, float[] o0, float[] o1, float[] n, float s0, float s1, Paint tile) {
        float[] p0 = xyz(x0, o0);
        float[] p1 = xyz(x0, o1);
        float[] p2 = xyz(x1, o1);
        float[] p3 = xyz(x1, o0);
        // If the strip's winding faces against n, swapping p0 with p3 and p1 with p2 reverses it.
        if (dot(cross(sub(p2, p0), sub(p3, p1)), n) < 0.0F) {
            float[] swap = p0;
            p0 = p3;
            p3 = swap;
            swap = p1;
            p1 = p2;
            p2 = swap;
        }
        // The tile's texture height is capped at the strip width.
        float th = Math.min(tile.h, x1 - x0);
        // The epsilon stops a float-rounded remainder from emitting a zero-length sliver.
        for (float s = s0; s < s1 - 1e-5F; ) {
            // start of the tile this piece falls in, so the texture runs on across steps
            float k = (float) Math.floor(s / tile.w + 1e-5F) * tile.w;
            float end = Math.min(s1, k + tile.w);
            cell(p0, p1, p2, p3, (s - s0) / (s1 - s0), (end - s0) / (s1 - s0), 0.0F, 1.0F, tile,
                    s - k, 0.0F, end - k, th, false);
            s = end;
        }
    }

    private static float[] at(float py, float pu, double t, float r) {
        // At t = 0 the point lies r toward low u at the pivot height; at t = pi/2 it lies r
        // straight up.
        return new float[] { py + (float) Math.sin(t) * r, pu - (float) Math.cos(t) * r };
    }

    private static float[] xyz(float x, float[] yu) { return new float[] { x, yu[0], yu[1] }; }

    // -- moving parts -------------------------------------------------------

    public float[] buildMoving(double theta) {
        // Each moving build starts a fresh solid buffer, and only that layer is returned.
        solid = new Floats();
        glowing = false;
        // The beam angle is derived from the crank angle, so one theta fixes every moving part.
        double phi = PumpjackLayout.beamAngle(theta);
        moduleOrigin = new float[] { 0, 70.0F, 20.0F };
        beam(phi);
        moduleOrigin = new float[] { 0, 0, 0 };
        // The cranks replace the beam's rotation with one about the crank shaft at y 28, u 62.
        // This only works because beam() has already cleared it.
        cranks(theta);
        // Pitman arms from the crank pins up to the equalizer
        float[] pin = PumpjackLayout.crankPin(theta), equalizer = PumpjackLayout.equalizer(phi);
        for (float bar : new float[] { 9.0F, 39.0F })
            tube(new float[] { bar, pin[0], pin[1] }, new float[] { bar, equalizer[0] - 2.5F, equalizer[1] },
                    1.1F, 4, Paint.BANDED);
        bridle(phi);
        return solid.toArray();
    }

    /** Walking beam with flanges, the horse head, and the equalizer at the rear; nods about the saddle. */
    private void beam(double phi) {
        turnAbout(PY, PU, phi);
        float half = PumpjackLayout.BEAM_HALF;
        float front = 18.0F;
        box(CX - half, 59.0F, front, CX + half, 69.0F, PumpjackLayout.BEAM_BACK, Paint.PLAIN, Paint.MID, Paint.SHADE, 19);
        // top flange
        box(CX - half - 1, 69.0F, front, CX + half + 1, 70.0F, PumpjackLayout.BEAM_BACK, Paint.MID, Paint.STRAP, Paint.PLAIN, 16);
        // bottom flange
        box(CX - half - 1, 58.0F, front, CX + half + 1, 59.0F, PumpjackLayout.BEAM_BACK,
                Paint.FACE_SHADE, Paint.PLAIN, Paint.STRAP, 16);

        horseHead(phi);
        // Equalizer across the rear of the beam, and its bearing block
        float eu = 64.0F, eb = 7.5F;
        box(eb, 55.0F, eu - 1.5F, CX * 2 - eb, 58.0F, eu + 1.5F,
                Paint.PLAIN, Paint.MID, Paint.SHADE, 0);
        box(20.5F, 57.5F, eu - 2.5F, 27.5F, 58.5F, eu + 2.5F,
                Paint.MID, Paint.LIT, Paint.SHADE, 0);
        // Turning must be cleared here, or later parts would be rotated by the beam angle.
        turning = false;
    }

    /** Horse head: the ring sector, the bridle wires over its rim, and the recesses on both sides. */
    private void horseHead(double phi) {
        float radius = PumpjackLayout.HEAD_RADIUS, yokeX = PumpjackLayout.HEAD_HALF;

        ringSector(CX - yokeX, CX + yokeX, PY, PU, -PumpjackLayout.HEAD_BELOW, PumpjackLayout.HEAD_ABOVE,
                PumpjackLayout::headInner, radius, 28,
                Paint.PLAIN, Paint.BANDED, Paint.PLAIN);

        // Bridle wires lying on the rim, from the top of the head to where they leave it
        double top = PumpjackLayout.HEAD_ABOVE, leave = -phi;
        for (float side : new float[] { -1, 1 }) {
            float x = CX + side * 2.0F;
            int treads = 8;
            for (int i = 0; i < treads; i++) {
                float[] a = at(PY, PU, top + (leave - top) * i / treads, radius + 0.3F);
                float[] b = at(PY, PU, top + (leave - top) * (i + 1) / treads, radius + 0.3F);
                tube(xyz(x, a), xyz(x, b), 0.5F, 4, Paint.BANDED);
            }
        }
        for (double deg : new double[] { -24, -12, 0, 12 }) {
            double t = Math.toRadians(deg);
            float rm = (radius + PumpjackLayout.headInner(t)) / 2.0F; // midway between inner and outer edge
            float[] o = at(PY, PU, t, rm);
            for (float side : new float[] { -1, 1 }) {
                // The extra 0.05 sets the recess quads just outside the side faces at CX ± yokeX,
                // so they don't coincide with them.
                float x = CX + side * (yokeX + 0.05F);
                orient(new float[] { x, o[0] - 1.0F, o[1] - 1.0F },
                        new float[] { x, o[0] + 1.0F, o[1] - 1.0F },
                        new float[] { x, o[0] + 1.0F, o[1] + 1.0F },
                        new float[] { x, o[0] - 1.0F, o[1] + 1.0F },
                        new float[] { side, 0, 0 }, Paint.DEEP);
            }
        }
    }

    /** The two counterweight cranks with their pins, turning about the crank shaft. */
    private void cranks(double theta) {
        turnAbout(PumpjackLayout.CRANK_Y, PumpjackLayout.CRANK_U, theta);
        float cy = PumpjackLayout.CRANK_Y, u = PumpjackLayout.CRANK_U;
        float r = PumpjackLayout.CRANK_RADIUS, web = PumpjackLayout.WEIGHT_HALF, reach = PumpjackLayout.WEIGHT_OUTER;
        double weight = PumpjackLayout.WEIGHT_SPAN;
        for (float x : new float[] { 12.5F, 35.5F }) {
            float side = x < CX ? -1 : 1;   // -1 on the low-x crank, +1 on the high-x crank
            // Crank arm
            box(x - 1.0F, cy - 3.0F, u - 2.5F, x + 1.0F, cy + r + 2.5F, u + 2.5F,
                    Paint.PLAIN, Paint.MID, Paint.SHADE, 0);
            // Counterweight sector opposite the pin
            ringSector(x - web, x + web, cy, u, -Math.PI / 2 - weight, -Math.PI / 2 + weight,
                    t -> PumpjackLayout.WEIGHT_INNER, reach, 24, Paint.PLATE, Paint.M_HAZARD, Paint.PLAIN);
            // Hub, then the crank pin reaching outward to the pitman arm
            prismX(u, cy, x - 1.5F, x + 1.5F, 3.0F, Paint.BANDED, Paint.PLAIN);
            // The pin runs outward from the web: down to x 7.5 on the low-x crank and up to 40.5
            // on the high-x crank. This covers the pitman arms at x 9 and 39.
            float s0 = side < 0 ? 7.5F : x + web;
            float s1 = side < 0 ? x - web : 40.5F;
            prismX(u, cy + r, s0, s1, 1.0F, Paint.BANDED, Paint.RIVET);
        }
        // Cleared so the pitman arms and bridle, placed from layout positions already computed for
        // theta and phi, are not rotated again.
        turning = false;
    }

    /** Bridle wires, the carrier bar, and the polished rod; lengths follow the beam angle. */
    private void bridle(double phi) {
        // Must equal PU - (horse head radius + 0.3) = 40 - 32.3, so the hanging wires meet the rim
        // wires where they leave the head.
        float u = 7.7F;
        float eye = PumpjackLayout.carrierY(phi);
        for (float x : new float[] { CX - 2.0F, CX + 2.0F })
            tube(new float[] { x, PY, u }, new float[] { x, eye + 0.5F, u },
                    0.5F, 4, Paint.BANDED);
        box(CX - 4.0F, eye - 1.0F, u - 1.2F, CX + 4.0F, eye + 0.5F, u + 1.2F,
                Paint.MID, Paint.LIT, Paint.SHADE, 0);             // carrier bar
        tube(new float[] { CX, eye, u }, new float[] { CX, 12.0F, u },
                0.6F, 8, Paint.POLISHED);
    }

    // -- rotation -----------------------------------------------------------

    /**
     * While set, {@link #turn} rotates every point about (pivotY, pivotU) in
     * the y-u plane by the angle given to {@link #turnAbout}.
     */
    private boolean turning = false;
    private double turnCos = 1.0, turnSin = 0.0;
    private float pivotY, pivotU;

    private void turnAbout(float y, float u, double angle) {
        turning = true;
        pivotY = y;
        pivotU = u;
        turnCos = Math.cos(angle);
        turnSin = Math.sin(angle);
    }

    /**
     * Positive angles turn +y toward +u. At 90 degrees, a point one unit above the pivot ends one
     * unit along +u at the pivot height.
     */
    @Override float[] turn(float[] p) {
        // Returns the same array unchanged when not turning; otherwise it returns a new array.
        if (!turning) return p;
        float dy = p[1] - pivotY, du = p[2] - pivotU;
        return new float[] { p[0], pivotY + (float) (dy * turnCos - du * turnSin),
                pivotU + (float) (du * turnCos + dy * turnSin) };
    }
}
