package net.torrorel.arcforge.steam;

import static net.torrorel.arcforge.steam.ModelMesh.Paint.*;

import net.torrorel.arcforge.multiblock.ModelFrame;

/**
 * The equipment hatch: a round door in a square frame of plate.
 */
public final class EquipmentHatchMesh extends ModelMesh {

    /** The frame's outer size and the width of its bars. */
    public static final float SIZE = 48, FRAME = 7.2f;
    /** The opening's centre and its radii, in the template's pixels. */
    public static final float CENTRE = 24, OPENING = 15, DOOR_R = 17, RING_R = 23.5f;
    /** Where the hinge pin stands. */
    public static final float HINGE_X = 44, HINGE_U = -3.5f;
    /** The door's front and back faces along the axis of the opening. */
    public static final float DOOR_FRONT = -5, DOOR_BACK = -1.2f;

    /** Sides of the round parts. */
    static final int ROUND = 32;

    public EquipmentHatchMesh(ModelFrame frame) {
        super(frame.alongX(), frame.flip(), SIZE, 16, 0, 0, 128, 256);
        this.modules = true;
    }

    public float[] buildFrame() {
        startStatic();
        // u 16 is the frame's depth; the rims at -1 and 17 stand one pixel proud on each side.
        float size = SIZE, frame = FRAME, cx = CENTRE, u = 16;
        int rounding = ROUND;

        // Four bars of the square frame around the opening.
        box(0, 0, 0, size, frame, u, PLATE, PLATE, PLATE, 0);
        box(0, size - frame, 0, size, size, u, PLATE, PLATE, PLATE, 0);
        // The side bars span only frame..size - frame so the corners are not built twice.
        box(0, frame, 0, frame, size - frame, u, PLATE, null, null, 3);
        box(size - frame, frame, 0, size, size - frame, u,
                PLATE, null, null, 3);

        // The ring round the opening, on the front and the back, with its rims.
        ringU(cx, cx, -1, RING_R, OPENING, rounding, 0, false, PLAIN, PLAIN);
        tube(new float[] { cx, cx, -1 }, new float[] { cx, cx, 0 },
                RING_R, rounding, BANDED);
        ringU(cx, cx, 17, RING_R, OPENING, rounding, 0, true, PLAIN, PLAIN);
        tube(new float[] { cx, cx, u }, new float[] { cx, cx, 17 },
                RING_R, rounding, BANDED);

        // The bore runs the full -1..17 depth through both rims.
        bore(cx, cx, -1, 17, OPENING);

        // The rivet ring, surface mounted round the bore.
        int rivets = 16;
        for (int i = 0; i < rivets; i++) {
            // Offset by half a spacing (π/16). The radius 20.5 lies between the opening at 15 and
            // the ring edge at 23.5.
            double a = 2 * Math.PI * i / rivets + Math.PI / rivets;
            float rx = cx + (float) Math.cos(a) * (OPENING + 5.5f);
            float ru = cx + (float) Math.sin(a) * (OPENING + 5.5f);
            // Spans z -1.8..-1, sitting on the front ring's face at -1.
            box(rx - 0.75f, ru - 0.75f, -1.8f, rx + 0.75f, ru + 0.75f, -1,
                    RIVET, RIVET, RIVET, 32);
        }

        // Hinge knuckles on the frame.
        for (float y : new float[] { 9, 31 }) {
            // The frame knuckles span y 9..13 and 31..35. The door's knuckles span 13..16 and
            // 35..38, stacked directly above them.
            uprightTube(HINGE_X, HINGE_U, new float[][] {
                    { y, 1.6f }, { y + 4, 1.6f } }, 8, 0.39269908169872414, BANDED, MID);
            box(HINGE_X - 1, y + 0.5f, HINGE_U, HINGE_X + 1, y + 3.5f, -1,
                    MID, LIT, SHADE, 32);
        }

        // The hinge pin running through the knuckles.
        uprightTube(HINGE_X, HINGE_U, new float[][] { { cx - 16, .7f },
                { cx + 16, .7f } }, 6, 0.5235987755982988, POLISHED, LIT);

        return solid.toArray();
    }

