package net.torrorel.arcforge.steam;

import java.util.List;

import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.multiblock.SteamCrackerLayout;

/**
 * The Steam Cracker's mesh: deck, furnace box with peepholes, roof headers
 * and hood with the exhaust stack, the steam drum, the transfer line and the
 * port nozzles.
 */
public final class SteamCrackerMesh extends ModelMesh {

    public static final int SHEET_W = 128;
    public static final int SHEET_H = 256;
    private static final int VESSEL_SIDES = 16;

    public SteamCrackerMesh(ModelFrame frame) {
        // The 48 × 48 here matches the 48-px deck that deck() builds.
        super(frame.alongX(), frame.flip(), SteamCrackerLayout.WIDTH, SteamCrackerLayout.LENGTH, 0, 0, SHEET_W, SHEET_H);
        modules = true;
    }

    /** {@code [solid, cutout, glow]} — the static machine body. */
    public float[][] buildStatic(List<Port> ports) {
        startStatic();
        deck();
        furnace();
        roof();
        drum();
        transferLine();
        for (Port port : ports) nozzle(port);
        return new float[][] {solid.toArray(), cutout.toArray(), glow.toArray()};
    }

    /** The footing slab with the deck plate on top. */
    private void deck() {
        float w = SteamCrackerLayout.WIDTH, l = SteamCrackerLayout.LENGTH, top = SteamCrackerLayout.DECK_TOP;
        // A 2-px footing sits under a 1-px plate, and one collision box covers both.
        box(0, 0, 0, w, top - 1, l, Paint.FOOTING, null, Paint.FOOTING, 0);
        box(0, top - 1, 0, w, top, l, Paint.MID, Paint.DECK, null, 1);
        solidBoxes.add(new float[] {0, 0, 0, w, top, l});
    }

    /**
     * The furnace box from {@link SteamCrackerLayout#FURNACE}: shell, base
     * plinth, top band, stays, tie band, peepholes and the burner feed.
     */
    private void furnace() {
        float[] box = SteamCrackerLayout.FURNACE;
        // FURNACE is read as {min x, min y, min u, max x, max y, max u} under these names.
        float east = box[0], low = box[1], north = box[2], west = box[3], high = box[4], south = box[5];
        // The shell.
        box(east, low, north, west, high, south, Paint.PLAIN, Paint.PLAIN, null, 1);
        // The layout array itself goes into solidBoxes, not a copy, so entries there must not be
        // altered.
        solidBoxes.add(box);
        // Base plinth:
        box(east - 1, low, north - 1, west + 1, low + 2, south + 1, Paint.FACE_SHADE, Paint.MID, null, 1);
        // Top band under the roof line.
        box(east - 0.75f, high - 1.5f, north - 0.75f, west + 0.75f, high, south + 0.75f, Paint.MID, Paint.LIT, Paint.DARK, 0);
        // Side-wall stays, both sides:
        for (float stay : SteamCrackerLayout.SIDE_STAYS) {
            // Stays stand just outside the shell, 2 px wide, running from the plinth top (low + 2)
            // to the top band's underside (high - 1.5).
            box(east - 1, low + 2, stay - 1, east, high - 1.5f, stay + 1, Paint.STRAP, null, null, 0b001011);
            box(west, low + 2, stay - 1, west + 1, high - 1.5f, stay + 1, Paint.STRAP, null, null, 0b000111);
        }
        // Front and back wall stays:
        for (float stay : SteamCrackerLayout.FRONT_STAYS) {
            box(stay - 1, low + 2, north - 1, stay + 1, high - 1.5f, north, Paint.STRAP, null, null, 0b100011);
            box(stay - 1, low + 2, south, stay + 1, high - 1.5f, south + 1, Paint.STRAP, null, null, 0b010011);
        }
        // Tie band around the shell:
        float tie = SteamCrackerLayout.TIE_Y;
        // The tie band sits at a fixed y = 19, not relative to low or high. At 1.4 px proud it
        // covers the 1-px stays where it crosses them.
        box(
                east - 1.4f,
                tie - 1,
                north - 1.4f,
                west + 1.4f,
                tie + 1,
                south + 1.4f,
                Paint.MID,
                Paint.LIT,
                Paint.DARK,
                0);
        // Peepholes on the front and side walls.
        for (float[] port : SteamCrackerLayout.FRONT_PEEPS) {
            // Front peepholes sit on the north face and side ones on the east face. SIDE_PEEPS
            // entries are {u, y}.
            peep(new float[] {port[0], port[1], north}, new float[] {0, 0, -1});
        }
        for (float[] port : SteamCrackerLayout.SIDE_PEEPS) {
            peep(new float[] {east, port[1], port[0]}, new float[] {-1, 0, 0});
        }
        // Two burner boxes and the feed line along the side wall.
        float throat = low + 3.5f;
        for (float burnerU : new float[] {18, 30}) {
            box(east - 2.5f, low + 2, burnerU - 2, east, low + 5, burnerU + 2, Paint.PLAIN, Paint.MID, null, 9);
        }
        // With its axis at east - 3.2 and radius 0.8, the feed line reaches 0.1 px into the burner
        // fronts at east - 2.5.
        tube(
                new float[] {east - 3.2f, throat, north + 1},
                new float[] {east - 3.2f, throat, south - 2},
                0.8f,
                8,
                Paint.BANDED);
    }

