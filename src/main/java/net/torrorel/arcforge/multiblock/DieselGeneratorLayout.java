package net.torrorel.arcforge.multiblock;

import java.util.ArrayList;
import java.util.List;

/**
 * The diesel generator's multiblock geometry in primary (+Z toward facing) pixel coordinates,
 * one layout per {@link DieselEngine}.
 */
public final class DieselGeneratorLayout {

    // Machine envelope: 3 × 3 × length blocks.
    public static final float WIDTH = 48f, HEIGHT = 48f;
    public static final float CX = WIDTH / 2f;
    public static final float TANK_TOP = 7f;
    public static final float RAIL_TOP = 11f;
    /** Two rails along the frame, in X. */
    public static final float[][] RAILS = {{5f, 10f}, {38f, 43f}};
    public static final float SHAFT_Y = 22f;

    /** The radiator core and its fan shroud. */
    public static final float[] RADIATOR = {5f, 11f, 2f, 43f, 41f, 9f};
    public static final float FAN_U = 11f;
    public static final float FAN_R = 12f;
    public static final float SHROUD_U0 = 9f, SHROUD_U1 = 14f;

    // --- The V section, across the rails --------------------------------------------------

    public static final float CASE_X0 = 13f, CASE_X1 = 35f, CASE_Y0 = 13f, CASE_Y1 = 25f;
    public static final float PAN_X0 = 16f, PAN_X1 = 32f, PAN_Y0 = 8f;
    public static final float BANK_ANGLE = 30f;
    public static final float BANK_DEPTH = 9f;
    public static final float BANK_HEIGHT = 10f;
    public static final float BANK_FOOT = 5.5f;
    public static final float COVER_HEIGHT = 2.5f;
    public static final float COVER_INSET = 1.25f;
    public static final float[] INTAKE = {20.5f, 25f, 27.5f, 31f};

    /** Exhaust, turbo and silencer dimensions. */
    public static final float EXHAUST_R = 1.6f;
    public static final float TURBO_R = 3.5f;
    public static final float TURBO_LENGTH = 6f;
    public static final float TURBO_Y = 38f;
    public static final float SILENCER_Y = 43.5f;
    public static final float SILENCER_R = 3.5f;
    public static final float OUTLET_R = 1.8f;
    public static final float OUTLET_TOP = 51f;

    public static final float BELL_R = 13f;
    public static final float BELL_LENGTH = 6f;
    public static final float COUPLING_R = 4.5f;
    public static final float COUPLING_LENGTH = 3f;

    // --- The alternator, across the rails --------------------------------------------------

    public static final float ALT_X0 = 10f, ALT_X1 = 38f;
    public static final float ALT_Y1 = 37f;
    public static final float PANEL_X0 = 41f, PANEL_X1 = 46.5f, PANEL_Y0 = 20f, PANEL_Y1 = 33f;

    /** The engine type. */
    public final DieselEngine engine;
    /** Total length in pixels. */
    public final float length;
    /** Cylinder span along +Z, and its centre pitch. */
    public final float engineU0, engineU1, pitch;
    /** The bell housing's span along +Z, then the coupling, then the alternator. */
    public final float bellU0, bellU1, couplingU0, couplingU1, altU0, altU1, altBellU;

    private DieselGeneratorLayout(DieselEngine engine) {
        this.engine = engine;
        this.length = engine.length * 16f;
        // This switch has no default, so every DieselEngine constant needs a case here and an
        // entry in LAYOUTS.
        float altLength = switch (engine) {
            case V8 -> 22f;
            case V12 -> 32f;
            case V16 -> 40f;
        };
        // Laid out back from the far end: alternator, coupling, bell housing; the engine
        // fills the rest.
        this.engineU0 = 15f;
        // Two 3-pixel gaps: one is the end bell after the alternator, the other is left at the far
        // end, so altBellU always comes out as length - 3.
        this.bellU1 = length - COUPLING_LENGTH - altLength - 3f - 3f;
        this.bellU0 = bellU1 - BELL_LENGTH;
        this.engineU1 = bellU0;
        // 2 px of margin at each end of the cylinder span. For example, a 100 px span with 4 per
        // bank gives a pitch of (100 - 4) / 4 = 24.
        this.pitch = (engineU1 - engineU0 - 4f) / engine.perBank();
        this.couplingU0 = bellU1;
        this.couplingU1 = bellU1 + COUPLING_LENGTH;
        this.altU0 = couplingU1;
        this.altU1 = altU0 + altLength;
        this.altBellU = altU1 + 3f;
    }

    private static final DieselGeneratorLayout[] LAYOUTS = {
            new DieselGeneratorLayout(DieselEngine.V8),
            new DieselGeneratorLayout(DieselEngine.V12),
            new DieselGeneratorLayout(DieselEngine.V16),
    };

    public static DieselGeneratorLayout of(DieselEngine engine) {
        // LAYOUTS must list the engines in DieselEngine's declaration order, since it is indexed
        // by ordinal.
        return LAYOUTS[engine.ordinal()];
    }

    // --- The sections ----------------------------------------------------------------------

