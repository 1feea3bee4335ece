package net.torrorel.arcforge.multiblock;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure geometry for the steam cracker, in model pixels: the furnace, its
 * headers and hood, the stack, the drum and the transfer line, plus the
 * collision solids.
 */
public final class SteamCrackerLayout {
    private SteamCrackerLayout() {}

    public static final float WIDTH = 48, HEIGHT = 48, LENGTH = 48;
    /** Plinth top. */
    public static final float DECK_TOP = 3;

    /** Furnace {xMin,yMin,uMin,xMax,yMax,uMax}. */
    public static final float[] FURNACE = {3, 3, 4, 31, 34, 44};
    public static final float[] SIDE_STAYS = {12, 24, 36};
    public static final float[] FRONT_STAYS = {10, 24};
    public static final float TIE_Y = 19;
    /** Peephole positions on the front and side walls. */
    public static final float[][] FRONT_PEEPS = {{17, 11}, {17, 26}};
    public static final float[][] SIDE_PEEPS = {{18, 11}, {30, 11}, {18, 26}, {30, 26}};
    public static final float PEEP_W = 5, PEEP_H = 4;
    /** Header pipes and the tubes off them. */
    public static final float[] HEADER_X = {11, 23};
    public static final float HEADER_Y = 39, HEADER_R = 1.6f;
    public static final float HEADER_U0 = 7, HEADER_U1 = 28;
    public static final float TUBE_STEP = 4, TUBE_R = 0.6f;
    /** Hood {xMin,yMin,uMin,xMax,yMax,uMax}. */
    public static final float[] HOOD = {9, 34, 30, 25, 39, 42};
    /** Stack on the hood: centre, radius and top. */
    public static final float STACK_X = 17, STACK_U = 36, STACK_R = 3, STACK_TOP = 48;
    /** Steam drum: centre, radius, bottom, top and head height. */
    public static final float DRUM_X = 39.5f, DRUM_U = 22;
    public static final float DRUM_R = 6, DRUM_BOTTOM = 8, DRUM_TOP = 30, DRUM_HEAD = 4;

    /** Transfer line waypoints {x, y, u} from the second header to the drum. */
    public static float[][] transferLine() {
        // The line runs at header height from the second header along x to the drum, then along u
        // to the drum centre, then drops to 33, 1 px under the drum top plus head (34).
        float u = 6;
        return new float[][] {
                {HEADER_X[1], HEADER_Y, u},
                {DRUM_X, HEADER_Y, u},
                {DRUM_X, HEADER_Y, DRUM_U},
                {DRUM_X, 33, DRUM_U},
        };
    }

    /** Axis-aligned collision solids. */
    public static List<float[]> solids() {
        List<float[]> b = new ArrayList<>();
        // The plinth covers the whole 48 by 48 footprint up to DECK_TOP.
        b.add(new float[] {0, 0, 0, WIDTH, DECK_TOP, LENGTH});
        b.add(FURNACE);
        b.add(HOOD);
        // Each header box runs from the furnace roof (34) to HEADER_Y + HEADER_R (40.6), over u 5
        // to 28.
        for (float x : HEADER_X) b.add(new float[] {x - HEADER_R, FURNACE[4], 5, x + HEADER_R, 40.6f, HEADER_U1});
        // The stack box is STACK_X, STACK_U ± STACK_R, from the hood top (39) to STACK_TOP.
        b.add(new float[] {14, HOOD[4], 33, 20, STACK_TOP, 39});
        // The drum box is DRUM_X, DRUM_U ± DRUM_R, rising from the plinth top rather than
        // DRUM_BOTTOM up to DRUM_TOP + DRUM_HEAD.
        b.add(new float[] {33.5f, DECK_TOP, 16, 45.5f, 34, 28});
        return b;
    }
}
