package net.torrorel.arcforge.steam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.torrorel.arcforge.multiblock.ModelFrame;

import org.jspecify.annotations.Nullable;

/*
 * The shared parts of a vessel built around an upright tube: the plinth, the casing frame of corner posts
 * and cap, the shell revolved about the tube's centre, its flanges and rings, the port bosses and the
 * front panels.
 */
public abstract class VesselMesh extends ModelMesh
{
    public static final int SHEET_W = 128;
    public static final int SHEET_H = 256;

    /** Height of the plinth, and of the deck that tops it, in pixels. */
    public static final float PLINTH = 5.0F;
    /**
     * The base below the deck is PLINTH - DECK = 3 px tall, and the deck spans y 3 to 5.
     */
    public static final float DECK = 2.0F;

    /** Thickness of the casing posts and cap. */
    public static final float POST = 4.0F;

    /** Faces on a round feature. */
    static final int SHELL_SIDES = 24;

    /** The frame the mesh is laid out in. */
    final ModelFrame frame;
    final float width;
    final float length;
    final float height;
    final float cx, cu;

    VesselMesh(final ModelFrame frame)
    {
        super(frame.alongX(), frame.flip(), frame.width() * 16.0F, frame.length() * 16.0F, 0.0F, 0.0F, SHEET_W, SHEET_H);
        this.frame = frame;
        this.width = frame.width() * 16.0F;
        this.length = frame.length() * 16.0F;
        this.height = frame.height() * 16.0F;
        // The tube's axis is at the centre of the footprint. For example, 3 by 2 blocks put it at
        // (24, 16).
        this.cx = this.width / 2.0F;
        this.cu = this.length / 2.0F;
        this.modules = true;
    }

    /** The base and the deck over it, collided as one solid box. */
    void plinth()
    {
        final float base = PLINTH - DECK;

        this.box(0.0F,     0.0F, 0.0F,     this.width,     base, this.length,     Paint.FOOTING,  null,        Paint.FOOTING, 0);
        this.box(0.0F,     base, 0.0F,     this.width,   PLINTH, this.length,     Paint.MID,      Paint.DECK,  null,        1);

        // Drawn as two boxes but collided as one, from 0 up to PLINTH.
        this.solidBoxes.add(new float[]{0.0F, 0.0F, 0.0F, this.width, PLINTH, this.length});
    }

    /** The casing posts rising from the plinth at the four corners, and the cap that joins them at the top. */
    void casingFrame()
    {
        final float top = this.height;

        final float[][] corners = {{0.0F, 0.0F}, {this.width - POST, 0.0F}, {0.0F, this.length - POST}, {this.width - POST, this.length - POST}};

        for (final float[] c : corners)
        {
            // Drawn posts stop at top - POST, where the cap takes over, but their solid boxes run
            // to the top.
            this.box(c[0], PLINTH, c[1], c[0] + POST, top - POST, c[1] + POST, Paint.PLAIN, null, null,
                3);
            this.solidBoxes.add(new float[]{c[0], PLINTH, c[1], c[0] + POST, top, c[1] + POST});
        }

        // The cap: two full-width bars across the ends, and two side bars fitted between them.
        this.box(0.0F,                  top - POST, 0.0F,          this.width,               top,        POST,                   Paint.PLAIN, Paint.PLAIN, Paint.PLAIN, 0);
        this.box(0.0F,                  top - POST, this.length - POST, this.width,          top,        this.length,            Paint.PLAIN, Paint.PLAIN, Paint.PLAIN, 0);
        // The drawn side bars fill only the gap between the end bars. Their solid boxes below span
        // the full length and overlap the end bars.
        this.box(0.0F,                  top - POST, POST,          POST,                     top,        this.length - POST,     Paint.PLAIN, Paint.PLAIN, Paint.PLAIN, 48);
        this.box(this.width - POST,     top - POST, POST,          this.width,               top,        this.length - POST,     Paint.PLAIN, Paint.PLAIN, Paint.PLAIN, 48);
        this.solidBoxes.add(new float[]{0.0F,               top - POST, 0.0F,          this.width,     top, POST});
        this.solidBoxes.add(new float[]{0.0F,               top - POST, this.length - POST, this.width, top, this.length});
        this.solidBoxes.add(new float[]{0.0F,               top - POST, 0.0F,          POST,           top, this.length});
        this.solidBoxes.add(new float[]{this.width - POST,  top - POST, 0.0F,          this.width,     top, this.length});
    }

