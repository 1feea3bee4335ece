package net.torrorel.arcforge.multiblock;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure geometry for the pumpjack, in the model's pixels (model y is the
 * height above the ground). One source for everything that must agree: the
 * animation, the collision hulls and the climb boxes.
 */
public final class PumpjackLayout {

    private PumpjackLayout() {}

    public static final float WIDTH = 48;
    public static final float LENGTH = 80;
    public static final float CX = WIDTH / 2;

    // Beam pivot and the walking beam.
    public static final float PIVOT_Y = 58;
    public static final float PIVOT_U = 40;
    public static final float BEAM_HALF = 3;
    public static final float BEAM_DEPTH = 12;
    public static final float BEAM_FRONT = 20;
    public static final float BEAM_BACK = 72;

    // Horsehead profile.
    public static final float HEAD_RADIUS = 32;
    public static final float HEAD_HALF = 4.5f;  // half a head's width
    public static final float HEAD_TIP = 2;
    public static final double HEAD_BELOW = Math.toRadians(36);
    public static final double HEAD_ABOVE = Math.toRadians(32);
    public static final double HEAD_ROUND = Math.toRadians(14);

    // Linkage: equalizer arm off the pivot, crank disc, and the pitman between them.
    public static final float EQUALIZER = 24;
    public static final float CRANK_Y = 28;
    public static final float CRANK_U = 62;
    public static final float CRANK_RADIUS = 9; // 18-pixel stroke
    /**
     * The pitman length is about 30.81 px, the hypotenuse of a 30 by 7 offset.
     */
    public static final float PITMAN = (float) Math.hypot(30, 7);
    public static final float CARRIER_Y = 32;
    public static final float CRANK_X = 12.5f;
    public static final float PITMAN_X = 9;
    // Counterweight plates.
    public static final float WEIGHT_INNER = CRANK_RADIUS - 6;
    /**
     * The plates span radii 3 to 17 from the crank centre, so they reach 8 px past the crank-pin
     * circle.
     */
    public static final float WEIGHT_OUTER = CRANK_RADIUS + 8;
    public static final float WEIGHT_HALF = 2;
    public static final double WEIGHT_SPAN = Math.toRadians(38);

    // Structure below the machinery.
    public static final float SKID_TOP = 4;
    public static final float BASE_TOP = 9;

    /** Skid rails (x0, x1). One solid each. */
    public static final float[][] RAILS = {{3, 7}, {41, 45}};
    /** Skid cross members (u0, u1). */
    public static final float[][] CROSS = {{17, 20}};
    /** Plinth: {xMin, yMin, uMin, xMax, yMax, uMax}. */
    public static final float[] PLINTH = {5, 4, 22, 43, 9, 79};
    public static final float GEARBOX_X0 = 15;
    public static final float GEARBOX_X1 = 33;
    public static final float GEARBOX_TOP = 24;
    public static final float GEARBOX_ROUND = 8;
    /** Gearbox: {xMin, yMin, uMin, xMax, yMax, uMax}. */
    public static final float[] GEARBOX = {15, 9, 54, 33, 24, 70};
    /** Motor: {xMin, yMin, uMin, xMax, yMax, uMax}. */
    public static final float[] MOTOR = {18, 9, 71, 30, 19, 78};
    /** Guard: {xMin, yMin, uMin, xMax, yMax, uMax}. */
    public static final float[] GUARD = {30, 10, 60, 33.5f, 21, 77};
    /** Beam-pivot saddle: {xMin, yMin, uMin, xMax, yMax, uMax}. */
    public static final float[] SADDLE = {19, 54, 37, 29, 57, 43};
    public static final float LEG_TOP = 54;
    public static final float LEG_RADIUS = 1.8f;
    /** Slanted posts {xBottom, uBottom, xTop, uTop}, from BASE_TOP up to LEG_TOP. */
    public static final float[][] LEGS = {{6, 26, 20, 38}, {42, 26, 28, 38}, {15.5f, 51, 20, 42}, {32.5f, 51, 28, 42}};
    /** Platform: {xMin, y, uMin, xMax, uMax}. */
    public static final float[] PLATFORM = {13, 50, 33, 43, 47};
    public static final float RAIL_HEIGHT = 8;
    /** Ladder: x plane and u extent. */
    public static final float LADDER_X = 44.5f;
    public static final float LADDER_U0 = 34, LADDER_U1 = 46;
    public static final float CLIMB_REACH = 7;

    /**
     * Beam angle at which the equalizer end lies one pitman length from the
     * crank pin at crank angle theta, found by bisection.
     */
    public static double beamAngle(double theta) {
        double cy = CRANK_Y + CRANK_RADIUS * Math.cos(theta);
        double cu = CRANK_U + CRANK_RADIUS * Math.sin(theta);
        // Bisection assumes the equalizer-to-pin distance falls as the angle rises and crosses
        // PITMAN within ±0.6 rad. If the distance stays above PITMAN the result settles at 0.6; if
        // it stays below, at -0.6.
        double lo = -0.6, hi = 0.6;
        // 40 halvings shrink the 1.2 rad bracket to about 1e-12 rad.
        for (int i = 0; i < 40; i++) {
            double mid = (lo + hi) / 2;
            double by = PIVOT_Y - EQUALIZER * Math.sin(mid);
            double bu = PIVOT_U + EQUALIZER * Math.cos(mid);
            if (Math.hypot(by - cy, bu - cu) > PITMAN) lo = mid;
            else hi = mid;
        }
        return (lo + hi) / 2;
    }

