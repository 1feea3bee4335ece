package net.torrorel.arcforge.multiblock;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure geometry for the refinery column of a given footprint width and height
 * in blocks, in model pixels: shell sections, platforms, fittings, the cooler
 * bundle with its fans, the stack, and the collision solids.
 */
public final class RefineryLayout {
    public static final float REBOILER_TOP = 13;
    public static final float BASE_DECK = 15;
    public static final float SECTION = 32;
    public static final float RAIL = 11;
    public static final float DECK = 1.5f;
    /**
     * -3π/4 is -135 degrees, toward the low-x, low-u corner that the decks leave open.
     */
    public static final double LADDER_ANGLE = -2.356194490192345;
    public static final float LADDER_HALF = 5.5f;
    /**
     * 3π/4 is 135 degrees, toward the low-x, high-u corner.
     */
    public static final double STACK_ANGLE = 2.356194490192345;

    public final int width, height;
    public final float size;
    /** Column centre {x, u} and radius. */
    public final float cx, cu, radius;
    /** Size of the ladder corner left out of the base and decks. */
    public final float notch;
    public final int sides;

    public final float shellBottom = 15, shellTop;
    /** Head height above the shell, and the top deck's slab band. */
    public final float headHeight, deckBottom, deckTop;

    /** Shell sections {y0, y1}. */
    public final List<float[]> sections = new ArrayList<>();
    /** Seam heights between sections. */
    public final List<Float> seams = new ArrayList<>();
    /** Platform deck tops, on every other seam. */
    public final List<Float> platforms = new ArrayList<>();

    /** Cooler bundle and its headers {xMin,yMin,uMin,xMax,yMax,uMax}. */
    public final float[] bundle, leftHeader, rightHeader;
    /** Fans {x, u, radius} on top of the bundle. */
    public final List<float[]> fans = new ArrayList<>();
    /** Stack {x, u, half, top}. */
    public final float[] stack;

    public RefineryLayout(int x, int h) {
        width = x;
        height = h;
        size = x * 16f;
        cx = cu = size / 2;
        // Width 2 gets the smaller shell; every other width gets the larger values.
        radius = width == 2 ? 11.5f : 17.5f;
        notch = width == 2 ? 11.5f : 15;
        sides = width == 2 ? 16 : 24;
        // Example with h = 5 and width 3: deckBottom 64.5, deckTop 66, headHeight 8.75, shellTop
        // 54.75.
        deckBottom = (h - 1) * 16 + 0.5f;
        deckTop = deckBottom + DECK;
        headHeight = radius * 0.5f;
        shellTop = deckBottom - 1 - headHeight;

        // Full sections while a whole one plus some room still fits under the
        // head; the last one takes what remains.
        float y;
        // The start value 15 equals shellBottom. With h = 8 and width 3, shellTop is 102.75,
        // giving sections 15-47, 47-79 and 79-102.75. When this loop runs at least once, the last
        // section is always at least 20 px tall.
        for (y = shellBottom; y + SECTION + 20 <= shellTop; y += SECTION) {
            seams.add(y + SECTION);
            sections.add(new float[] {y, y + SECTION});
        }
        sections.add(new float[] {y, shellTop});
        // Platforms go on every other seam starting with the first, and only where the deck stays
        // at least 20 px under the top deck.
        for (int i = 0; i < seams.size(); i += 2)
            if (seams.get(i) <= deckBottom - 20) platforms.add(seams.get(i));

        float bTop = deckTop + 5;
        bundle = new float[] {4, bTop, cu - 1, size - 4, bTop + 4, size - 2.5f};
        leftHeader = new float[] {1.5f, bTop - 1, cu - 1, 4, bTop + 5, size - 2.5f};
        rightHeader = new float[] {size - 4, bTop - 1, cu - 1, size - 1.5f, bTop + 5, size - 2.5f};

        // This is half the bundle's u depth less 0.5, capped at 6.5; for sizes 32 and 48 the cap
        // wins.
        float fanHalf = Math.min(6.5f, (bundle[5] - bundle[2]) / 2 - 0.5f);
        float fanCu = (bundle[2] + bundle[5]) / 2;
        int nFans = width == 2 ? 1 : 2;
        // Fans split the width evenly: one at x 16 for size 32, two at 16 and 32 for size 48.
        for (int i = 0; i < nFans; i++) fans.add(new float[] {size * (i + 1) / (nFans + 1), fanCu, fanHalf});

        float stackHalf = 2;
        // The stack sits halfway between the shell wall and the footprint corner, plus 0.5. For
        // size 48 and radius 17.5 that is about 25.5, near x 6, u 42. Its top is capped at 57.
        float stackDistance = (float) (Math.hypot(cx - 1, cu - 1) + radius) / 2 + 0.5f;
        stack = new float[] {cx + (float) Math.cos(STACK_ANGLE) * stackDistance,
                cu + (float) Math.sin(STACK_ANGLE) * stackDistance, stackHalf, Math.min(h * 16 - 18, 57)};
    }

