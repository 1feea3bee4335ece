package net.torrorel.arcforge.steam;

import static net.torrorel.arcforge.steam.ModelMesh.Paint.*;

import java.util.List;

import net.torrorel.arcforge.multiblock.CrackingUnitLayout;
import net.torrorel.arcforge.multiblock.ModelFrame;

/**
 * The Cracking Unit's hand-built geometry, measured in pixels and oriented by
 * a {@link ModelFrame}.
 */
public final class CrackingUnitMesh extends ModelMesh {

    // The paint sheet's size in texels.
    public static final int SHEET_W = 128;
    public static final int SHEET_H = 256;

    /** Segments for the body of the vessels. */
    private static final int VESSEL_SIDES = 16;

    /** Fewer segments for the smaller plant. */
    private static final int SMALL_SIDES = 12;

    public CrackingUnitMesh(ModelFrame frame) {
        // Both edges of the model are 48 pixels, matching the 48-pixel deck slab built in deck().
        super(frame.alongX(), frame.flip(), CrackingUnitLayout.WIDTH, CrackingUnitLayout.LENGTH, 0, 0, SHEET_W, SHEET_H);
        this.modules = true;
    }

    /**
     * All the static plant, returned as the solid, cutout and glow layers.
     */
    public float[][] buildStatic(List<ModelMesh.Port> nozzles) {
        // Comes before any part so every part below appends to this build's layers.
        startStatic();
        deck();
        regenerator();
        reactor();
        riser();
        standpipes();
        hopper();
        vapourLine();
        // One nozzle per port, drawn after the plant; an empty list adds none.
        for (ModelMesh.Port nozzle : nozzles) nozzle(nozzle);

        // The three layers are always returned in the order solid, cutout, glow.
        return new float[][] { solid.toArray(),
                cutout.toArray(), glow.toArray() };
    }

    /* ------------------------------------------------------------------ */
    /*  Deck: the plinth the whole plant stands on                         */
    /* ------------------------------------------------------------------ */

    private void deck() {
        // The deck top at y 4 is where the hopper legs, the vapour line's foot and the reactor
        // skirt start.
        float size = 48, height = CrackingUnitLayout.DECK_TOP;

        // A footing with a one-pixel deck over it.
        box(0, 0, 0, size, height - 1, size, FOOTING, null, FOOTING, 0);
        box(0, height - 1, 0, size, height, size,
                MID, DECK, null, 1);

        // The whole slab counts as one solid box.
        solidBoxes.add(new float[] { 0, 0, 0, size, height, size });
    }

    /* ------------------------------------------------------------------ */
    /*  Closed heads: the domed ends both vessels end in                   */
    /* ------------------------------------------------------------------ */

    /**
     * A dome, lathe-turned from the tangent line up so {@code y = deck} is the
     * cylinder/head join.
     */
    private void head(float x, float u, float deck, float r, float rise) {
        int bands = 4;

        // Five rings for four bands. phi runs 0 to π/2, so the first ring is (deck, r) and the
        // last closes on the axis at (deck + rise, 0). For r 14 and rise 7 on deck 36, the heights
        // are 36, 38.68, 40.95, 42.47, 43.
        float[][] rings = new float[bands + 1][];
        for (int i = 0; i <= bands; i++) {
            double phi = Math.PI / 2 * i / bands;
            rings[i] = new float[] { deck + rise * (float) Math.sin(phi),
                    r * (float) Math.cos(phi) };
        }
        uprightTube(x, u, rings, VESSEL_SIDES, 0, BANDED, null);
    }

    /* ------------------------------------------------------------------ */
    /*  Flanged joins: a band round the pipe with bolts round it           */
    /* ------------------------------------------------------------------ */