    /**
     * A surface of revolution about the tube, from a profile of {y, radius} pairs. It is recorded as an
     * upright with its widest radius and the y range from the first to the last point of the profile.
     */
    void shell(final float[][] profile, final int sides)
    {
        // Starting half a step round, at π / sides, matches ring's vertices, so rims meet the
        // shell's facets.
        this.uprightTube(this.cx, this.cu, profile, sides, Math.PI / sides, Paint.CASING, null);

        // The profile must be non-empty, because profile[0] is read below. With no positive
        // radius, r stays 0.
        float r = 0.0F;
        for (final float[] point : profile)
        {
            if (point[1] > r)
            {
                r = point[1];
            }
        }
        this.uprights.add(new float[]{this.cx, this.cu, r, profile[0][0], profile[profile.length - 1][0]});
    }

    /** A banded collar about the tube from y0 to y1, closed above and below by rings down to the inner radius. */
    void flange(final float y0, final float y1, final float r, final float inner, final int sides)
    {
        this.uprightTube(this.cx, this.cu, new float[][]{{y0, r}, {y1, r}}, sides, Math.PI / sides, Paint.BANDED, null);
        this.ring(y1, r, inner, sides, true);
        this.ring(y0, r, inner, sides, false);
    }

    /** A flat ring facing up or down: one ring of outer vertices, one of inner, and a plated face between. */
    void ring(final float y, final float outer, final float inner, final int sides, final boolean up)
    {
        final double step = 2.0 * Math.PI / sides;
        // For example, 24 sides give a 15° step starting at 7.5°.
        final double start = Math.PI / sides;
        final float[] n = {0.0F, up ? 1.0F : -1.0F, 0.0F};

        // The outer rim sets up the plate frame; without one each segment is drawn as a plain quad.
        final List<float[]> rim = new ArrayList<>();
        for (int f = 0; f < sides; f++)
        {
            final double a = start + f * step;
            rim.add(new float[]{this.cx + (float) Math.cos(a) * outer, y, this.cu + (float) Math.sin(a) * outer});
        }

        final PlateFrame plates = this.roundFace(rim, n, Paint.PLAIN, 2.0F * outer);

        for (int f = 0; f < sides; f++)
        {
            final double a0 = start + f * step;
            final double a1 = a0 + step;

            final float[] o0 = {this.cx + (float) Math.cos(a0) * outer, y, this.cu + (float) Math.sin(a0) * outer};
            final float[] o1 = {this.cx + (float) Math.cos(a1) * outer, y, this.cu + (float) Math.sin(a1) * outer};
            final float[] i1 = {this.cx + (float) Math.cos(a1) * inner, y, this.cu + (float) Math.sin(a1) * inner};
            final float[] i0 = {this.cx + (float) Math.cos(a0) * inner, y, this.cu + (float) Math.sin(a0) * inner};

            if (plates == null)
            {
                this.orient(o0, o1, i1, i0, n, Paint.MID);
            }
            else if (dot(cross(sub(i1, o0), sub(i0, o1)), n) >= 0.0F)
            {
                plateIn(plates, List.of(o0, o1, i1, i0));
            }
            else
            {
                plateIn(plates, List.of(i0, i1, o1, o0));
            }
        }
    }