    /**
     * A peephole: a framed box standing proud of the wall, a brick face on it
     * and a smaller glowing fire face in front.
     */
    private void peep(float[] centre, float[] out) {
        // `out` is the wall's outward normal.
        float w = SteamCrackerLayout.PEEP_W, h = SteamCrackerLayout.PEEP_H, depth = 1.2f;
        // Only outward normals (0, 0, -1) and (-1, 0, 0) work here: the frame box always extends
        // toward smaller z or x from the centre.
        boolean facing = out[2] != 0;
        float[][] plane = plane(out);
        float[] colU = plane[0], colV = plane[1];
        if (facing) {
            box(centre[0] - w / 2 - 1, centre[1] - h / 2 - 1, centre[2] - depth, centre[0] + w / 2 + 1, centre[1] + h / 2 + 1, centre[2], Paint.MID, Paint.LIT, Paint.DARK, 0b100000);
        } else {
            box(centre[0] - depth, centre[1] - h / 2 - 1, centre[2] - w / 2 - 1, centre[0], centre[1] + h / 2 + 1, centre[2] + w / 2 + 1, Paint.MID, Paint.LIT, Paint.DARK, 0b001000);
        }
        // The brick face stands 0.05 px proud of the frame and the fire face 0.05 px further out,
        // so no two faces share a plane. The fire is inset 1 px per side, giving 3 × 2 px.
        float[] port = {centre[0] + out[0] * (depth + 0.05f), centre[1], centre[2] + out[2] * (depth + 0.05f)};
        float[] regA = at(port, colU, colV, -w / 2, -h / 2);
        face(regA, colU, colV, w, h, Paint.M_BRICK, false);
        glowing = true;
        float[] glowC = {port[0] + out[0] * 0.05f, port[1], port[2] + out[2] * 0.05f};
        float[] glowA = at(glowC, colU, colV, 1 - w / 2, 1 - h / 2);
        face(glowA, colU, colV, w - 2, h - 2, Paint.M_FIRE, false);
        glowing = false;
    }

