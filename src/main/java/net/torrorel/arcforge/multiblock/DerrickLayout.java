/*
 * Holds the oil derrick's fixed geometry in pixels, with X and U horizontal and Y up. leg() gives
 * the tapering corner legs; ladder() hangs the ladder off leg 0, and ladderBlocks(), solids() and
 * climbBoxes() all follow that path. Boxes are {x0, y0, u0, x1, y1, u1} arrays.
 */
package net.torrorel.arcforge.multiblock;

import java.util.ArrayList;
import java.util.List;

/** Oil derrick geometry in pixels (16 per block). */
public final class DerrickLayout {

    public static final float WIDTH = 48f;
    public static final float HEIGHT = 144f;
    public static final float C = WIDTH / 2f;
    public static final float DECK_TOP = 9f;
    public static final float DECK_PLATE = 2f;
    public static final float HOLE = 5f;
    public static final float DECK_U0 = 4f;
    public static final float STAIR_X0 = 29f;
    public static final float STAIR_X1 = 41f;
    public static final float LEG_FOOT = 2.5f;
    public static final float LEG_W = 3f;
    /**
     * 9 + 121 = 130.
     */
    public static final float CROWN_Y = DECK_TOP + 121f;
    public static final float CROWN_HALF = 8.5f;
    public static final float CROWN_DECK = 2f;
    public static final float GIRT_Y0 = 25f;
    public static final float GIRT_STEP = 16f;
    public static final float GIRT_W = 2f;
    public static final float BRACE_R = 0.5f;
    public static final float RAIL_H = 6f;

    public static final float TABLE_R = 6.5f;
    public static final float TABLE_TOP = DECK_TOP + 3f;
    /**
     * Read as {x0, x1, u0, u1}: X runs from 11 to 35 and U from 33 to 45.
     */
    public static final float[] DRAWWORKS = { 11f, 35f, 33f, 45f };
    public static final float DRUM_Y = TABLE_TOP + 5.5f;
    public static final float DRUM_U = 39f;
    public static final float DRUM_R = 4f;
    public static final float DRUM_FLANGE_R = 6f;
    public static final float DRUM_X0 = C - 10f;
    public static final float DRUM_X1 = C + 8f;
    public static final float[] ENGINE_HOUSE = { 36.5f, DECK_TOP, 29f, 43f, 22f, 43f };

    public static final float SHEAVE_Y = 135f;
    public static final float SHEAVE_R = 2.5f;
    public static final float GIN_TOP = 143f;

    public static final float LADDER_OUT = LEG_FOOT;
    public static final float LADDER_SHIFT = 3f;
    public static final float LADDER_W = 11f;
    public static final float RUNG_STEP = 4f;
    public static final float TRAVEL_TOP = 112f;
    public static final float TRAVEL_BOTTOM = 30f;
    public static final float LINES_TOP = CROWN_Y;
    public static final float CLIMB_REACH = 6f;

    private DerrickLayout() {}

    /** Centre of a corner leg at height y; corners 1 and 3 sit at far X, 2 and 3 at far U. */
    public static float[] leg(int index, float y) {
        // Legs taper linearly from the deck to the crown.
        float s = Math.max(0f, Math.min(1f, (y - DECK_TOP) / (CROWN_Y - DECK_TOP)));
        // Clamping s to 0-1 holds the taper for heights below the deck or above the crown. At the
        // deck (s = 0) the inset is 2.5, so near is 2.5 and far is 45.5. At the crown (s = 1) it
        // is 16, giving 16 and 32. At y = 69.5 (s = 0.5) it is 9.25.
        float foot = LEG_FOOT, crown = 16f;
        float inset = foot + (crown - foot) * s;
        float near = inset, far = WIDTH - inset;
        // Index 0 is near/near, 1 is far X, 2 is far U and 3 is far/far.
        boolean farX = index == 1 || index == 3;
        boolean farU = index >= 2;
        return new float[] { farX ? far : near, y, farU ? far : near };
    }

    /** Girt elevations, every GIRT_STEP from GIRT_Y0 up to below the crown. */
    public static float[] girts() {
        List<Float> ys = new ArrayList<>();
        // The steps are whole numbers, so the float sum stays exact: 25, 41, … 121, which is seven
        // girts; 137 passes the crown.
        for (float y = GIRT_Y0; y < CROWN_Y; y += GIRT_STEP) ys.add(y);
        float[] out = new float[ys.size()];
        for (int i = 0; i < out.length; i++) out[i] = ys.get(i);
        return out;
    }

    /** Ladder tread centre at elevation y. */
    public static float[] ladder(float y) {
        float[] leg = leg(0, y);
        // Sits 3 px toward +X and 2.5 px toward lower U from leg 0, so the tread is at (5.5, 0) at
        // the deck and (19, 13.5) at the crown.
        return new float[] { leg[0] + LADDER_SHIFT, y, leg[2] - LADDER_OUT };
    }