    /** Equalizer end {y, u} for a signed beam angle. */
    public static float[] equalizer(double angle) {
        return new float[] {
                PIVOT_Y - EQUALIZER * (float) Math.sin(angle),
                PIVOT_U + EQUALIZER * (float) Math.cos(angle)
        };
    }

    /** Crank pin {y, u} for a crank angle. */
    public static float[] crankPin(double theta) {
        return new float[] {
                CRANK_Y + CRANK_RADIUS * (float) Math.cos(theta),
                CRANK_U + CRANK_RADIUS * (float) Math.sin(theta)
        };
    }

    /** Plate-carrier height for a beam angle. */
    public static float carrierY(double beamAngle) {
        // This is linear in the beam angle at 32 px per radian: 0.1 rad lifts the carrier from 32
        // to 35.2.
        return CARRIER_Y + 32 * (float) beamAngle;
    }

    /** Boxes for climb detection, in the same island-local frame as the solids. */
    public static List<float[]> climbBoxes() {
        // The box starts at the ladder's back edge, reaches CLIMB_REACH beyond it and ends 2 px
        // above the platform deck: x 43.75 to 51.5, y 0 to 52.
        return List.of(
                new float[] {LADDER_X - 0.75f, 0, LADDER_U0, LADDER_X + CLIMB_REACH, PLATFORM[1] + 2, LADDER_U1}
        );
    }

    /** Axis-aligned solids in the island-local frame. */
    public static List<float[]> solids() {
        List<float[]> out = new ArrayList<>();
        for (float[] r : RAILS) out.add(new float[] {r[0], 0, 1, r[1], SKID_TOP, LENGTH - 1});
        // Cross members span from the outer edge of one rail to the other (x 3 to 45) and stay 1
        // px below the rail tops.
        for (float[] c : CROSS) out.add(new float[] {RAILS[0][0], 0, c[0], RAILS[1][1], SKID_TOP - 1, c[1]});
        out.add(PLINTH);
        out.add(GEARBOX);
        // Hull over the gearbox's rounded top.
        out.add(new float[] {15, 24, 56.4f, 33, 31.2f, 67.6f});
        out.add(MOTOR);
        out.add(GUARD);
        out.add(SADDLE);
        // Operating platform and the ladder.
        out.add(new float[] {PLATFORM[0], PLATFORM[1] - 1.5f, PLATFORM[2], PLATFORM[3], PLATFORM[1], PLATFORM[4]});
        // The ladder runs from the skid top (4) to 58, 8 px above the deck, and overhangs its u
        // extent by 0.5 on each side.
        out.add(new float[] {LADDER_X - 0.75f, 4, LADDER_U0 - 0.5f, LADDER_X + 0.75f, PLATFORM[1] + 8, LADDER_U1 + 0.5f});
        for (float[] l : LEGS) {
            // Each slanted post as a stack of short boxes.
            int sections = 10;
            for (int i = 0; i < sections; i++) {
                // Each box is centred on its slice of the post. Slices are 4.5 px tall, (54 - 9) /
                // 10, and 3.6 px square.
                float t = (i + 0.5f) / sections;
                float x = l[0] + (l[2] - l[0]) * t, u = l[1] + (l[3] - l[1]) * t;
                float y1 = BASE_TOP + (LEG_TOP - BASE_TOP) * i / sections;
                float y2 = BASE_TOP + (LEG_TOP - BASE_TOP) * (i + 1) / sections;
                out.add(new float[] {x - LEG_RADIUS, y1, u - LEG_RADIUS, x + LEG_RADIUS, y2, u + LEG_RADIUS});
            }
        }
        return out;
    }

    /** Back face distance of the head at beam angle phi. */
    public static float headBack(double phi) {
        // The back face is flat, so its distance along a ray grows as 1 / cos: 20 at phi 0, about
        // 24.7 at -36 degrees.
        return BEAM_FRONT / (float) Math.cos(phi);
    }

    /** Inner face distance of the head at beam angle phi, rounded near the lower end. */
    public static float headInner(double phi) {
        float back = headBack(phi);
        // s is 0 at the head's lower end (phi = -HEAD_BELOW) and 1 at 14 degrees above it; from
        // there on the plain back face applies.
        double s = (phi + HEAD_BELOW) / HEAD_ROUND;
        if (s >= 1) return back;
        // Quarter-circle round-over from the back face down to HEAD_TIP.
        float depth = HEAD_RADIUS - back;
        // At s = 0 the face sits HEAD_TIP inside the rim (distance 30); at s = 1 it meets the back
        // face, so the profile has no step. The clamp keeps the root real for phi below
        // -HEAD_BELOW.
        double nu = Math.sqrt(Math.max(0, 1 - (1 - s) * (1 - s)));
        return HEAD_RADIUS - (float) (HEAD_TIP + (depth - HEAD_TIP) * nu);
    }
}