    /** The profile of a domed head rising (or falling) h from y0, as {y, radius} pairs ordered by rising y. */
    static float[][] head(final float y0, final float r, final float h, final boolean up)
    {
        // Stops at 82° rather than 90°, so the last point keeps a radius of about 0.14 r and the
        // dome stays open at its crown.
        final double[] angles = {0.0, 22.0, 40.0, 56.0, 70.0, 82.0};

        final float[][] profile = new float[angles.length][];
        for (int i = 0; i < angles.length; i++)
        {
            final double a = Math.toRadians(angles[i]);
            final float y = y0 + (up ? 1 : -1) * h * (float) Math.sin(a);
            // The points lie on the ellipse (radius / r)² + ((y - y0) / h)² = 1. For example, r 10
            // and h 6 give (y0, 10) at 0° and about (y0 + 5.94, 1.39) at 82°.
            profile[i] = new float[]{y, r * (float) Math.cos(a)};
        }

        if (!up)
        {
            // A falling head has falling y, so the points are reversed in place through the list
            // view to keep y rising.
            Collections.reverse(Arrays.asList(profile));
        }

        return profile;
    }

    /** The height of the dome's surface at a given radius, for placing a hoop on the curve. */
    static float headAt(final float y0, final float r, final float h, final float dr)
    {
        // Uses the same ellipse as head, so a hoop at radius dr sits on the dome. For example, dr
        // = 0.6 r gives y0 + 0.8 h. A dr past r clamps to y0. r must be positive.
        final float t = Math.min(1.0F, dr / r);
        return y0 + h * (float) Math.sqrt(Math.max(0.0F, 1.0F - t * t));
    }

    /** A port face alone, optionally lit, without the stub behind it. */
    void bossFace(final float a, final float r, final float y, final float w, final float h, final float out, final Paint paint, final boolean lit)
    {
        final float[] n = {(float) Math.cos(a), 0.0F, (float) Math.sin(a)};
        final float[][] axes = plane(n);
        final float[] centre = {this.cx + n[0] * (r + out), y, this.cu + n[2] * (r + out)};
        // Restores whatever glow state the caller had.
        final boolean was = this.glowing;
        this.glowing = lit;
        this.face(at(centre, axes[0], axes[1], -w / 2.0F, -h / 2.0F), axes[0], axes[1], w, h, paint, false);
        this.glowing = was;
    }

    /** A port boss: a face out at the end of a stub, with the stub's four sides running back towards the tube. */
    void boss(final float a, final float r, final float y, final float w, final float h, final float in, final float out, final Paint face, final Paint sides)
    {
        final float[] n = {(float) Math.cos(a), 0.0F, (float) Math.sin(a)};
        final float[][] axes = plane(n);
        final float[] right = axes[0], up = axes[1];
        final float[] centre = {this.cx + n[0] * (r + out), y, this.cu + n[2] * (r + out)};

        final float hw = w / 2.0F, hh = h / 2.0F;
        final float depth = out + in;

        // The face, and the four sides of the stub that runs back to the casing.
        final float[] origin = at(centre, right, up, -hw, -hh);
        this.face(origin, right, up, w, h, face, false);

        // The stub runs back horizontally by out + in, so b0 and b1 keep the rim's y.
        final float[] back = {-n[0] * depth, 0.0F, -n[2] * depth};
        final float[][] rim = {
            at(centre, right, up, -hw, -hh), at(centre, right, up, hw, -hh),
            at(centre, right, up, hw, hh), at(centre, right, up, -hw, hh)
        };
        // Edges 0 to 3 of the rim are bottom, right, top and left, so each side takes the outward
        // normal in that order.
        final float[][] outward = {{-up[0], -up[1], -up[2]}, right, up, {-right[0], -right[1], -right[2]}};

        for (int i = 0; i < 4; i++)
        {
            final float[] a0 = rim[i], a1 = rim[(i + 1) % 4];
            final float[] b0 = {a0[0] + back[0], a0[1], a0[2] + back[2]};
            final float[] b1 = {a1[0] + back[0], a1[1], a1[2] + back[2]};
            final float[] side = i == 0 ? outward[0] : i == 1 ? outward[1] : i == 2 ? outward[2] : outward[3];

            this.orient(b0, b1, a1, a0, side, sides);
        }
    }

