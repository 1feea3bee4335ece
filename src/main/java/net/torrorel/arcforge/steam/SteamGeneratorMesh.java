package net.torrorel.arcforge.steam;

import java.util.List;

import net.torrorel.arcforge.multiblock.ModelFrame;

/**
 * The Steam Generator's mesh: a vertical vessel with a lower channel, a
 * conical transition to the wider drum, a domed head with an outlet stack,
 * an optional side boss and the side panel.
 */
public final class SteamGeneratorMesh extends VesselMesh {

    /** Outlet radius (model px). */
    static final float OUTLET_R = 3f;

    /** Manway size (model px). */
    static final float MANWAY = 8f;

    /** Radii of the lower channel and the drum. */
    final float lowerRadius, drumRadius;
    /** Top of the lower channel. */
    final float channelTop;
    /** Bottom of the cone between channel and drum. */
    final float transition;
    /** Drum bottom, head base and head height. */
    final float drumBottom, headY, headHeight;
    /** Top of the domed head. */
    final float crown;
    /** Panel position passed to {@code panel}. */
    final int panelX;

    final int panelY;

    public SteamGeneratorMesh(ModelFrame frame, int panelX, int panelY) {
        super(frame);
        this.panelX = panelX;
        this.panelY = panelY;
        // Radii from the smaller footprint side.
        float half = Math.min(width, length) / 2f;
        // Worked example for a 48 × 48 footprint: half 24, drum radius 18, lower radius max(9, 18
        // - 6.72) = 11.28, and channelTop 9 + max(5, 4.51) = 14.
        this.drumRadius = half - 6f;
        this.lowerRadius = Math.max(9f, drumRadius - Math.max(6f, half * 0.28f));
        this.channelTop = 9.0f + Math.max(5f, lowerRadius * 0.40f);
        // Head is 0.4 of the drum radius; the crown sits below the top.
        this.headHeight = drumRadius * 0.40f;
        // Keeping the crown 9 px under the top leaves the outlet stack, which ends at height - 3,
        // 6 px above it. Height 64 gives a crown of 55 and headY 47.8.
        this.crown = height - 3f - 6f;
        this.headY = crown - headHeight;
        // Split the height between channel and head into drum and cone.
        float bundleSpan = headY - (channelTop + 2f);
        float drumHeight = Math.max(8f, bundleSpan * 0.30f);
        float coneHeight = Math.max(4f, bundleSpan * 0.08f);
        this.drumBottom = headY - drumHeight;
        this.transition = drumBottom - coneHeight;
    }

    public float[][] buildStatic(List<Port> ports) {
        startStatic();
        plinth();
        casingFrame();

        float rl = lowerRadius, rd = drumRadius, saddle = 9f;

        // Narrow base, then flaring out to the channel radius.
        shell(new float[][] {{PLINTH, rl - 3f}, {saddle, rl - 3f}}, SHELL_SIDES);
        ring(saddle, rl - 3f, 0, SHELL_SIDES, false);
        shell(
                new float[][] {{saddle, rl - 3f}, {saddle + (channelTop - saddle) * 0.6f, rl - 0.75f}, {channelTop, rl}},
                SHELL_SIDES);
        flange(channelTop, channelTop + 2, rl + 2, rl, SHELL_SIDES);
        uprights.add(new float[] {cx, cu, rl + 2, channelTop, channelTop + 2});
        // Channel, cone and drum.
        shell(new float[][] {{channelTop + 2, rl}, {transition, rl}}, SHELL_SIDES);
        shell(new float[][] {{transition, rl}, {drumBottom, rd}}, SHELL_SIDES);
        shell(new float[][] {{drumBottom, rd}, {headY, rd}}, SHELL_SIDES);

        // Top head: flange and domed closure over the drum.
        flange(headY - 1.5f, headY, rd + 1, rd, SHELL_SIDES);
        uprightTube(cx, cu, head(headY, rd, headHeight, true), SHELL_SIDES, Math.PI / SHELL_SIDES, Paint.CASING, Paint.PLAIN);
        // For collision, the domed head is approximated by a cylinder at 3/4 of the drum radius.
        uprights.add(new float[] {cx, cu, rd * 3f / 4f, headY, crown});
        float pillar = height - 3f;

        // Outlet stack from the head with a cap ring.
        uprightTube(
                cx,
                cu,
                new float[][] {{crown - 1, OUTLET_R}, {pillar - 1.5f, OUTLET_R}},
                8,
                Math.PI / 8,
                Paint.BANDED,
                null);
        uprightTube(
                cx,
                cu,
                new float[][] {{pillar - 1.5f, 4.5f}, {pillar, 4.5f}},
                8,
                Math.PI / 8,
                Paint.BANDED,
                Paint.PLAIN);
        uprights.add(new float[] {cx, cu, 4.5f, crown, pillar});

        // Side boss on the drum, only when the drum section is tall enough.
        if (headY - drumBottom >= 10) {
            boss((float) (-Math.PI / 2), rd, (drumBottom + headY) / 2, MANWAY, MANWAY, 1, 2, Paint.PLAIN, Paint.BANDED);
        }
        panel(panelX, panelY);
        return finish(ports);
    }
}
