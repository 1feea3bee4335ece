package net.torrorel.arcforge.multiblock;

import java.util.ArrayList;
import java.util.List;

/** Procedural Fluid Catalytic Cracking Unit geometry. */
public final class CrackingUnitLayout {

    public static final float WIDTH = 48f;
    public static final float HEIGHT = 80f;
    public static final float LENGTH = 48f;
    public static final float DECK_TOP = 4f;

    // Regenerator.
    public static final float REGEN_X = 24f, REGEN_U = 31f, REGEN_R = 14f;
    public static final float REGEN_BOTTOM = 6f, REGEN_TOP = 36f, REGEN_HEAD = 7f;

    // Flue stack on top of the regenerator.
    public static final float FLUE_R = 2.2f, FLUE_TOP = 78f;

    // Reactor: skirt, stripper and disengager.
    public static final float REACTOR_X = 35f, REACTOR_U = 9f;
    public static final float SKIRT_R = 4f, SKIRT_TOP = 16f;
    public static final float STRIPPER_R = 5f, STRIPPER_TOP = 34f;
    public static final float DISENGAGER_R = 7f, DISENGAGER_BOTTOM = 38f, DISENGAGER_TOP = 62f;
    public static final float REACTOR_HEAD = 5f;

    // Riser and the wye at its foot.
    public static final float RISER_X = 22f, RISER_U = 6f, RISER_R = 2f;
    public static final float RISER_TOP = 54f;
    public static final float[] WYE = { 18.5f, 4f, 2.5f, 25.5f, 12f, 9.5f };

    // Overhead vapour line.
    public static final float VAPOUR_R = 1.6f, VAPOUR_Y = 72f, VAPOUR_X = 45f;

    // Catalyst hopper box and the depth of the cone below it.
    public static final float[] HOPPER = { 3f, 30f, 2f, 14f, 42f, 13f };
    public static final float HOPPER_CONE = 6f;

    private CrackingUnitLayout() {}

    /** Point on the wall of a vessel (centre cx, cu, radius r) facing toward (x, u). */
    public static float[] wallToward(float cx, float cu, float r, float x, float u) {
        float dx = x - cx;
        float du = u - cu;
        float d = (float) Math.sqrt(dx * dx + du * du);
        return new float[] { cx + dx / d * r, cu + du / d * r };
    }

    /** Pipes {x0, y0, u0, x1, y1, u1}. */
    public static float[][] pipes() {
        // Radii are shrunk by 0.5 so pipe ends sit just inside the vessel shells.
        float[] regenNearRiser = wallToward(REGEN_X, REGEN_U, REGEN_R - 0.5f, RISER_X, RISER_U);
        float[] stripperNearRegen = wallToward(REACTOR_X, REACTOR_U, STRIPPER_R - 0.5f, REGEN_X, REGEN_U);
        float[] regenNearReactor = wallToward(REGEN_X, REGEN_U, REGEN_R - 0.5f, REACTOR_X, REACTOR_U);
        // Hopper footprint centre: ((3 + 14) / 2, (2 + 13) / 2) = (8.5, 7.5).
        float hx = (HOPPER[0] + HOPPER[3]) / 2f, hu = (HOPPER[2] + HOPPER[5]) / 2f;
        float[] regenNearHopper = wallToward(REGEN_X, REGEN_U, REGEN_R - 0.5f, hx, hu);
        // The hopper pipe starts at 30 - 6 + 0.5 = 24.5, just above the cone bottom.
        return new float[][] {
                // Regenerator wall to the riser foot.
                { regenNearRiser[0], 14f, regenNearRiser[1], RISER_X, 9f, 8f },
                // Stripper wall to the regenerator wall.
                { stripperNearRegen[0], 22f, stripperNearRegen[1], regenNearReactor[0], 16f, regenNearReactor[1] },
                // Hopper cone bottom to the regenerator wall.
                { hx, HOPPER[1] - HOPPER_CONE + 0.5f, hu, regenNearHopper[0], 24f, regenNearHopper[1] } };
    }