    /**
     * A cabinet on the front of block {bx, by}: the cabinet itself, a trim along its top, a vent near its
     * bottom, and a lit screen in a bezel near its top.
     */
    void panel(final int bx, final int by)
    {
        final float[] cabinet = this.panelBox(bx, by);
        if (cabinet == null)
        {
            // Blocks too short for a cabinet get nothing at all, including no collision.
            return;
        }

        final float x0 = cabinet[0], y0 = cabinet[1], u0 = cabinet[2];
        final float x1 = cabinet[3], y1 = cabinet[4], u1 = cabinet[5];

        this.box(x0, y0, u0, x1, y1, u1, Paint.GEN_PLAIN, Paint.GEN_PLAIN, Paint.GEN_PLAIN, 2);

        this.box(x0 - 0.5F, y1 - 1.0F, u0 - 0.4F, x1 + 0.5F, y1, u1 + 0.5F, Paint.GEN_MID, Paint.GEN_LIT, Paint.GEN_DARK, 0);

        this.solidBoxes.add(new float[]{x0, y0, u0, x1, y1, u1});

        final float[] right = {-1.0F, 0.0F, 0.0F};
        final float[] up = {0.0F, 1.0F, 0.0F};

        // The vent sits 0.05 px in front of the cabinet face and runs along -x from x1 - 2. A 10
        // px cabinet gives a vent 6 px wide and 4 px tall.
        this.face(new float[]{x1 - 2.0F, y0 + 1.0F, u0 - 0.05F}, right, up, x1 - x0 - 4.0F, 4.0F, Paint.VENT, false);

        // The screen keeps its top and, in a cabinet under 14 px, starts no lower than y0 + 5, so
        // its bezel leaves the vent's lower 3 px showing as in the tallest cabinet.
        final float sx0 = x0 + 1.0F, sx1 = sx0 + 8.0F;
        final float sy0 = Math.max(y1 - 9.0F, y0 + 5.0F), sy1 = y1 - 3.0F;
        this.box(sx0 - 1.0F, sy0 - 1.0F, u0 - 0.6F, sx1 + 1.0F, sy1 + 1.0F, u0, Paint.DARK, Paint.MID, Paint.DEEP, 32);
        // Leaves glowing false afterwards, whatever it was before.
        this.glowing = true;
        this.face(new float[]{sx1, sy0, u0 - 0.65F}, right, up, sx1 - sx0, sy1 - sy0, Paint.M_SCREEN, false);
        this.glowing = false;

    }

    /**
     * The cabinet of block {bx, by}, as {x0, y0, u0, x1, y1, u1}, kept above the plinth and below the cap,
     * or null where that leaves less than ten pixels of height.
     */
    float @Nullable [] panelBox(final int bx, final int by)
    {
        final float y0 = Math.max(by * 16.0F + 1.0F, PLINTH);
        // For example, by 0 gives y0 = 5 and y1 = 15. That is exactly 10, so the cabinet is kept.
        final float y1 = Math.min(by * 16.0F + 15.0F, this.height - POST);

        if (y1 - y0 < 10.0F)
        {
            return null;
        }

        return new float[]{bx * 16.0F + 3.0F, y0, 0.5F, bx * 16.0F + 13.0F, y1, 3.5F};
    }

    /** Adds a nozzle for every port and returns the solid, cutout and glow buffers. */
    float[][] finish(final List<Port> ports)
    {
        for (final Port port : ports)
        {
            this.nozzle(port);
        }

        // Nozzles are added here, so call this only after every other part is drawn. The buffers
        // come back in the order solid, cutout, glow.
        return new float[][] {this.solid.toArray(), this.cutout.toArray(), this.glow.toArray()};
    }
}