    private void flange(float x, float u, float y, float r, int lugs) {
        float band = 0.8f;

        // The band spans y - 1 to y + 1, so it covers a two-pixel gap centred on y.
        uprightTube(x, u, new float[][] { { y - 1.0f, r + band },
                { y + 1.0f, r + band } }, VESSEL_SIDES, 0, BANDED, MID);

        for (int i = 0; i < lugs; i++) {
            // The (i + 0.5) puts the bolts half a spacing off the seam; 16 lugs sit at 11.25°,
            // 33.75°, and so on.
            double a = 2 * Math.PI * (i + 0.5) / lugs;
            float lx = x + (float) Math.cos(a) * (r + 1.1f);
            float lu = u + (float) Math.sin(a) * (r + 1.1f);
            box(lx - 0.4f, y - 0.4f, lu - 0.4f, lx + 0.4f, y + 0.4f, lu + 0.4f,
                    RIVET, RIVET, DARK, 0);
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Regenerator: the wide vessel with its flue                         */
    /* ------------------------------------------------------------------ */

    private void regenerator() {
        float base = CrackingUnitLayout.REGEN_X, back = CrackingUnitLayout.REGEN_U, r = CrackingUnitLayout.REGEN_R;
        // split is 21, so the courses run 6..20 and 22..36, and the flange band at 20..22 fills
        // the gap.
        float bot = CrackingUnitLayout.REGEN_BOTTOM, top = CrackingUnitLayout.REGEN_TOP, split = (bot + top) / 2;
        float skirt = CrackingUnitLayout.DECK_TOP;

        // A skirt, then the shell in two courses either side of the girth joint.
        uprightTube(base, back, new float[][] { { skirt, r + 1 }, { bot, r + 1 } },
                VESSEL_SIDES, 0, BANDED, MID);
        uprightTube(base, back, new float[][] { { bot, r }, { split - 1, r } },
                VESSEL_SIDES, 0, CASING, null);
        uprightTube(base, back, new float[][] { { split + 1, r }, { top, r } },
                VESSEL_SIDES, 0, CASING, null);

        flange(base, back, split, r, 16);
        // The head rises 7 from y 36 to 43, which is the top + 7 stored in uprights below.
        head(base, back, top, r, CrackingUnitLayout.REGEN_HEAD);

        // Each uprights entry holds the centre x and u, the radius, and the low and high y.
        uprights.add(new float[] { base, back, r + 1, skirt, top + CrackingUnitLayout.REGEN_HEAD });

        // A flue rising from the head's apex, with a wider cap at its top.
        float cone = top + CrackingUnitLayout.REGEN_HEAD - 0.5f, rBase = CrackingUnitLayout.FLUE_R, flueTop = CrackingUnitLayout.FLUE_TOP;
        // 0.2617993877991494 is π/12, half of one 30° segment on a 12-sided tube.
        uprightTube(base, back, new float[][] { { cone, rBase },
                { flueTop - 2, rBase } }, SMALL_SIDES,
                0.2617993877991494, BANDED, null);
        uprightTube(base, back, new float[][] { { flueTop - 2, rBase + 0.6f },
                { flueTop, rBase + 0.6f } }, SMALL_SIDES,
                0.2617993877991494, BANDED, DEEP);

        // A flange just above the head.
        flange(base, back, cone + 3, rBase, 6);

        uprights.add(new float[] { base, back, rBase + 0.6f, cone, flueTop });

        sightPort();
    }

    /**
     * The sight port, as a socket: a collar standing proud of the shell and the
     * pane recessed into it.
     */
    private void sightPort() {
        float[] at = CrackingUnitLayout.sightPort();
        float hw = 3, hh = 2;

        float out = at[2];
        float in = out - 0.6f;
        // The collar is one pixel wider than the 6 by 4 pane on each side, making it 8 by 6. It
        // runs from 0.6 behind the shell face to 2.5 in front of it.
        box(at[0] - hw - 1, at[1] - hh - 1, in, at[0] + hw + 1, at[1] + hh + 1,
                out + 2.5f, MID, LIT, DARK, 32);

        float[] w = { 0, 0, -1 };
        float[][] plane = plane(w);
        float[] r = plane[0], u = plane[1];
        // The pane sits 0.05 in front of the collar's back and the glow 0.05 further, so the three
        // surfaces never share a plane.
        float[] o = { at[0] - r[0] * hw, at[1] - hh, in - 0.05f };
        face(o, r, u, 2 * hw, 2 * hh, DEEP, false);
        // Only the glow face is drawn with glowing set. It is reset so later faces are not
        // glowing.
        this.glowing = true;
        face(new float[] { o[0], o[1], o[2] - 0.05f }, r, u, 2 * hw, 2 * hh, GLOW, false);
        this.glowing = false;
    }

    /* ------------------------------------------------------------------ */
    /*  Reactor: the tall vessel, a stripper under a wider drum            */
    /* ------------------------------------------------------------------ */

    private void reactor() {
        float base = CrackingUnitLayout.REACTOR_X, back = CrackingUnitLayout.REACTOR_U, skirt = CrackingUnitLayout.SKIRT_TOP;
        float stripTop = CrackingUnitLayout.STRIPPER_TOP;  // top of the stripper section
        float rr = CrackingUnitLayout.STRIPPER_R;          // reactor radius
        float disR = CrackingUnitLayout.DISENGAGER_R;      // disengaging drum radius
        // Stripper radius 5 spans y 16..34, the cone widens it to 7 over 34..38, and the drum
        // spans 38..62. The head then reaches 67.
        float disBot = CrackingUnitLayout.DISENGAGER_BOTTOM, disTop = CrackingUnitLayout.DISENGAGER_TOP;

        // A skirt, the stripper, a transition cone and the disengaging drum.
        uprightTube(base, back, new float[][] { { CrackingUnitLayout.DECK_TOP, CrackingUnitLayout.SKIRT_R },
                { skirt, CrackingUnitLayout.SKIRT_R } }, SMALL_SIDES, 0, BANDED, null);
        uprightTube(base, back, new float[][] { { skirt, rr },
                { stripTop, rr } }, SMALL_SIDES, 0, CASING, null);
        uprightTube(base, back, new float[][] { { stripTop, rr },
                { disBot, disR } }, SMALL_SIDES, 0, BANDED, null);
        uprightTube(base, back, new float[][] { { disBot, disR },
                { disTop, disR } }, SMALL_SIDES, 0, CASING, null);

        flange(base, back, skirt, rr, 8);
        flange(base, back, disBot + 1, disR, 10);
        head(base, back, disTop, disR, CrackingUnitLayout.REACTOR_HEAD);

        uprights.add(new float[] { base, back, disR, stripTop, disTop + CrackingUnitLayout.REACTOR_HEAD });
        // The narrower lower record covers from the skirt's foot at 4 up to the drum.
        uprights.add(new float[] { base, back, rr, CrackingUnitLayout.DECK_TOP, disBot });
    }

    /* ------------------------------------------------------------------ */
    /*  The riser: up from the wye, then over to the reactor               */
    /* ------------------------------------------------------------------ */

    private void riser() {
        float x = CrackingUnitLayout.RISER_X, ju = CrackingUnitLayout.RISER_U, r = CrackingUnitLayout.RISER_R, top = CrackingUnitLayout.RISER_TOP;
        float[] wy = CrackingUnitLayout.WYE;

        // The wye the riser starts from.
        box(wy[0], wy[1], wy[2], wy[3], wy[4], wy[5], PLATE, MID, SHADE, 0);
        solidBoxes.add(wy);

        tube(new float[] { x, wy[4], ju }, new float[] { x, top, ju }, r, 8, BANDED);
        // One pixel above the wye's top, so the flange band starts flush with it.
        flange(x, ju, wy[4] + 1, r, 6);
        // Elbow block at the bend, 0.4 larger than the pipe on every side.
        box(x - r - 0.4f, top - r - 0.4f, ju - r - 0.4f,
                x + r + 0.4f, top + r + 0.4f, ju + r + 0.4f, PLAIN, MID, SHADE, 0);

        // 35 and 9 are the reactor's base and back. The crossing at y 54 lies within the drum's
        // 38..62 span, whose radius is 7.
        float[] at = CrackingUnitLayout.wallToward(CrackingUnitLayout.REACTOR_X, CrackingUnitLayout.REACTOR_U, 6.5f, x, ju);
        tube(new float[] { x, top, ju }, new float[] { at[0], top, at[1] },
                r, 8, BANDED);

        uprights.add(new float[] { x, ju, r, wy[4], top + r });
    }

    /* ------------------------------------------------------------------ */
    /*  Standpipes                                                         */
    /* ------------------------------------------------------------------ */

    private void standpipes() {
        float[][] pipes = CrackingUnitLayout.pipes();

        for (int i = 0; i < pipes.length; i++) {
            float[] p = pipes[i];
            // The third pipe is thinner, and only the first two get valves.
            float r = i == 2 ? 1 : 1.5f;

            float[] from = { p[0], p[1], p[2] };
            float[] to = { p[3], p[4], p[5] };
            tube(from, to, r, 8, BANDED);

            // The first two pipes carry a valve body at their midpoint, with a
            // stem and a cap on top.
            if (i < 2) {
                float tx = (from[0] + to[0]) / 2, ty = (from[1] + to[1]) / 2,
                        tz = (from[2] + to[2]) / 2;
                float tr = 2.2f;
                // Valve body is a 4.4 cube. The stem runs from its top to ty + 5, and the cap
                // spans ty + 5 to ty + 6.5.
                box(tx - tr, ty - tr, tz - tr, tx + tr, ty + tr, tz + tr,
                        PLAIN, MID, SHADE, 0);
                box(tx - 0.8f, ty + tr, tz - 0.8f, tx + 0.8f, ty + 5, tz + 0.8f, MID, LIT, null, 1);
                box(tx - 1.5f, ty + 5, tz - 1.5f, tx + 1.5f, ty + 6.5f, tz + 1.5f, FACE, LIT, SHADE, 0);
            }
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Hopper: a bin on braced legs                                       */
    /* ------------------------------------------------------------------ */

    private void hopper() {
        float[] h = CrackingUnitLayout.HOPPER;
        float deck = CrackingUnitLayout.DECK_TOP;

        // Four legs from the deck up to the bin, braced at half height.
        float leg = 0.75f;
        for (float[] foot : CrackingUnitLayout.hopperLegs()) {
            box(foot[0] - leg, deck, foot[1] - leg, foot[0] + leg, h[1], foot[1] + leg,
                    SHADE, null, null, 3);
        }
        float braced = (deck + h[1]) / 2;
        float[][] feet = CrackingUnitLayout.hopperLegs();
        // Pairs 0–1, 2–3, 0–2 and 1–3 are the four sides only if hopperLegs() lists the feet in
        // that order; otherwise two of them cross diagonally.
        tube(new float[] { feet[0][0], braced, feet[0][1] },
                new float[] { feet[1][0], braced, feet[1][1] }, 0.4f, 4, MID);
        tube(new float[] { feet[2][0], braced, feet[2][1] },
                new float[] { feet[3][0], braced, feet[3][1] }, 0.4f, 4, MID);
        tube(new float[] { feet[0][0], braced, feet[0][1] },
                new float[] { feet[2][0], braced, feet[2][1] }, 0.4f, 4, MID);
        tube(new float[] { feet[1][0], braced, feet[1][1] },
                new float[] { feet[3][0], braced, feet[3][1] }, 0.4f, 4, MID);

        box(h[0], h[1], h[2], h[3], h[4], h[5], PLATE, null, SHADE, 2);
        // Lid overhangs the bin by 0.5 on each side and is one pixel thick.
        box(h[0] - 0.5f, h[4], h[2] - 0.5f, h[3] + 0.5f, h[4] + 1, h[5] + 0.5f,
                MID, DECK, DARK, 0);

        // The funnel under the bin, as three stepped boxes narrowing downwards.
        float drop = CrackingUnitLayout.HOPPER_CONE;
        float cx = (h[0] + h[3]) / 2, cu = (h[2] + h[5]) / 2;
        for (int i = 0; i < 3; i++) {
            // Each step is 1.5 narrower and 2 tall (drop / 3). A 12-wide bin gives half widths
            // 4.5, 3 and 1.5 at h[1]-2..h[1], h[1]-4..h[1]-2 and h[1]-6..h[1]-4. A bin 9 or less
            // wide makes the last step empty or inverted.
            float rHi = (h[3] - h[0]) / 2 - 1.5f * (i + 1);
            float yHi = h[1] - drop / 3 * i;
            float yLo = yHi - drop / 3;

            box(cx - rHi, yLo, cu - rHi, cx + rHi, yHi, cu + rHi,
                    BANDED, null, i == 2 ? DARK : null, 2);
        }
        solidBoxes.add(h);
    }

    /* ------------------------------------------------------------------ */
    /*  Vapour line: from the reactor's head down to the deck              */
    /* ------------------------------------------------------------------ */

    private void vapourLine() {
        float x = CrackingUnitLayout.REACTOR_X, ju = CrackingUnitLayout.REACTOR_U, elbow = CrackingUnitLayout.VAPOUR_X, deck = CrackingUnitLayout.DECK_TOP;
        float y = CrackingUnitLayout.VAPOUR_Y;
        float r = CrackingUnitLayout.VAPOUR_R;
        // 66.5 is half a pixel below the reactor head's apex at 67, so the pipe sinks into the
        // dome.
        float apex = 66.5f;

        // Up from the reactor's head, across to the edge, and down to a
        // flanged foot.
        tube(new float[] { x, apex, ju }, new float[] { x, y, ju }, r, 8, BANDED);
        // Elbow cubes have a half-size of 1.9, 0.3 over the pipe radius, which hides the butt
        // joint at each bend.
        elbow(x, y, ju, r + 0.3f);

        tube(new float[] { x, y, ju }, new float[] { elbow, y, ju }, r, 8, BANDED);
        elbow(elbow, y, ju, r + 0.3f);

        tube(new float[] { elbow, y, ju }, new float[] { elbow, deck, ju }, r, 8, BANDED);
        flange(elbow, ju, deck + 1.5f, r, 6);
        // Flanges sit at y 5.5 near the foot and y 38 midway down.
        flange(elbow, ju, (deck + y) / 2, r, 6);

        // Only the downcomer is recorded, from the deck to the top of its pipe.
        uprights.add(new float[] { elbow, ju, r, deck, y + r });
    }

    /**
     * A cube of half-size h centred on the point.
     */
    private void elbow(float x, float y, float u, float h) {
        box(x - h, y - h, u - h, x + h, y + h, u + h, PLAIN, MID, SHADE, 0);
    }

}