    /**
     * The roof: header tubes along u with droppers down to the furnace roof,
     * a crossover joining them, the hood box and the exhaust stack.
     */
    private void roof() {
        float roofY = SteamCrackerLayout.FURNACE[4];
        float seamY = SteamCrackerLayout.HEADER_Y; // the header tubes' axis height
        float tubeR = SteamCrackerLayout.HEADER_R;
        float u0 = SteamCrackerLayout.HEADER_U0, u1 = SteamCrackerLayout.HEADER_U1; // header span along u
        for (float seamX : SteamCrackerLayout.HEADER_X) {
            // Header run.
            prismU(
                    seamX,
                    seamY,
                    new float[][] {{u0 - 1, tubeR}, {u1, tubeR}},
                    8,
                    Math.PI / 8,
                    Paint.BANDED,
                    Paint.MID,
                    Paint.SHADE,
                    null);
            // End ring on the header:
            prismU(
                    seamX,
                    seamY,
                    new float[][] {{u1 - 1, tubeR + 0.6f}, {u1, tubeR + 0.6f}},
                    8,
                    Math.PI / 8,
                    Paint.BANDED,
                    Paint.MID,
                    Paint.SHADE,
                    null);
            // Droppers from the roof up to the header, each on a small pad.
            for (float slotZ = u0 + 1; slotZ < u1 - 1; slotZ += SteamCrackerLayout.TUBE_STEP) {
                tube(
                        new float[] {seamX, roofY, slotZ},
                        new float[] {seamX, seamY - tubeR + 0.2f, slotZ},
                        SteamCrackerLayout.TUBE_R,
                        4,
                        Paint.BANDED);
                box(
                        seamX - 1,
                        roofY,
                        slotZ - 1,
                        seamX + 1,
                        roofY + 0.6f,
                        slotZ + 1,
                        Paint.MID,
                        Paint.LIT,
                        null,
                        0b000001);
            }
            // The collision entry is {x, axis y, radius, u start, u end} of the header run,
            // without the end ring.
            solidCylinders.add(new float[] {seamX, seamY, tubeR, u0 - 1, u1});
        }
        // Crossover joining the first two headers at their start:
        float tapZ = u0 - 1;
        float tapA = SteamCrackerLayout.HEADER_X[0], tapB = SteamCrackerLayout.HEADER_X[1];
        tube(new float[] {tapA - tubeR, seamY, tapZ}, new float[] {tapB + tubeR, seamY, tapZ}, tubeR + 0.4f, 8, Paint.BANDED);
        // The hood box with a band around its top.
        float[] hood = SteamCrackerLayout.HOOD;
        box(hood[0], hood[1], hood[2], hood[3], hood[4], hood[5], Paint.PLATE, Paint.PLAIN, null, 1);
        box(
                hood[0] - 0.6f,
                hood[4] - 1,
                hood[2] - 0.6f,
                hood[3] + 0.6f,
                hood[4],
                hood[5] + 0.6f,
                Paint.MID,
                Paint.LIT,
                Paint.DARK,
                0);
        solidBoxes.add(hood);

        // Exhaust stack on the hood (x=17, u=36): shaft, cap ring and a collar near its base.
        float stkX = SteamCrackerLayout.STACK_X, stkZ = SteamCrackerLayout.STACK_U, stkR = SteamCrackerLayout.STACK_R;
        float tipY = SteamCrackerLayout.STACK_TOP;
        uprightTube(
                stkX,
                stkZ,
                new float[][] {{hood[4], stkR}, {tipY - 1.5f, stkR}},
                12,
                Math.PI / 12,
                Paint.BANDED,
                null);
        uprightTube(
                stkX,
                stkZ,
                new float[][] {{tipY - 1.5f, stkR + 0.6f}, {tipY, stkR + 0.6f}},
                12,
                Math.PI / 12,
                Paint.BANDED,
                Paint.DEEP);
        uprightTube(
                stkX,
                stkZ,
                new float[][] {{hood[4] + 1.5f, stkR + 0.6f}, {hood[4] + 3, stkR + 0.6f}},
                12,
                Math.PI / 12,
                Paint.BANDED,
                Paint.MID);
        // The collision radius is the shaft's 3 px; the cap and collar rings are not included.
        uprights.add(new float[] {stkX, stkZ, stkR, hood[4], tipY});
    }

