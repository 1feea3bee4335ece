package net.torrorel.arcforge.steam;

import java.util.List;

import net.torrorel.arcforge.multiblock.ModelFrame;

/**
 * Purex cell mesh: the interior floor, ceiling lamps, a corner column with a
 * rack of posts, and the through-wall manipulator arms.
 */
public final class PurexMesh extends VesselMesh {

    /** Ceiling lamp panel size (model px). */
    static final float LAMP_W = 10f;
    static final float LAMP_D = 8f;
    /** Manipulator sleeve and strut radii (model px). */
    static final float TUBE_R = 1.25f;
    static final float ARM_R = 0.9f;

    /** One window: its cell and the horizontal wall normal it faces along. */
    public record Window(int x, int y, int u, int nx, int nu) {}

    private final List<Window> windows;

    /** Interior floor and lamp ceiling heights (model px). */
    final float floor;
    final float ceiling;
    /** Interior footprint (model px). */
    final float x0,
            x1,
            u0,
            u1;

    public PurexMesh(ModelFrame frame, List<Window> windows) {
        super(frame);
        this.windows = windows;
        this.floor = 17;
        // The interior is inset one block (16 px) from every side, except the floor, which is the
        // 1-px slab from y 16 to 17. A 64-px-high frame puts the ceiling at 48.
        this.ceiling = height - 16;
        this.x0 = 16;
        this.x1 = width - 16;
        this.u0 = 16;
        this.u1 = length - 16;
    }

    /**
     * {@code [inside, outside, glow]}: the interior together with the inner
     * arm ends, then the outer arm ends on their own, then the glowing faces
     * of the first pass.
     */
    public float[][] build() {
        // Pass 1: interior and the inner arm ends.
        startStatic();
        interior();
        for (Window window : windows) {
            manipulator(window, true);
        }
        // Both arrays are taken before the second startStatic(), so pass 2 builds the outer arm
        // ends separately. Glow made in pass 2 is not returned.
        float[] inside = solid.toArray();
        float[] glowing = glow.toArray();

        // Pass 2: the outer arm ends only.
        startStatic();
        for (Window window : windows) {
            manipulator(window, false);
        }
        return new float[][] {inside, solid.toArray(), glowing};
    }

    private void interior() {
        // Floor slab.
        box(x0, 16, u0, x1, floor, u1, Paint.MID, Paint.DECK, null, 1);
        float room = ceiling - floor;

        // Ceiling lamps: a frame per cell with a glowing panel inside.
        glowing = false;
        // There is one lamp per 16-px cell. The panel spans 3–13 along x and 4–12 along u within
        // its cell, and the frame spans 2–14 and 3–13, so neighbouring lamps never touch.
        for (float lampX = x0; lampX < x1 - 1; lampX += 16) {
            for (float lampU = u0; lampU < u1 - 1; lampU += 16) {
                float fx = lampX + 3, fu = lampU + 4;
                box(fx - 1, ceiling - 1.5f, fu - 1, fx + LAMP_W + 1, ceiling, fu + LAMP_D + 1, Paint.PLAIN, null, Paint.PLAIN, 2);
                // Only the panel face is built with glowing set. It is cleared straight after so
                // the next frame box is not lit.
                glowing = true;
                // The panel sits 0.05 px below the frame's underside so it does not share a plane
                // with it.
                face(new float[] {fx, ceiling - 1.55f, fu}, new float[] {1, 0, 0}, new float[] {0, 0, 1}, LAMP_W, LAMP_D, Paint.M_LAMP, false);
                glowing = false;
            }
        }

        // The fittings below need enough headroom.
        if (room < 8) {
            // Below 8 px of headroom the rack heights (room - 6, ceiling - 4) would crowd the
            // floor, so only the slab and lamps are built.
            return;
        }
        // The radius is at most 5 and never more than a quarter of the interior depth. The column
        // sits 2 px in from the x0 and u1 walls.
        float colR = Math.min(5f, (u1 - u0) / 4);
        float colX = x0 + colR + 2;
        float colU = u1 - colR - 2;
        // The collar always stays at least 4 px under the ceiling, and the head starts neck px
        // below it.
        float collarY = floor + Math.min(18f, room - 4);
        float neck = Math.min(3f, colR * 0.6f);
        // Column in the back corner: base band, shell and domed head.
        uprightTube(
                colX,
                colU,
                new float[][] {{floor, colR - 1}, {floor + 2, colR - 1}},
                12,
                Math.PI / 12,
                Paint.BANDED,
                null);
        uprightTube(
                colX,
                colU,
                new float[][] {{floor + 2, colR}, {collarY - neck, colR}},
                12,
                Math.PI / 12,
                Paint.CASING,
                null);
        uprightTube(
                colX,
                colU,
                head(collarY - neck, colR, neck, true),
                12,
                Math.PI / 12,
                Paint.CASING,
                Paint.PLAIN);

        // Row of posts along the back wall, each with a riser up to rack height.
        float rackR = 2.5f;
        float rackU = u1 - rackR - 1.5f;
        float postTop = floor + Math.min(9f, room - 6);
        // The rail height is capped 4 px under the ceiling.
        float railY = Math.min(ceiling - 4, postTop + 6);
        float from = colX + colR + 4;
        // Posts go every 7 px, starting 4 px past the column, while a post still clears x1 by 2
        // px.
        for (float postX = from; postX + rackR < x1 - 2; postX += 7) {
            uprightTube(
                    postX,
                    rackU,
                    new float[][] {{floor, rackR}, {postTop, rackR}},
                    8,
                    Math.PI / 8,
                    Paint.BANDED,
                    Paint.MID);
            uprightTube(
                    postX,
                    rackU,
                    new float[][] {{postTop, 1}, {postTop + 1.5f, 1}},
                    6,
                    Math.PI / 6,
                    Paint.BANDED,
                    Paint.MID);
            tube(new float[] {postX, postTop + 1, rackU}, new float[] {postX, railY, rackU}, 0.6f, 6, Paint.BANDED);
        }

        // Up to three stepped pipes along the back wall, stopping below the ceiling.
        for (int step = 0; step < 3; step++) {
            float railAt = railY + step * 2.2f;
            float railU = u1 - 1.5f - step * 0.4f;
            // Pipe height only grows with step, so once one would come within 2 px of the ceiling,
            // none of the later ones fit either.
            if (railAt > ceiling - 2) {
                break;
            }
            tube(new float[] {x0 + 0.5f, railAt, railU - 1}, new float[] {x1 - 0.5f, railAt, railU - 1}, 0.7f, 8, Paint.BANDED);
        }
        // Riser from the column head up to rack height.
        tube(new float[] {colX, collarY - 0.5f, colU}, new float[] {colX, railY, colU}, 0.8f, 6, Paint.BANDED);

        // Lit strips on the back wall at rack height.
        for (float stripX = x0 + 6; stripX < x1 - 2; stripX += 16) {
            box(stripX, railY - 1.5f, u1 - 1, stripX + 1, railY + 5, u1, Paint.FACE, Paint.LIT, Paint.SHADE, 32);
        }
    }

