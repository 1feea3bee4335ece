package net.torrorel.arcforge.steam;

/**
 * The drill rig: the crown housing, the hoist lines running down to the
 * travelling block, the hook below it, the floor frame, and the drill
 * string, the one part turned by the spin angle.
 */
public final class DrillStringMesh extends ModelMesh {

    private static final float C = 24.0F;
    private static final float CROWN = 78.0F;
    private static final float TOP = 66.0F;
    private static final float BOTTOM = 26.0F;
    /** top of the floor frame. */
    private static final float FLOOR = 16.0F;

    private boolean spinning;
    private double spinCos = 1.0;
    private double spinSin = 0.0;

    public DrillStringMesh() {
        super(false, false, 48.0F, 48.0F, 0.0F, 0.0F, 128, 256);

    }

    /** hoist: 0 = block raised, 1 = block lowered; clamped to that range. */
    public float[] build(float hoist, float angle) {
        solid = new ModelMesh.Floats();
        glowing = false;

        // crown housing at the top of the rig.
        box(19F, CROWN - 3F,
                C - 3F, C + 5F, CROWN, C + 3F,
                ModelMesh.Paint.PLAIN, ModelMesh.Paint.MID, ModelMesh.Paint.SHADE, 0);
        // prism along X across the top of the crown.
        prismX(C, 76.5F, C - 6F, C + 6F, 1.2F,
                ModelMesh.Paint.BANDED, ModelMesh.Paint.MID);

        // floor frame.
        box(C - 6F, FLOOR - 4F,
                C - 6F, C + 6F, FLOOR, C + 6F,
                ModelMesh.Paint.PLATE, ModelMesh.Paint.DECK, ModelMesh.Paint.SHADE, 0);

        // Maps hoist 0..1 linearly from TOP down to BOTTOM, so hoist 0 puts the block at 66, hoist
        // 0.5 at 46 and hoist 1 at 26.
        float block = TOP - (TOP - BOTTOM) * Math.max(0F, Math.min(1F, hoist));

        // four hoist lines from the crown down to the block.
        for (int i = 0; i < 4; i++) {
            // Gives x = 21, 23, 25 and 27, all inside the block's 20.5 to 27.5 width.
            float ax = C - 3F + 2F * i;
            tube(new float[]{ax, CROWN - 3F, C}, new float[]{ax, block + 6F, C}, 0.25F, 4, ModelMesh.Paint.DARK);
        }

        // travelling block.
        box(C - 3.5F, block, C - 2.5F,
                C + 3.5F, block + 6F, C + 2.5F,
                ModelMesh.Paint.PLAIN, ModelMesh.Paint.MID, ModelMesh.Paint.SHADE, 0);

        // hook below the block.
        box(C - 1.5F, block - 3F,
                C - 1.5F, C + 1.5F, block, C + 1.5F,
                ModelMesh.Paint.BANDED, ModelMesh.Paint.MID, ModelMesh.Paint.SHADE, 0);

        // the drill string, turned about the centre axis by angle.
        spinning = true;
        // The cosine and sine are worked out once per build, not once per point.
        spinCos = Math.cos(Math.toRadians(angle));
        spinSin = Math.sin(Math.toRadians(angle));
        tube(new float[]{C, block - 3F, C
        }, new float[]{C, -8F, C}, 1.3F, 4, ModelMesh.Paint.BANDED);
        // Cleared here so that turn returns points unchanged for anything built after the string.
        spinning = false;

        return solid.toArray();
    }

    @Override
    float[] turn(float[] p) {
        if (!spinning) {
            return p;
        }

        float dx = p[0] - C;
        float dz = p[2] - C;
        // Rotates the point about the vertical axis through (C, C) and leaves y alone; at angle
        // 90, dx 1 and dz 0 become dx 0 and dz 1.
        return new float[]{C + (float) (dx * spinCos - dz * spinSin), p[1], C + (float) (dx * spinSin + dz * spinCos)};
    }
}