    /** Fast line from the top of the drum up to the sheave. */
    public static float[][] fastLine() {
        // {x, y, u} from (28, 21.5, 39) to (28, 132.5, 26).
        return new float[][] { { C + 4f, DRUM_Y + DRUM_R, DRUM_U },
                { C + 4f, SHEAVE_Y - SHEAVE_R, 26f } };
    }

    /** Block columns the ladder occupies: tread centre and edges sampled every pixel
     *  up the climb range, deduplicated in emission order. */
    public static List<int[]> ladderBlocks() {
        List<int[]> blocks = new ArrayList<>();
        for (float y = DECK_TOP; y <= 132f; y += 1f) {
            // Heights above the crown reuse the crown position, so the treads above it stay in one
            // column.
            float[] at = ladder(Math.min(y, CROWN_Y));
            for (float dx : new float[] { -LADDER_W / 2f, 0f, LADDER_W / 2f }) {
                int[] block = new int[] { (int) Math.floor((at[0] + dx) / 16f), (int) Math.floor(y / 16f),
                        (int) Math.floor(Math.max(0f, at[2]) / 16f) };
                // A linear scan over earlier blocks, so the result keeps first-seen order with no
                // repeats.
                if (blocks.stream().noneMatch(b -> b[0] == block[0] && b[1] == block[1] && b[2] == block[2]))
                    blocks.add(block);
            }
        }
        return blocks;
    }

    public static List<float[]> solids() {
        List<float[]> boxes = new ArrayList<>();
        boxes.add(new float[] { 0, 0, DECK_U0, WIDTH, DECK_TOP, WIDTH });
        // These two boxes leave a gap from X 29 to 41 in front of the deck (U below 4) for the
        // stairs; the next two fill it with a step 3 high and a step 6 high.
        boxes.add(new float[] { 0, 0, 0, STAIR_X0, DECK_TOP, DECK_U0 });
        boxes.add(new float[] { STAIR_X1, 0, 0, WIDTH, DECK_TOP, DECK_U0 });
        boxes.add(new float[] { STAIR_X0, 0, 0, STAIR_X1, 3f, DECK_U0 });
        boxes.add(new float[] { STAIR_X0, 0, GIRT_W, STAIR_X1, 6f, DECK_U0 });

        // Each leg is built from 4 px sections, each centred on the leg's position at mid-height
        // so it follows the taper. The last section, from 129, is cut at the crown, 130.
        for (int corner = 0; corner < 4; corner++)
            for (float y = DECK_TOP; y < CROWN_Y; y += RUNG_STEP) {
                float[] mid = leg(corner, y + RUNG_STEP / 2f);
                float h = LEG_W / 2f;
                boxes.add(new float[] { mid[0] - h, y, mid[2] - h, mid[0] + h,
                        Math.min(CROWN_Y, y + RUNG_STEP), mid[2] + h });
            }

        // A 17 px square plate centred on the derrick, from 130 to 132.
        boxes.add(new float[] { C - CROWN_HALF, CROWN_Y, C - CROWN_HALF,
                C + CROWN_HALF, CROWN_Y + CROWN_DECK, C + CROWN_HALF });

        // Drawworks.
        boxes.add(new float[] { DRAWWORKS[0], DECK_TOP, DRAWWORKS[2], DRAWWORKS[1], DRUM_Y + DRUM_FLANGE_R,
                DRAWWORKS[3] });
        boxes.add(ENGINE_HOUSE);

        // Ladder treads.
        for (float y = DECK_TOP; y < CROWN_Y; y += RUNG_STEP) {
            float[] mid = ladder(y + RUNG_STEP / 2f);
            float w = LADDER_W / 2f;
            // Each tread is 11 wide, 4 tall and 1 deep, with its front edge clamped at U = 0.
            boxes.add(new float[] { mid[0] - w, y, Math.max(0f, mid[2] - 0.5f),
                    mid[0] + w, y + RUNG_STEP, mid[2] + 0.5f });
        }
        return boxes;
    }

    /** Climbable volumes along the ladder, one per two rungs. */
    public static List<float[]> climbBoxes() {
        List<float[]> boxes = new ArrayList<>();
        // Starts at y = 0 and goes in 8 px steps while y is below 132, so there are 17 boxes. Each
        // reaches 6 px outward (toward lower U) to catch a player standing in front of the ladder.
        for (float y = 0; y < CROWN_Y + CROWN_DECK; y += RUNG_STEP * 2f) {
            float[] mid = ladder(Math.min(CROWN_Y, y + RUNG_STEP));
            boxes.add(new float[] { mid[0] - LADDER_W / 2f, y, mid[2] - CLIMB_REACH,
                    mid[0] + LADDER_W / 2f, y + RUNG_STEP * 2f, mid[2] + 0.5f });
        }
        return boxes;
    }
}