    // ---- section anatomy ---------------------------------------------------

    public float middle(float[] section) {
        return (section[0] + section[1]) / 2;
    }

    /**
     * Band centre for a section's fittings: mid-section where it is clear of
     * every platform, else the nearest clear slot.
     */
    public float fittingsY(float[] section) {
        float mid = middle(section);
        if (isClear(mid)) return mid;
        float best = mid;
        // The scan steps 0.5 px, stays 8 px off each section end and keeps the clear y closest to
        // mid. If no slot is clear, mid is returned even though it overlaps a platform.
        for (float y = section[0] + 8; y <= section[1] - 8; y += 0.5f)
            if (isClear(y) && (best == mid || Math.abs(y - mid) < Math.abs(best - mid))) best = y;
        return best;
    }

    /** Whether a fittings band centred at y keeps clear of every platform deck and rail. */
    private boolean isClear(float y) {
        for (float p : platforms)
            if (y + 7 > p - DECK - 0.5f && y - 7 < p + RAIL + 0.5f) return false;
        return true;
    }

    /** Sight glass {x0,y0,z0,x1,y1,z1} on the shell at a section's fittings band. */
    public float[] sightGlass(float[] section) {
        float y = fittingsY(section);
        float z1 = cu - radius;
        return new float[] {cx - 7, y - 7, z1 - 4.25f, cx + 7, y + 7, z1 + 2.5f};
    }

    // ---- footprint -----------------------------------------------------------

    /** Boundary distance from the column centre at an angle (square clamp). */
    public float edge(double angle) {
        double half = size / 2 - 0.5;
        // This is the distance to a square with half side size/2 - 0.5: for size 48, 23.5 at 0
        // degrees and about 33.2 at 45.
        return (float) (half / Math.max(Math.abs(Math.cos(angle)), Math.abs(Math.sin(angle))));
    }

    public boolean inLadderCorner(float xx, float uu) {
        return xx < notch && uu < notch;
    }

    /** Ladder centre {x, u}, just outside the shell. */
    public float[] ladder() {
        // The ladder is 3 px outside the shell at -135 degrees. For size 48 it sits near (9.5,
        // 9.5), inside the 15 px notch.
        float d = radius + 3;
        return new float[] {cx + (float) Math.cos(LADDER_ANGLE) * d,
                cu + (float) Math.sin(LADDER_ANGLE) * d};
    }

    // ---- draw-off schedule ---------------------------------------------------

    /** Angle of draw-off {@code index} of {@code count}, fanned across 54 degrees. */
    public static double drawOffAngle(int index, int count) {
        // Index 0 gets -27 degrees and the last index +27; a single draw-off sits at 0.
        return count <= 1 ? 0 : Math.toRadians(-27.0 + 54.0 * index / (count - 1));
    }

