package net.torrorel.arcforge.steam;

import java.util.List;

import net.torrorel.arcforge.multiblock.ModelFrame;

/**
 * The heavy-water tower: a plinth, a narrow skirt stepping out to a tall flanged shell, a head, a short outlet stack
 * on the crown, and a loop pipe running up one side of the body.
 */
public final class HeavyWaterTowerMesh extends VesselMesh {
    static final float OUTLET_R = 3.0f, LOOP_R = 2.0f;

    final float radius, headY, headHeight, crown;
    final int panelX, panelY;

    public HeavyWaterTowerMesh(ModelFrame frame, int panelX, int panelY) {
        super(frame);
        this.panelX = panelX;
        this.panelY = panelY;
        // This keeps 5.5 between shell and footprint edge for the flanges at r + 1.25; a 48 by 40
        // frame gives 14.5.
        radius = Math.min(width, length) / 2.0f - 5.5f;
        // The head is 40% of the radius, capped at 10: r = 14.5 gives 5.8.
        headHeight = Math.min(radius * 0.4f, 10.0f);
        crown = height - 4.0f;
        headY = crown - headHeight;
    }

    public float[][] buildStatic(List<Port> ports) {
        startStatic();
        plinth();
        // shoulderTop = 9 + 7 * 0.6 = 13.2. Stopping at headY - 0.5 avoids a sliver course just
        // under the head.
        float r = radius, bottom = 16, neckTop = 9, shoulderTop = neckTop + (bottom - neckTop) * 0.6f,
                zoneHi = headY - 0.5f;
        // Skirt: narrow collar stepping out to the full shell radius.
        shell(new float[][] {{PLINTH, r - 3}, {neckTop, r - 3}}, SHELL_SIDES);
        ring(neckTop, r - 3, 0, SHELL_SIDES, false);
        shell(new float[][] {{neckTop, r - 3}, {shoulderTop, r - 0.75f}, {bottom, r}}, SHELL_SIDES);
        // Body: courses of 16, flanged between them; a short remainder merges into the last course.
        for (float y = bottom; y < zoneHi;) {
            // If fewer than 6 units would remain, this course runs on to headY. With headY = 36, y
            // = 16 gives one 20-tall course; with 40, the courses are 16 to 32 and 32 to 40.
            float next = headY - (y + 16) < 6 ? headY : y + 16;
            shell(new float[][] {{y, r}, {next, r}}, SHELL_SIDES);
            // No flange is drawn at headY here; the taller collar below covers that joint.
            if (next < headY) flange(next - 0.75f, next + 0.75f, r + 1.25f, r, SHELL_SIDES);
            y = next;
        }
        flange(headY - 1.5f, headY, r + 1.25f, r, SHELL_SIDES);
        // Head.
        uprightTube(cx, cu, head(headY, r, headHeight, true), SHELL_SIDES, 0.1308996938995747,
                Paint.CASING, Paint.PLAIN);
        uprights.add(new float[] {cx, cu, r * 0.75f, headY, crown});
        // Outlet stack on the crown, with a collar at the top.
        float top = height - 1;
        // The stack starts 1 below the crown so it sinks into the head. 0.3927 is π/8, half of the
        // 2π/8 step between 8 sides.
        uprightTube(cx, cu, new float[][] {{crown - 1, OUTLET_R}, {top - 1.5f, OUTLET_R}},
                8, 0.39269908169872414, Paint.BANDED, null);
        uprightTube(cx, cu, new float[][] {{top - 1.5f, OUTLET_R + 1.5f}, {top, OUTLET_R + 1.5f}},
                8, 0.39269908169872414, Paint.BANDED, Paint.PLAIN);
        uprights.add(new float[] {cx, cu, OUTLET_R + 1.5f, crown, top});
        loop(r);
        panel(panelX, panelY);
        return finish(ports);
    }

    /** The loop: a vertical pipe beside the body, joined to the shell by a short stub at each end. Skipped when the
     *  body is too short. */
    private void loop(float r) {
        double ang = Math.PI / 4; // diagonal, 45 degrees off the axes
        float off = r + 3.5f;
        float ox = cx + (float) Math.cos(ang) * off, oz = cu + (float) Math.sin(ang) * off;
        float y0 = 22, y1 = headY - 6;
        // With y0 = 22, the run needs headY of at least 36; below that the loop is left out.
        if (y1 - y0 < 8) return;
        // Vertical run, then a stub into the shell at each end.
        prismY(ox, oz, y0 - 2, y1 + 2, LOOP_R, Paint.BANDED, Paint.BANDED);
        // The vertical run extends 2 beyond each stub, and each stub ends at r - 1, inside the
        // shell, so both joints close.
        for (float y : new float[] {y0, y1}) {
            float[] from = {ox, y, oz};
            float[] into = {cx + (float) Math.cos(ang) * (r - 1), y, cu + (float) Math.sin(ang) * (r - 1)};
            tube(from, into, 1.5f, 8, Paint.BANDED);
        }
    }
}