    /**
     * The steam drum: a 16-sided vessel at (39.5, 22) on a skirt from the
     * deck, with a middle band, a domed head and a gauge glass on its side.
     */
    private void drum() {
        float cx = SteamCrackerLayout.DRUM_X;
        float cu = SteamCrackerLayout.DRUM_U;
        float r = SteamCrackerLayout.DRUM_R, deck = SteamCrackerLayout.DECK_TOP, bot = SteamCrackerLayout.DRUM_BOTTOM, crown = SteamCrackerLayout.DRUM_TOP;
        // With midY = 19, the shells stop 1 px either side of it, and the 2-px gap is covered by
        // the band at r + 0.8.
        float midY = (bot + crown) / 2;
        uprightTube(
                cx,
                cu,
                new float[][] {{deck, r + 0.5f}, {bot, r + 0.5f}},
                16,
                0,
                Paint.BANDED,
                Paint.MID); // skirt
        uprightTube(
                cx,
                cu,
                new float[][] {{bot, r}, {midY - 1, r}},
                16,
                0,
                Paint.CASING,
                null); // lower shell
        uprightTube(
                cx,
                cu,
                new float[][] {{midY + 1, r}, {crown, r}},
                16,
                0,
                Paint.CASING,
                null); // upper shell
        uprightTube(
                cx,
                cu,
                new float[][] {{midY - 1, r + 0.8f}, {midY + 1, r + 0.8f}},
                16,
                0,
                Paint.BANDED,
                Paint.MID); // middle band
        float[][] dome = new float[5][];
        // Five rings over a quarter turn run from (y 30, r 6) to (y 34, r 0), giving a 4-px dome
        // closed at the top.
        for (int i = 0; i <= 4; i++) {
            double ang = Math.PI / 2 * i / 4.0; // 90° crown sweep
            dome[i] = new float[] {crown + SteamCrackerLayout.DRUM_HEAD * (float) Math.sin(ang), r * (float) Math.cos(ang)};
        }
        uprightTube(cx, cu, dome, 16, 0, Paint.BANDED, null); // domed head
        // One collision upright runs from the deck to the dome top at the skirt radius of 6.5.
        uprights.add(new float[] {cx, cu, r + 0.5f, deck, crown + SteamCrackerLayout.DRUM_HEAD});
        // Gauge glass beside the shell with two connections to it.
        float gy = cu - r - 1.6f, gy0 = bot + 3, gy1 = crown - 3;
        box(cx - 0.6f, gy0, gy - 0.6f, cx + 0.6f, gy1, gy + 0.6f, Paint.LIT, Paint.MID, Paint.DARK, 0);
        for (float gA : new float[] {gy0 + 1, gy1 - 1}) {
            // The connections at y 12 and 26 run from the glass face (u 15) to 0.2 px inside the
            // shell (u 16.2).
            box(cx - 0.4f, gA - 0.4f, gy + 0.6f, cx + 0.4f, gA + 0.4f, cu - r + 0.2f, Paint.SHADE, Paint.MID, null, 0);
        }
    }

    /**
     * The transfer line: straight runs of radius 1.6 along the layout's path,
     * with a collar box and a flange on each side at every bend.
     */
    private void transferLine() {
        float[][] line = SteamCrackerLayout.transferLine();
        float r = 1.6f;
        // Fewer than two points build nothing, and each consecutive pair gives one straight run.
        for (int i = 0; i + 1 < line.length; i++) {
            tube(line[i], line[i + 1], r, 8, Paint.BANDED);
        }
        // Collar and flanges at each inner point of the path.
        for (int i = 1; i + 1 < line.length; i++) {
            float[] corner = line[i];
            // With r = 1.6, flanges run from 2.2 to 3.0 px out from the corner at radius 2.2, just
            // past the collar's 1.8-px half-size.
            float flangeFrom = r + 0.6f, flangeTo = r + 1.4f; // flange start and end distance from the bend
            // Collar box around the bend.
            float g = r + 0.2f;
            box(
                    corner[0] - g,
                    corner[1] - g,
                    corner[2] - g,
                    corner[0] + g,
                    corner[1] + g,
                    corner[2] + g,
                    Paint.SHADE,
                    Paint.FACE,
                    Paint.DARK,
                    0);
            for (float[] dir : new float[][] {line[i - 1], line[i + 1]}) {
                // A neighbour equal to the corner has no direction, so consecutive points must
                // differ.
                float[] seg = normalize(sub(dir, corner));
                // Flange on the run toward the neighbouring point.
                tube(
                        new float[] {corner[0] + seg[0] * flangeFrom, corner[1] + seg[1] * flangeFrom, corner[2] + seg[2] * flangeFrom},
                        new float[] {corner[0] + seg[0] * flangeTo, corner[1] + seg[1] * flangeTo, corner[2] + seg[2] * flangeTo},
                        flangeFrom,
                        8,
                        Paint.BANDED);
            }
        }
    }
}