    /** One end of a through-wall manipulator: sleeve, joint, strut and the inner gripper or outer handle. */
    private void manipulator(Window window, boolean inside) {
        float cellX = window.x() * 16 + 8, cellU = window.u() * 16 + 8;
        // The arm height is 3 px above the window cell's top but never above height - 3; y = 1
        // gives 35.
        float armY = Math.min((window.y() + 1) * 16 + 3, height - 3);
        float nx = window.nx(), nu = window.nu();
        // s builds the inside end on the -normal side of the cell and the outside end on the
        // +normal side. mx, mu is the cell face, half a block from the centre.
        float s = inside ? -1 : 1;
        // Sleeve through the wall face out to the joint.
        float mx = cellX + nx * 16f / 2 * s;
        float mu = cellU + nu * 16f / 2 * s;
        float neckX = mx + nx * 4 * s;
        float neckU = mu + nu * 4 * s;
        // The sleeve starts 2 px back inside the cell and ends at the joint, 4 px beyond the face.
        tube(new float[] {mx - nx * 2 * s, armY, mu - nu * 2 * s}, new float[] {neckX, armY, neckU}, TUBE_R, 8, Paint.BANDED);
        // The joint collar, then the strut hanging from it.
        uprightTube(
                neckX,
                neckU,
                new float[][] {{armY - TUBE_R - 0.5f, 1.65f}, {armY + TUBE_R + 0.5f, 1.65f}},
                8,
                Math.PI / 8,
                Paint.BANDED,
                Paint.MID);
        float gripY = armY - (inside ? 14 : 11);
        if (inside) gripY = Math.max(gripY, floor + 3); // keep the gripper above the floor
        uprightTube(
                neckX,
                neckU,
                new float[][] {{gripY, ARM_R}, {armY - TUBE_R, ARM_R}},
                6,
                Math.PI / 6,
                inside ? Paint.POLISHED : Paint.BANDED,
                null);
        // This is the normal turned a quarter turn in the horizontal plane. The claw fingers sit
        // 0.8 px either side along it.
        float tx = nu, tu = -nx; // horizontal axis along the wall
        if (inside) {
            // Two-fingered claw.
            for (float side : new float[] {-1, 1}) {
                float finX = neckX + tx * 0.8f * side;
                float finU = neckU + tu * 0.8f * side;
                box(finX - 0.3f, gripY - 2.5f, finU - 0.3f, finX + 0.3f, gripY + 0.5f, finU + 0.3f, Paint.MID, Paint.LIT, Paint.SHADE, 0);
            }
            box(neckX - 1.2f, gripY - 0.2f, neckU - 1.2f, neckX + 1.2f, gripY + 0.6f, neckU + 1.2f, Paint.MID, Paint.LIT, Paint.SHADE, 0);
        } else {
            // Handle block with a small knob toward the wall.
            box(neckX - 1.2f, gripY - 3, neckU - 1.2f, neckX + 1.2f, gripY, neckU + 1.2f, Paint.GEN_MID, Paint.GEN_LIT, Paint.GEN_DARK, 0);
            float ptx = neckX - nx * 1.5f, ptu = neckU - nu * 1.5f;
            box(ptx - 0.4f, gripY - 2, ptu - 0.4f, ptx + 0.4f, gripY - 0.8f, ptu + 0.4f, Paint.FE, Paint.FE_LIT, Paint.FE_DARK, 0);
        }
    }
}