    public int drawOffSection(int index, int count) {
        int n = sections.size();
        // Index 0 maps to the top section and the last index to the bottom, using integer
        // division. With 4 sections and 3 draw-offs this gives sections 3, 2 and 0.
        return Math.max(0, n - 1 - (count <= 1 ? 0 : index * (n - 1) / Math.max(1, count - 1)));
    }

    // ---- solids ----------------------------------------------------------------

    public List<float[]> solids() {
        List<float[]> out = new ArrayList<>();
        // Base and its top deck, each as two boxes around the ladder corner.
        out.add(new float[] {1, 0, notch, size - 1, REBOILER_TOP, size - 1});
        out.add(new float[] {notch, 0, 1, size - 1, REBOILER_TOP, notch});
        out.add(new float[] {0.5f, REBOILER_TOP, notch, size - 0.5f, shellBottom, size - 0.5f});
        out.add(new float[] {notch, REBOILER_TOP, 0.5f, size - 0.5f, shellBottom, notch});

        // Shell as 2-pixel staves under the round silhouette, up into the head.
        float bulge = shellTop + headHeight * 0.7f;
        // The 0.01 slack avoids a sliver stave from rounding. The last stave is clamped to the
        // circle's edge: radius 17.5 gives 18 staves, the last 1 px wide.
        for (float x = cx - radius; x < cx + radius - 0.01f; x += 2) {
            float x1 = Math.min(cx + radius, x + 2);
            // Using the stave edge nearest the centre (0 for the stave that straddles it) gives
            // the widest chord over the stave, so the boxes cover the circle rather than cut into
            // it.
            float dd = x <= cx && x1 >= cx ? 0 : Math.min(Math.abs(x - cx), Math.abs(x1 - cx));
            float hh = (float) Math.sqrt(Math.max(0, radius * radius - dd * dd));
            out.add(new float[] {x, shellBottom, cu - hh, x1, bulge, cu + hh});
        }
        for (float[] s : sections) {
            out.add(sightGlass(s));
            // Fitting plate on the shell wall at the same band.
            float y = fittingsY(s);
            // The plate sits on the low-x wall, from 4.2 px outside the shell to 1 px inside, and
            // is 10.4 px in y and u.
            out.add(new float[] {cx - radius - 4.2f, y - 5.2f, cu - 5.2f, cx - radius + 1, y + 5.2f, cu + 5.2f});
        }

        // Platform decks and the top deck.
        for (float p : platforms) deck(out, p - DECK, p);
        deck(out, deckBottom, deckTop);

        // Cooler bundle, its headers, and the fans on top.
        out.add(bundle);
        out.add(leftHeader);
        out.add(rightHeader);
        for (float[] f : fans)
            out.add(new float[] {f[0] - f[2], bundle[4], f[1] - f[2], f[0] + f[2], bundle[4] + 2.5f, f[1] + f[2]});

        // Stack.
        out.add(new float[] {stack[0] - stack[2], REBOILER_TOP, stack[1] - stack[2],
                stack[0] + stack[2], stack[3], stack[1] + stack[2]});
        return out;
    }

    /** Deck slab plus handrails along its four edges, leaving the ladder corner open. */
    private void deck(List<float[]> out, float y0, float y1) {
        // Handrails are 1 px thick and RAIL tall. The low-u and low-x rails stop at the notch, so
        // the ladder corner stays open.
        out.add(new float[] {0.5f, y0, notch, size - 0.5f, y1, size - 0.5f});
        out.add(new float[] {notch, y0, 0.5f, size - 0.5f, y1, notch});
        float post = y1 + RAIL;
        out.add(new float[] {notch, y1, 0.5f, size - 0.5f, post, 1.5f});
        out.add(new float[] {0.5f, y1, size - 1.5f, size - 0.5f, post, size - 0.5f});
        out.add(new float[] {0.5f, y1, notch, 1.5f, post, size - 0.5f});
        out.add(new float[] {size - 1.5f, y1, 0.5f, size - 0.5f, post, size - 0.5f});
    }

}