    /**
     * The through-hole: the inside of the opening, lined with {@link #ROUND}
     * facets facing the axis.
     */
    private void bore(float cx, float cy, float bodyFront, float bodyBack,
                      float radius) {
        int sides = ROUND;
        double step = 2.0 * Math.PI / sides;
        // Chord of one facet: 2 × 15 × sin(π/32) ≈ 2.94.
        float chord = 2 * radius * (float) Math.sin(step / 2);

        for (int f = 0; f < sides; f++) {
            double a0 = f * step + step / 2;
            double a1 = a0 + step;
            double out = (a0 + a1) / 2;
            float x0 = cx + (float) Math.cos(a0) * radius,
                    y0 = cy + (float) Math.sin(a0) * radius;
            float x1 = cx + (float) Math.cos(a1) * radius,
                    y1 = cy + (float) Math.sin(a1) * radius;

            // The normal is negated to face the axis, since the bore is seen from inside.
            float[] n = { -(float) Math.cos(out), -(float) Math.sin(out), 0 };
            roundFacet(new float[] { x0, y0, bodyFront }, new float[] { x1, y1, bodyFront },
                    new float[] { x1, y1, bodyBack }, new float[] { x0, y0, bodyBack },
                    n, PLATE, f, sides, chord, bodyBack - bodyFront);
        }
    }

    /* ------------------------------------------------------------------ */
    /*  The door                                                           */
    /* ------------------------------------------------------------------ */

    public float[] buildDoor() {
        startStatic();
        float cx = CENTRE;

        // The door leaf: a disc with its two faces.
        tube(new float[] { cx, cx, DOOR_FRONT }, new float[] { cx, cx, DOOR_BACK },
                DOOR_R, ROUND, BANDED);
        ringU(cx, cx, DOOR_FRONT, DOOR_R, 0, ROUND, 0, false, PLATE, PLATE);
        ringU(cx, cx, DOOR_BACK, DOOR_R, 0, ROUND, 0, true, PLAIN, PLAIN);

        // The handwheel's hub and spindle.
        float hub = -7.0f;
        float wheel = -8.0f;
        tube(new float[] { cx, cx, hub }, new float[] { cx, cx, DOOR_FRONT },
                3.0f, 8, BANDED);
        ringU(cx, cx, hub, 3.0f, 0, 8, 0.39269908169872414, false, MID, SHADE);
        tube(new float[] { cx, cx, wheel }, new float[] { cx, cx, hub },
                1.0f, 6, POLISHED);

        // The handwheel's rim and spokes.
        int rim = 12, spokes = 4;
        for (int i = 0; i < rim; i++) {
            double a0 = 2 * Math.PI * i / rim;
            double a1 = 2 * Math.PI * (i + 1) / rim;
            // Twelve straight chords of radius 7 approximate the rim.
            tube(new float[] { cx + (float) Math.cos(a0) * 7, cx + (float) Math.sin(a0) * 7, wheel },
                    new float[] { cx + (float) Math.cos(a1) * 7, cx + (float) Math.sin(a1) * 7, wheel },
                    0.6f, 6, POLISHED);
        }
        for (int i = 0; i < spokes; i++) {
            // Spokes sit at 45°, 135°, 225° and 315°, running from radius 0.8 out to the rim at 7.
            double a = Math.PI * i / 2 + 0.7853981633974483;
            tube(new float[] { cx + (float) Math.cos(a) * 0.8f, cx + (float) Math.sin(a) * 0.8f, wheel },
                    new float[] { cx + (float) Math.cos(a) * 7, cx + (float) Math.sin(a) * 7, wheel },
                    0.45f, 6, BANDED);
        }

        // Hinge straps out to the door's knuckles.
        for (float y : new float[] { 13, 35 }) {
            // Straps run x 38..44 and z -4.5..-1.7, within the leaf's -5..-1.2 thickness.
            box(cx + DOOR_R - 3, y + 0.5f, -4.5f, HINGE_X, y + 2.5f, -1.7f,
                    MID, LIT, SHADE, 0);
            uprightTube(HINGE_X, HINGE_U, new float[][] {
                    { y, 1.6f }, { y + 3, 1.6f } }, 8, 0.39269908169872414, BANDED, MID);
        }

        return solid.toArray();
    }
}