    /** Each cylinder's span along +Z. */
    public float[][] cylinders() {
        int n = engine.perBank();
        float[][] spans = new float[n][];
        for (int i = 0; i < n; i++) {
            float u0 = engineU0 + 2f + pitch * i;
            // Trims 0.5 px from each side, leaving a 1 px gap between neighbouring cylinders.
            spans[i] = new float[]{u0 + 0.5f, u0 + pitch - 0.5f};
        }
        return spans;
    }

    /** A bank's spigot, as (x, y, dx, dy). */
    public static float[] bank(int side) {
        // side is -1 or +1. The spigot leans BANK_ANGLE from vertical toward that side: the foot
        // sits at x 18.5 or 29.5, with direction (±0.5, ≈0.866).
        double a = Math.toRadians(BANK_ANGLE);
        return new float[]{
                CX + side * BANK_FOOT, CASE_Y1,
                (float) Math.sin(a) * side, (float) Math.cos(a),
        };
    }

    /** The turbos, as (x, z) per unit. */
    public float[][] turbos() {
        List<float[]> at = new ArrayList<>();
        float u = engineU1 - TURBO_LENGTH;
        for (int pair = 0; pair < engine.turbos / 2; pair++) {
            // Turbos are placed in pairs, one on each case wall, and each further pair sits 18 px
            // closer to engineU0. An odd remainder of engine.turbos is not placed.
            at.add(new float[]{CASE_X0, u - pair * (TURBO_LENGTH + 12f)});
            at.add(new float[]{CASE_X1, u - pair * (TURBO_LENGTH + 12f)});
        }
        return at.toArray(float[][]::new);
    }

    /** The silencer's span along +Z. */
    public float[] silencer() {
        float back = engineU0 + 5f;
        for (float[] t : turbos()) {
            // Reaches 4.5 px past the furthest turbo. With no turbos, back stays at the start and
            // the span has zero length.
            back = Math.max(back, t[1] + 1.5f + 3f);
        }
        return new float[]{engineU0 + 5f, back};
    }

    /** The outlet's z. */
    public float outletU() {
        return silencer()[0] + 3f;
    }

    /** The intercooled engine's aftercooler, as (x₀, y₀, z₀, x₁, y₁, z₁). */
    public float[] aftercooler() {
        float u1 = engineU1 - 10f;
        // Spans x 17–31 and y 31–36, and ends 10 px before the engine span ends.
        return new float[]{33f - 16f, 33f - 2f, u1 - 8f, 33f - 2f, 36f, u1};
    }

    /** Everything solid, as (x₀, y₀, z₀, x₁, y₁, z₁) in primary pixels. */
    public List<float[]> solids() {
        List<float[]> boxes = new ArrayList<>();
        // Tank slab, inset 2 px at each side and 1 px at each end. The rails run the full length.
        boxes.add(new float[]{2f, 0f, 1f, WIDTH - 2f, TANK_TOP, length - 1f});
        for (float[] rail : RAILS) {
            boxes.add(new float[]{rail[0], TANK_TOP, 0f, rail[1], RAIL_TOP, length});
        }
        // RADIATOR is already in box form: x 5–43, y 11–41, z 2–9.
        boxes.add(RADIATOR);
        // Fan shroud, spanning SHROUD_U0 to SHROUD_U1 in z.
        boxes.add(new float[]{11f, 9f, SHROUD_U0, 37f, 35f, SHROUD_U1});
        boxes.add(new float[]{CASE_X0, CASE_Y0, engineU0, CASE_X1, CASE_Y1, engineU1});
        // Oil pan below the case, inset 2 px at each end of the engine span.
        boxes.add(new float[]{PAN_X0, PAN_Y0, engineU0 + 2f, PAN_X1, CASE_Y0, engineU1 - 2f});
        for (int side = -1; side <= 1; side += 2) {
            float[] b = bank(side);
            // The bank's outer end lies BANK_HEIGHT along the spigot direction; for side +1 that
            // is about (34.5, 33.7).
            float outX = b[0] + b[2] * BANK_HEIGHT, outY = b[1] + b[3] * BANK_HEIGHT;
            float half = BANK_DEPTH / 2f;
            // The min/max pairs keep the x bounds ordered whichever way side tilts the bank.
            float x0 = Math.min(b[0] - half * b[3], outX - half * b[3]);
            float x1 = Math.max(b[0] + half * b[3], outX + half * b[3]);
            boxes.add(new float[]{Math.min(x0, x1), b[1], engineU0 + 1f, Math.max(x0, x1),
                    outY + half * Math.abs(b[2]), engineU1 - 1f});
        }
        // The bell housing.
        boxes.add(new float[]{11f, 9f, bellU0, 37f, 35f, bellU1});
        boxes.add(new float[]{ALT_X0, 11f, altU0, ALT_X1, ALT_Y1, altU1});
        // End bell from altU1 to altBellU, 3 px long.
        boxes.add(new float[]{CASE_X0, CASE_Y0, altU1, CASE_X1, 34f, altBellU});
        // Panel box, 10 px long, starting 3 px into the alternator.
        boxes.add(new float[]{PANEL_X0, PANEL_Y0, altU0 + 3f, PANEL_X1, PANEL_Y1, altU0 + 13f});
        float[] s = silencer();
        // Spans the silencer's z range.
        boxes.add(new float[]{INTAKE[0], 40f, s[0], INTAKE[2], 47f, s[1]});
        return boxes;
    }
}