    /** The hopper's four legs: corner (x, u). */
    public static float[][] hopperLegs() {
        // Each leg sits 1 pixel in from a hopper corner: (4, 3), (13, 3), (4, 12) and (13, 12).
        return new float[][] {
                { HOPPER[0] + 1f, HOPPER[2] + 1f }, { HOPPER[3] - 1f, HOPPER[2] + 1f },
                { HOPPER[0] + 1f, HOPPER[5] - 1f }, { HOPPER[3] - 1f, HOPPER[5] - 1f } };
    }

    /** Sight port on the regenerator wall: x, y, u. */
    public static float[] sightPort() {
        return new float[] { REGEN_X, 27f, 17f };
    }

    /**
     * Boxes are {x0, y0, u0, x1, y1, u1} in pixels. The first one is the full deck.
     */
    public static List<float[]> solids() {
        List<float[]> boxes = new ArrayList<>();
        boxes.add(new float[] { 0, 0, 0, WIDTH, DECK_TOP, LENGTH });

        cylinder(boxes, REGEN_X, REGEN_U, REGEN_R, DECK_TOP, 40.2f);
        cylinder(boxes, REGEN_X, REGEN_U, FLUE_R, REGEN_TOP, FLUE_TOP);
        cylinder(boxes, REACTOR_X, REACTOR_U, SKIRT_R, DECK_TOP, SKIRT_TOP);
        cylinder(boxes, REACTOR_X, REACTOR_U, STRIPPER_R, SKIRT_TOP, DISENGAGER_BOTTOM);
        cylinder(boxes, REACTOR_X, REACTOR_U, DISENGAGER_R, DISENGAGER_BOTTOM, 65f);
        cylinder(boxes, RISER_X, RISER_U, RISER_R, DECK_TOP, RISER_TOP + RISER_R);
        boxes.add(WYE);

        // Catalyst hopper, the cone beneath it, and its legs.
        boxes.add(HOPPER);
        // The cone is a box inset 2.5 on each side, running from y 24 up to the hopper floor at
        // 30.
        boxes.add(new float[] { HOPPER[0] + 2.5f, HOPPER[1] - HOPPER_CONE,
                HOPPER[2] + 2.5f, HOPPER[3] - 2.5f, HOPPER[1], HOPPER[5] - 2.5f });
        for (float[] leg : hopperLegs()) {
            // Legs are 1.5 pixels square and run from the deck top at 4 up to the hopper floor.
            boxes.add(new float[] { leg[0] - 0.75f, DECK_TOP, leg[1] - 0.75f,
                    leg[0] + 0.75f, HOPPER[1], leg[1] + 0.75f });
        }

        // Vapour line: the vertical run, then the overhead run back to the reactor.
        boxes.add(new float[] { 43.4f, DECK_TOP, 7.4f, 46.6f, 73.6f, 10.6f });
        // The overhead run spans y 72 - 1.6 = 70.4 to 73.6 and reaches back in X to REACTOR_X.
        boxes.add(new float[] { REACTOR_X, 70.4f, 7.4f, 46.6f, 73.6f, 10.6f });
        return boxes;
    }

    /**
     * Approximates a round vessel with three overlapping boxes: one wide in X, one wide in U and
     * one square. For r = 14: a = 12.88, b = 6.3, c = 10.08.
     */
    private static void cylinder(List<float[]> boxes, float x, float u, float r, float y0, float y1) {
        float a = r * 0.92f, b = r * 0.45f, c = r * 0.72f;
        boxes.add(new float[] { x - a, y0, u - b, x + a, y1, u + b });
        boxes.add(new float[] { x - b, y0, u - a, x + b, y1, u + a });
        boxes.add(new float[] { x - c, y0, u - c, x + c, y1, u + c });
    }
}
