package net.torrorel.arcforge.steam;

import java.util.List;

import net.torrorel.arcforge.multiblock.DieselEngine;
import net.torrorel.arcforge.multiblock.DieselGeneratorLayout;
import net.torrorel.arcforge.multiblock.ModelFrame;

/// The diesel generator's model, built from the length the structure reports.
///
/// Along the length it runs radiator, engine, flywheel housing and alternator; the fan and the
/// coupling spin in the moving build, together with the rain flap on the exhaust stack.
public final class DieselGeneratorMesh extends ModelMesh {
	/// The texture sheet's size.
	public static final int SHEET_W = 128, SHEET_H = 256;

	/// The rotating axis's centre in the cross-section.
	private static final float CX = DieselGeneratorLayout.CX, SY = DieselGeneratorLayout.SHAFT_Y;

	private final DieselGeneratorLayout layout;
	/// While set, [turn] rotates points about the axis by the spin angle.
	private boolean spinning;
	/**
	 * Starts as the identity rotation (cos 1, sin 0), so `turn` leaves points where they are until
	 * `buildMoving` sets an angle.
	 */
	private double spinCos = 1, spinSin = 0;

	public DieselGeneratorMesh(final ModelFrame frame) {
		// The whole layout follows from the frame's length alone, through the engine picked for
		// that length.
		this(frame, DieselGeneratorLayout.of(DieselEngine.of(frame.length())));
	}

	private DieselGeneratorMesh(final ModelFrame frame, final DieselGeneratorLayout layout) {
		super(frame.alongX(), frame.flip(), DieselGeneratorLayout.WIDTH, layout.length, 0f, 0f, SHEET_W, SHEET_H);
		this.layout = layout;
		this.modules = true;
	}

	/// The fixed parts, as `{solid, cutout, glow}`.
	public float[][] buildStatic(final List<Port> ports) {
		startStatic();
		base();
		radiator();
		engine();
		turbochargers();
		generator();
		panel();
		for (Port p : ports) nozzle(p);
		// The array order is fixed as solid, cutout, glow, matching the doc comment above.
		return new float[][] { solid.toArray(), cutout.toArray(), glow.toArray() };
	}

	private void base() {
		final float len = layout.length, hy = DieselGeneratorLayout.TANK_TOP, rail = DieselGeneratorLayout.RAIL_TOP;
		// The pan, with a lip around its top edge.
		box(2, 0, 1, 46, hy, len - 1f, Paint.PLAIN, Paint.PLAIN, Paint.FOOTING, 0);
		// The four lip strips are each 0.4 wide and sit on the pan's top 1 unit, one per edge.
		box(1.6f, hy - 1f, 0.6f, 2.0f, hy, len - 0.6f, Paint.MID, null, Paint.DARK, 8);
		box(46.0f, hy - 1f, 0.6f, 46.4f, hy, len - 0.6f, Paint.MID, null, Paint.DARK, 4);
		box(2, hy - 1f, 0.6f, 46, hy, 1f, Paint.MID, null, Paint.DARK, 44);
		box(2, hy - 1f, len - 1f, 46, hy, len - 0.6f, Paint.MID, null, Paint.DARK, 28);
		solidBoxes.add(new float[] { 2, 0, 1, 46, hy, len - 1f });

		// The rails along the whole length, offset as a module.
		moduleOrigin = new float[] { 0, hy, 0 };
		for (float[] rl: DieselGeneratorLayout.RAILS)
			box(rl[0], hy, 0, rl[1], rail, len, Paint.STRAP, Paint.STRAP, null, 0);
		for (float[] rl: DieselGeneratorLayout.RAILS) solidBoxes.add(new float[] { rl[0], hy, 0, rl[1], rail, len });
		// Reset the origin to zero so the parts after the rails are not offset as a module.
		moduleOrigin = new float[] { 0, 0, 0 };

		// A short upright pipe at a corner of the pan, with a collar and a cap underneath.
		uprightTube(44, 3, new float[][] { { hy, 1 }, { hy + 3, 1 } }, 8, Math.PI / 8, Paint.BANDED, null);
		uprightTube(44, 3, new float[][] { { hy + 3, 1.6f }, { hy + 4, 1.6f } }, 8, Math.PI / 8, Paint.BANDED, Paint.MID);
		disc(new float[] { 44, hy + 3, 3 }, new float[] { 0, -1, 0 }, 1.6f, 8, Paint.SHADE, Paint.SHADE);

		// A recessed hatch on the pan's -X side, midway along.
		final float u = layout.length / 2f;
		box(1.4f, 1.5f, u - 4f, 2.0f, hy - 1.5f, u + 4f, Paint.LIT, null, null, 8);
		box(1.2f, 2.5f, u - 3f, 1.5f, hy - 2.5f, u + 3f, Paint.DEEP, null, null, 8);

		// Engine mounts on the rails, near each end of the engine.
		final float[][] r = DieselGeneratorLayout.RAILS;
		// Each mount is centred 4 in from an engine end and is 4 long, so the front one spans
		// engineU0 + 2 to engineU0 + 6.
		for (float lu: new float[] { layout.engineU0 + 4, layout.engineU1 - 4 }) {
			box(r[0][0] + 1, rail, lu - 2, 16, 13f, lu + 2, Paint.PLAIN, Paint.MID, Paint.SHADE, 8);
			box(32, rail, lu - 2, r[1][1] - 1, 13f, lu + 2, Paint.PLAIN, Paint.MID, Paint.SHADE, 4);
		}

		// Cross members under the alternator, near each of its ends.
		for (float aw: new float[] { layout.altU0 + 3, layout.altU1 - 3 }) {
			box(r[0][0] + 1, rail, aw - 2, r[1][1] - 1, rail + 1, aw + 2, Paint.SHADE, Paint.MID, null, 1);
		}
	}

	/// The radiator at the front end, with its fan shroud, guard and hoses to the engine.
	private void radiator() {
		final float[] rd = DieselGeneratorLayout.RADIATOR;
		final float x0 = rd[0], y0 = rd[1], u0 = rd[2];
		final float x1 = rd[3], y1 = rd[4], u1 = rd[5];
		// The core with its grille, and a post at each side.
		box(x0 + 2, y0 + 4, u0 + 1, x1 - 2, y1 - 2, u1, Paint.PLAIN, null, null, 16);
		face(new float[] { x1 - 2, y0 + 4, u0 + 1 }, new float[] { -1, 0, 0 },
				new float[] { 0, 1, 0 }, x1 - x0 - 4, y1 - y0 - 6, Paint.GRATE, false);
		for (float x: new float[] { x0, x1 - 2 })
			box(x, y0, u0, x + 2, y1 + 4, u1 + 1, Paint.PLAIN, Paint.MID, null, 1);
		// Tanks across the top and the bottom.
		prismX((u0 + u1) / 2 + 0.5f, y1 + 1.5f, x0 + 2, x1 - 2, 2.5f, Paint.BANDED, Paint.MID);
		prismX((u0 + u1) / 2 + 0.5f, y0 + 2.5f, x0 + 2, x1 - 2, 2.2f, Paint.BANDED, Paint.MID);
		solidBoxes.add(new float[] { x0, y0, u0, x1, y1 + 4, u1 + 1 });

		// The filler neck on top, with its cap.
		float tu = (u0 + u1) / 2 + 0.5f;
		uprightTube(x1 - 8, tu, new float[][] { { y1 + 3.5f, 0.9f }, { y1 + 5, 0.9f } }, 8, Math.PI / 8, Paint.BANDED, null);
		uprightTube(x1 - 8, tu, new float[][] { { y1 + 5, 1.7f }, { y1 + 6, 1.7f } }, 8, Math.PI / 8, Paint.BANDED, Paint.LIT);
		disc(new float[] { x1 - 8, y1 + 5, tu }, new float[] { 0, -1, 0 }, 1.7f, 8, Paint.SHADE, Paint.SHADE);

		// The fan shroud: a drum around the fan, lined inside, with rims at both ends.
		final float fr = 13, s0 = DieselGeneratorLayout.SHROUD_U0, s1 = DieselGeneratorLayout.SHROUD_U1;
		tube(new float[] { CX, SY, s0 }, new float[] { CX, SY, s1 }, fr, 20, Paint.BANDED);
		// The lining sits 0.4 inside the drum and its normal points at the axis, so it faces into
		// the shroud.
		for (int i = 0; i < 20; i++) {
			final double a0 = 2 * Math.PI * i / 20, a1 = 2 * Math.PI * (i + 1) / 20, mid = (a0 + a1) / 2;
			final float c0 = (float) Math.cos(a0) * (fr - 0.4f), d0 = (float) Math.sin(a0) * (fr - 0.4f);
			final float c1 = (float) Math.cos(a1) * (fr - 0.4f), d1 = (float) Math.sin(a1) * (fr - 0.4f);
			orient(new float[] { CX + c0, SY + d0, s0 }, new float[] { CX + c1, SY + d1, s0 },
					new float[] { CX + c1, SY + d1, s1 }, new float[] { CX + c0, SY + d0, s1 },
					new float[] { -(float) Math.cos(mid), -(float) Math.sin(mid), 0 }, Paint.SHADE);
		}
		ring(s1, fr + 0.8f, fr - 0.4f, 20);
		ringU(CX, SY, s1, fr + 0.8f, fr, 20, 0, false, Paint.MID, Paint.SHADE);
		ringU(CX, SY, s0, fr, fr - 0.4f, 20, 0, false, Paint.MID, Paint.SHADE);
		// The guard: three rings and eight spokes.
		final float gu = s1 - 0.4f;
		for (float rr: new float[] { 4, 7.5f, 11 })
			for (int i = 0; i < 16; i++) {
				final double a0 = 2 * Math.PI * i / 16, a1 = 2 * Math.PI * (i + 1) / 16;
				tube(new float[] { CX + (float) Math.cos(a0) * rr, SY + (float) Math.sin(a0) * rr, gu },
						new float[] { CX + (float) Math.cos(a1) * rr, SY + (float) Math.sin(a1) * rr, gu },
						0.35f, 4, Paint.BANDED);
			}
		for (int i = 0; i < 8; i++) {
			final double a = 2 * Math.PI * (i + 0.5) / 8;
			tube(new float[] { CX + (float) Math.cos(a) * 2.5f, SY + (float) Math.sin(a) * 2.5f, gu - 0.1f },
					new float[] { CX + (float) Math.cos(a) * fr, SY + (float) Math.sin(a) * fr, gu - 0.1f },
					0.3f, 4, Paint.BANDED);
		}
		// Cylinder entries are `{centre x, centre y, radius, start u, end u}`, the same drum drawn
		// above.
		solidCylinders.add(new float[] { CX, SY, fr, s0, s1 });

		// Hoses from the top of the radiator to the engine.
		for (float x: new float[] { x0 + 1, x1 - 1 }) {
			// Each hose runs to the engine side nearest its post: a post left of CX ends at x 15,
			// the other at x 33.
			tube(new float[] { x, y1 + 3, u1 + 1 }, new float[] { x < CX ? 15 : 33, 32, layout.engineU0 + 1 }, 0.6f, 4, Paint.BANDED);
		}
	}

	/// A flat ring around the axis at `u`.
	private void ring(final float u, final float outer, final float inner, final int sides) {
		ringU(CX, SY, u, outer, inner, sides, 0, true, Paint.MID, Paint.SHADE);
	}

	private void engine() {
		final float u0 = layout.engineU0, u1 = layout.engineU1;
		final float cx0 = DieselGeneratorLayout.CASE_X0, cx1 = DieselGeneratorLayout.CASE_X1, cy0 = DieselGeneratorLayout.CASE_Y0, cy1 = DieselGeneratorLayout.CASE_Y1;
		// The sump and the crankcase.
		box(DieselGeneratorLayout.PAN_X0, DieselGeneratorLayout.PAN_Y0, u0 + 2, DieselGeneratorLayout.PAN_X1, cy0, u1 - 2, Paint.PLAIN, null, Paint.DARK, 2);
		box(cx0, cy0, u0, cx1, cy1, u1, Paint.PLAIN, Paint.PLAIN, null, 1);
		solidBoxes.add(new float[] { cx0, cy0, u0, cx1, cy1, u1 });
		// A flange around the crankcase's foot.
		box(cx0 - 0.5f, cy0, u0 - 0.5f, cx1 + 0.5f, cy0 + 1, u1 + 0.5f, Paint.MID, Paint.LIT, Paint.DARK, 0);
		// A cover on the front end of the block.
		box(cx0 + 2, cy0 + 1, u0 - 1.5f, cx1 - 2, cy1 + 4, u0, Paint.PLAIN, Paint.MID, null, 32);

		// A bank on each side, each with its exhaust manifold.
		for (int side = -1; side <= 1; side += 2) {
			bank(side);
			exhaustManifold(side);
		}

		// The intake plenum between the banks, with a rim on top.
		final float[] in = DieselGeneratorLayout.INTAKE;
		box(in[0], in[1], u0 + 1, in[2], in[3] - 1, u1 - 1, Paint.PLAIN, null, null, 3);
		box(in[0] - 0.4f, in[3] - 1, u0 + 0.6f, in[2] + 0.4f, in[3], u1 - 0.6f, Paint.MID, Paint.LIT, Paint.DARK, 0);
		solidBoxes.add(new float[] { in[0], in[1], u0 + 1, in[2], in[3], u1 - 1 });
	}

	/// One cylinder bank, tilted as the layout gives it: the block, a flange where the head
	/// meets it, and a cover over each cylinder with two bolts.
	private void bank(final int side) {
		final float[] b = DieselGeneratorLayout.bank(side);
		final float[] out = { b[2], b[3], 0 };        // out along the head-facing direction
		// `across` is `out` turned a quarter turn (dot product b2*b3 - b3*b2 = 0). Multiplying by
		// `side` mirrors it between the two banks.
		final float[] across = { b[3] * side, -b[2] * side, 0 };
		final float[] along = { 0, 0, 1 };
		final float depth = DieselGeneratorLayout.BANK_DEPTH, height = DieselGeneratorLayout.BANK_HEIGHT, u0 = layout.engineU0 + 1, u1 = layout.engineU1 - 1;
		// The foot is moved back half the depth along `across`, so the block is centred on the
		// bank point.
		final float[] foot = { b[0] - across[0] * depth / 2, b[1] - across[1] * depth / 2, u0 };

		obox(foot, across, out, along, depth, height, u1 - u0, Paint.PLAIN, Paint.PLAIN);

		// The flange where the head meets the block.
		final float[] joint = add(foot, scale(out, height - 3));
		obox(add(add(joint, scale(across, -0.4f)), new float[] { 0, 0, -0.4f }),
				across, out, along, depth + 0.8f, 0.8f, u1 - u0 + 0.8f, Paint.MID, Paint.LIT);

		// A cover over each cylinder, with a bolt near each end.
		final float inset = DieselGeneratorLayout.COVER_INSET, coverH = DieselGeneratorLayout.COVER_HEIGHT;
		final float[] top = add(foot, scale(out, height));
		for (float[] c: layout.cylinders()) {
			final float[] at = { top[0] + across[0] * inset, top[1] + across[1] * inset, c[0] };
			obox(at, across, out, along, depth - 2 * inset, coverH, c[1] - c[0], Paint.MID, Paint.LIT);
			// The bolts are centred across the cover's width and rest on its top face.
			final float[] mid = add(at, add(scale(across, (depth - 2 * inset) / 2 - 0.4f), scale(out, coverH)));
			for (float bu: new float[] { c[0] + 1, c[1] - 1.8f })
				obox(new float[] { mid[0], mid[1], bu }, across, out, along, 0.8f, 0.5f, 0.8f, Paint.RIVET, Paint.RIVET);
		}
	}

	/// The exhaust manifold along a bank, with a pipe from each cylinder into it.
	private void exhaustManifold(final int side) {
		final float[] m = manifold(side);
		final float[] b = DieselGeneratorLayout.bank(side);
		final float r = DieselGeneratorLayout.EXHAUST_R;
		prismU(m[0], m[1], new float[][] { { layout.engineU0 + 1.5f, r }, { layout.engineU1 - 1, r } },
				8, Math.PI / 8, Paint.BANDED, Paint.MID, Paint.SHADE, null);
		final float[] across = { b[3] * side, -b[2] * side };
		for (float[] c: layout.cylinders()) {
			final float u = (c[0] + c[1]) / 2;
			// From the bank's outer face, level with the cylinder, to the manifold's axis.
			final float fx = b[0] - across[0] * DieselGeneratorLayout.BANK_DEPTH / 2 + b[2] * 6.5f, fy = b[1] - across[1] * DieselGeneratorLayout.BANK_DEPTH / 2 + b[3] * 6.5f;
			tube(new float[] { fx, fy, u }, new float[] { m[0], m[1], u }, 0.8f, 4, Paint.BANDED);
		}
		solidCylinders.add(new float[] { m[0], m[1], r, layout.engineU0 + 1.5f, layout.engineU1 - 1 });
	}

	/// The exhaust manifold's axis beside a bank.
	private static float[] manifold(final int side) {
		final float[] b = DieselGeneratorLayout.bank(side);
		final float[] across = { b[3] * side, -b[2] * side };
		// `half` is half of `bank`'s depth of 9. The axis sits 3.2 beyond the bank's outer face
		// and 5 along `out`.
		final float half = 4.5f, reach = 3.2f;
		return new float[] { b[0] - across[0] * (half + reach) + b[2] * 5,
			b[1] - across[1] * (half + reach) + b[3] * 5 };
	}

	/// The turbochargers with their pipes, the aftercooler between them, and the silencer and
	/// exhaust stack on top.
	private void turbochargers() {
		final float tr = DieselGeneratorLayout.TURBO_R, ty = DieselGeneratorLayout.TURBO_Y, tl = DieselGeneratorLayout.TURBO_LENGTH;
		// The aftercooler between the two.
		final float[] ac = layout.aftercooler();
		box(ac[0], ac[1], ac[2], ac[3], ac[4] - 1, ac[5], Paint.PLATE, null, null, 3);
		box(ac[0] - 0.5f, ac[4] - 1, ac[2] - 0.5f, ac[3] + 0.5f, ac[4], ac[5] + 0.5f, Paint.MID, Paint.LIT, Paint.DARK, 0);
		solidBoxes.add(ac);

		// The silencer's height and radius, which the turbo pipes run to.
		final float sy = DieselGeneratorLayout.SILENCER_Y, sr = DieselGeneratorLayout.SILENCER_R;

		for (float[] t: layout.turbos()) {
			final float x = t[0], u = t[1];
			// A turbo left of the axis takes the manifold of side -1; any other takes side 1.
			final int side = x < CX ? -1 : 1;
			// The housing: turbine half, compressor half and a band between.
			prismU(x, ty, new float[][] { { u, tr }, { u + tl / 2, tr } }, 12, 0, Paint.BANDED, Paint.MID, Paint.SHADE, null);
			prismU(x, ty, new float[][] { { u - tl / 2, tr - 0.8f }, { u, tr - 0.8f } }, 12, 0, Paint.BANDED, Paint.MID, Paint.SHADE, null);
			prismU(x, ty, new float[][] { { u - 0.4f, tr + 0.4f }, { u + 0.4f, tr + 0.4f } }, 12, 0, Paint.BANDED, Paint.MID, Paint.SHADE, null);
			solidCylinders.add(new float[] { x, ty, tr, u - tl / 2, u + tl / 2 });

			// From the exhaust manifold into the turbine.
			final float[] m = manifold(side);
			tube(new float[] { m[0], m[1], u + tl / 4 }, new float[] { x, ty, u + tl / 4 }, 1.2f, 8, Paint.BANDED);
			// Charge air to the aftercooler, ending just inside its side.
			final float acx = (side < 0 ? ac[0] : ac[3]) - side * 1.5f;
			// The end's u is clamped to 2 short of the aftercooler's far end, so the pipe never
			// ends beyond it.
			tube(new float[] { x, ty - 1, u - tl / 4 }, new float[] { acx, ty - 1, Math.min(u - tl / 4, ac[5] - 2) }, 0.9f, 8, Paint.BANDED);
			// Exhaust up from the turbine and across into the silencer.
			tube(new float[] { x, ty + tr - 0.3f, u + tl / 4 }, new float[] { x, sy, u + tl / 4 }, 1.0f, 8, Paint.BANDED);
			// Stops 0.3 inside the silencer's surface, so the pipe meets the shell without a gap.
			tube(new float[] { x, sy, u + tl / 4 }, new float[] { CX + side * (sr - 0.3f), sy, u + tl / 4 }, 1.0f, 8, Paint.BANDED);
			// A block at the elbow.
			box(x - 1.2f, sy - 1.2f, u + tl / 4 - 1.2f, x + 1.2f, sy + 1.2f, u + tl / 4 + 1.2f, Paint.MID, Paint.LIT, Paint.SHADE, 0);
		}

		// The silencer, with a band near each end.
		float[] s = layout.silencer();
		prismU(CX, sy, new float[][] { { s[0], sr }, { s[1], sr } }, 16, 0, Paint.BANDED, Paint.PLAIN, Paint.SHADE, null);
		for (float u: new float[] { s[0] + 1.5f, s[1] - 1.5f })
			prismU(CX, sy, new float[][] { { u - 0.6f, sr + 0.5f }, { u + 0.6f, sr + 0.5f } }, 16, 0, Paint.BANDED, Paint.MID, Paint.SHADE, null);
		solidCylinders.add(new float[] { CX, sy, sr, s[0], s[1] });

		// Two supports from the intake up to the silencer.
		for (float u: new float[] { s[0] + 4, s[1] - 4 }) {
			box(CX - 1, DieselGeneratorLayout.INTAKE[3], u - 0.8f, CX + 1, sy - sr + 0.4f, u + 0.8f, Paint.FACE, Paint.MID, null, 3);
		}

		// The exhaust stack rising out of the silencer, with a collar at its foot and an open mouth.
		final float ou = layout.outletU(), or = DieselGeneratorLayout.OUTLET_R, otop = DieselGeneratorLayout.OUTLET_TOP, foot = sy + sr - 2.5f;
		uprightTube(CX, ou, new float[][] { { foot, or }, { otop, or } }, 8, Math.PI / 8, Paint.BANDED, null);
		uprightTube(CX, ou, new float[][] { { foot, or + 0.6f }, { sy + sr + 1, or + 0.6f } }, 8, Math.PI / 8, Paint.BANDED, Paint.MID);
		mouth(CX, ou, otop, or, or - 0.35f, 3.0f);
		// The bracket for the rain flap's hinge.
		box(CX - 0.6f, otop - 1, ou + or - 0.2f, CX + 0.6f, otop + 0.1f, ou + or + 0.6f, Paint.MID, Paint.LIT, Paint.SHADE, 0);
		// Upright entries are `{x, u, radius, bottom y, top y}`.
		uprights.add(new float[] { CX, ou, or, sy, otop });
	}

	/// The stack's open top: a rim, the inner wall going down `depth`, and a dark floor there.
	private void mouth(final float x, final float u, final float top, final float outer, final float inner, final float depth) {
		final double step = Math.PI / 4;
		// Eight faces starting at PI/8, as in the stack's `uprightTube` calls, so the rim's facets
		// line up with the stack's.
		final double start = Math.PI / 8;
		for (int f = 0; f < 8; f++) {
			final double a0 = start + f * step, a1 = a0 + step, mid = (a0 + a1) / 2;
			final float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
			final float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
			final float[] o0 = { x + c0 * outer, top, u + s0 * outer }, o1 = { x + c1 * outer, top, u + s1 * outer };
			final float[] i0 = { x + c0 * inner, top, u + s0 * inner }, i1 = { x + c1 * inner, top, u + s1 * inner };
			orient(o0, o1, i1, i0, new float[] { 0, 1, 0 }, Paint.MID);
			final float[] b0 = { i0[0], top - depth, i0[2] }, b1 = { i1[0], top - depth, i1[2] };
			orient(i0, i1, b1, b0, new float[] { -(float) Math.cos(mid), 0, -(float) Math.sin(mid) }, Paint.DARK);
			// First and last corners coincide, so each floor piece is a triangle out to the
			// centre.
			orient(new float[] { x, top - depth, u }, b0, b1, new float[] { x, top - depth, u }, new float[] { 0, 1, 0 }, Paint.DEEP);
		}
	}

	/// The flywheel housing and the alternator, with its vents, end bell and terminal box.
	private void generator() {
		final float r = DieselGeneratorLayout.BELL_R;
		final float u0 = layout.bellU0, u1 = layout.bellU1;
		// The flywheel housing, flared at the engine end, with a ring of bolts.
		prismU(CX, SY, new float[][] { { u0, r - 2 }, { u0 + 1.5f, r }, { u1, r } }, 20, 0, Paint.BANDED, null, null, null);
		ringU(CX, SY, u0, r - 2, 0, 20, 0, false, Paint.PLAIN, Paint.SHADE);
		ringU(CX, SY, u1, r, 0, 20, 0, true, Paint.PLAIN, Paint.SHADE);
		for (int i = 0; i < 12; i++) {
			final double a = 2 * Math.PI * (i + 0.5) / 12;
			final float bx = CX + (float) Math.cos(a) * (r + 0.3f), by = SY + (float) Math.sin(a) * (r + 0.3f);
			box(bx - 0.4f, by - 0.4f, u1 - 1, bx + 0.4f, by + 0.4f, u1 - 0.2f, Paint.RIVET, Paint.RIVET, Paint.DARK, 0);
		}
		solidCylinders.add(new float[] { CX, SY, r, u0, u1 });

		// The alternator's body.
		final float x0 = DieselGeneratorLayout.ALT_X0, x1 = DieselGeneratorLayout.ALT_X1, y0 = 12, y1 = DieselGeneratorLayout.ALT_Y1;
		final float a0 = layout.altU0, a1 = layout.altU1;
		box(x0, y0, a0, x1, y1, a1, Paint.GEN_PLATE, Paint.GEN_PLAIN, null, 49);
		solidBoxes.add(new float[] { x0, y0, a0, x1, y1, a1 });
		// Two vents on each side.
		final float span = (a1 - a0 - 10) / 2;
		for (int side = 0; side < 2; side++) {
			final float[] normal = { side == 0 ? -1 : 1, 0, 0 };
			final float[][] axes = plane(normal);
			final float[] right = axes[0], up = axes[1];
			// 0.05 off the body's face, so the vent does not lie in the same plane.
			final float x = side == 0 ? x0 - 0.05f : x1 + 0.05f;
			for (int i = 0; i < 2; i++) {
				// Vents start from whichever end `right` points away from, so both sides fill the
				// same stretch.
				final float start = right[2] > 0 ? a0 + 3 + i * (span + 4) : a1 - 3 - i * (span + 4);
				face(new float[] { x, y0 + 7, start }, right, up, Math.min(12, span - 1), 12, Paint.VENT, false);
			}
		}
		// A band around the middle, and a rim at each end.
		float band = (a0 + a1) / 2;
		box(x0 - 0.3f, y0 + 1, band - 1, x1 + 0.3f, y1 + 0.3f, band + 1, Paint.FE, Paint.FE_LIT, null, 1);
		for (float u: new float[] { a0, a1 - 1 })
			box(x0 - 0.5f, y0, u, x1 + 0.5f, y1 + 0.5f, u + 1, Paint.GEN_MID, Paint.GEN_LIT, null, 1);

		// The end bell behind the alternator, with its bearing cap.
		final float bu = layout.altBellU;
		box(x0 + 3, y0 + 2, a1, x1 - 3, y1 - 3, bu, Paint.GEN_PLAIN, Paint.GEN_PLAIN, Paint.GEN_DARK, 0);
		prismU(CX, SY, new float[][] { { bu, 3 }, { bu + 1, 3 } }, 12, 0, Paint.BANDED, Paint.MID, Paint.SHADE, null);
		// The terminal box on top, with three cable glands on its +X side.
		float t0 = a0 + 3, t1 = Math.min(a1 - 3, a0 + 13);
		box(16, y1, t0, 32, y1 + 4, t1, Paint.GEN_PLAIN, null, null, 3);
		box(15.6f, y1 + 4, t0 - 0.4f, 32.4f, y1 + 5, t1 + 0.4f, Paint.GEN_MID, Paint.GEN_LIT, Paint.GEN_DARK, 0);
		for (int i = 0; i < 3; i++) {
			// Spreads three glands evenly. With t1 - t0 = 10 they sit at t0 + 2, t0 + 5 and t0 +
			// 8.
			float gu = t0 + 2 + i * (t1 - t0 - 4) / 2;
			box(32, y1 + 1, gu - 1, 33.5f, y1 + 3, gu + 1, Paint.FE, Paint.FE_LIT, Paint.FE_DARK, 0);
			box(33.5f, y1 + 1.5f, gu - 0.5f, 36, y1 + 2.5f, gu + 0.5f, Paint.DARK, null, null, 4);
		}
		solidBoxes.add(new float[] { 16, y1, t0, 32, y1 + 5, t1 });
	}

	/// The control panel beside the alternator, on the +X side.
	private void panel() {
		// Two brackets hold it off the alternator.
		final float x0 = DieselGeneratorLayout.PANEL_X0, x1 = DieselGeneratorLayout.PANEL_X1, y0 = DieselGeneratorLayout.PANEL_Y0, y1 = DieselGeneratorLayout.PANEL_Y1;
		final float u0 = layout.altU0 + 3, u1 = layout.altU0 + 13;
		for (float y: new float[] { y0 + 2, y1 - 3 })
			box(38, y, u0 + 2, x0, y + 1, u1 - 2, Paint.STRAP, Paint.MID, Paint.SHADE, 0);
		box(x0, y0, u0, x1, y1, u1, Paint.GEN_PLAIN, Paint.GEN_MID, Paint.GEN_DARK, 0);
		solidBoxes.add(new float[] { x0, y0, u0, x1, y1, u1 });
		// The door's edges.
		final float fx = x1 + 0.3f;
		box(x1, y0 + 0.5f, u0 + 0.5f, fx, y1 - 0.5f, u0 + 1, Paint.GEN_LIT, null, null, 4);
		box(x1, y0 + 0.5f, u1 - 1, fx, y1 - 0.5f, u1 - 0.5f, Paint.GEN_DARK, null, null, 4);

		// A lit screen in a recess.
		final float[] normal = { 1, 0, 0 };
		final float[][] axes = plane(normal);
		final float[] right = axes[0], up = axes[1];
		float sw = 6, sh = 4, su = (u0 + u1) / 2;
		box(x1, y1 - 7, su - sw / 2 - 0.6f, x1 + 0.4f, y1 - 7 + sh + 1.2f, su + sw / 2 + 0.6f, Paint.DEEP, Paint.MID, null, 4);
		// Only the screen is drawn with `glowing` set. It is cleared at once so the buttons are
		// not drawn glowing.
		glowing = true;
		// The -sw/2 offset centres the screen on `su`.
		face(at(new float[] { x1 + 0.45f, y1 - 6.4f, su }, right, up, -sw / 2, 0),
				right, up, sw, sh, Paint.M_SCREEN, false);
		glowing = false;

		// The buttons.
		Paint[] lamp = { Paint.LIT, Paint.FE_LIT, Paint.FE };
		for (int i = 0; i < 3; i++) {
			// The buttons sit at su - 2.5, su and su + 2.5.
			float bu = su - 2.5f + i * 2.5f;
			box(x1, y0 + 2, bu - 0.6f, x1 + 0.6f, y0 + 3.2f, bu + 0.6f, lamp[i], lamp[i], null, 4);
		}
	}

	/// A box from corner `o` along the edges `a`, `b` and `c`, `w`, `h` and `l` long; `top`
	/// paints the face toward `b`, `sides` the rest.
	private void obox(final float[] o, final float[] a, final float[] b, final float[] c,
			final float w, final float h, final float l, final Paint sides, final Paint top) {
		final float[][] p = new float[8][];
		for (int i = 0; i < 8; i++) {
			// Bit 0 of the corner index steps along `a`, bit 1 along `b`, bit 2 along `c`. p[0] is
			// `o` and p[7] the far corner.
			final float fa = (i & 1) != 0 ? w : 0, fb = (i & 2) != 0 ? h : 0, fc = (i & 4) != 0 ? l : 0;
			p[i] = new float[] { o[0] + a[0] * fa + b[0] * fb + c[0] * fc,
				o[1] + a[1] * fa + b[1] * fb + c[1] * fc, o[2] + a[2] * fa + b[2] * fb + c[2] * fc };
		}
		final float[] na = { -a[0], -a[1], -a[2] }, nb = { -b[0], -b[1], -b[2] }, nc = { -c[0], -c[1], -c[2] };
		orient(p[0], p[4], p[6], p[2], na, sides);
		orient(p[1], p[3], p[7], p[5], a, sides);
		orient(p[2], p[6], p[7], p[3], b, top);
		orient(p[0], p[1], p[5], p[4], nb, sides);
		orient(p[0], p[2], p[3], p[1], nc, sides);
		orient(p[4], p[5], p[7], p[6], c, sides);
	}
	private static float[] add(final float[] a, final float[] b) { return new float[] { a[0] + b[0], a[1] + b[1], a[2] + b[2] }; }
	private static float[] scale(final float[] v, final float s) { return new float[] { v[0] * s, v[1] * s, v[2] * s }; }

	/// The moving parts at `angle` degrees of spin - the radiator fan, its shaft and the
	/// coupling - and the rain flap lifted `flap` degrees.
	public float[] buildMoving(final float angle, final float flap) {
		// A fresh buffer, so each call returns only this frame's moving parts.
		solid = new Floats();
		glowing = false;
		// Set before the fan and coupling, so `turn` spins every point they emit about the axis.
		spinning = true;
		spinCos = Math.cos(Math.toRadians(angle));
		spinSin = Math.sin(Math.toRadians(angle));

		// Six fan blades, each pitched across the fan's plane, painted front and back.
		final float u = DieselGeneratorLayout.FAN_U, reach = 11.5f;
		for (int blade = 0; blade < 6; blade++) {
			final double a = 2 * Math.PI * blade / 6;
			final float c = (float) Math.cos(a), s = (float) Math.sin(a), w = 2;
			// p0 and p1 lie at u - 0.6 and p2 and p3 at u + 0.6, with the side offsets swapped, so
			// each blade is pitched across the plane.
			final float[] p0 = { CX + c * 2.5f - s * w, SY + s * 2.5f + c * w, u - 0.6f };
			final float[] p1 = { CX + c * reach - s * w, SY + s * reach + c * w, u - 0.6f };
			final float[] p2 = { CX + c * reach + s * w, SY + s * reach - c * w, u + 0.6f };
			final float[] p3 = { CX + c * 2.5f + s * w, SY + s * 2.5f - c * w, u + 0.6f };
			// The same quad is drawn twice with opposite normals, so the blade shows from both
			// sides.
			orient(p0, p1, p2, p3, new float[] { 0, 0, -1 }, Paint.BLADE);
			orient(p0, p1, p2, p3, new float[] { 0, 0, 1 }, Paint.BLADE_BACK);
		}
		// The hub, and the shaft back to the engine.
		tube(new float[] { CX, SY, u - 1.2f }, new float[] { CX, SY, u + 1.2f }, 2.6f, 8, Paint.BANDED);
		// The shaft ends at engineU0 - 1.5, the face of the block's front cover.
		tube(new float[] { CX, SY, u + 1.2f }, new float[] { CX, SY, layout.engineU0 - 1.5f }, 1.0f, 6, Paint.SHADE);

		// The coupling between engine and alternator, with a ring of bolts.
		final float r = DieselGeneratorLayout.COUPLING_R, c0 = layout.couplingU0, c1 = layout.couplingU1;
		tube(new float[] { CX, SY, c0 }, new float[] { CX, SY, c1 }, r, 10, Paint.BANDED);
		for (int i = 0; i < 6; i++) {
			final double a6 = 2 * Math.PI * i / 6;
			final float bx = CX + (float) Math.cos(a6) * (r + 0.3f), by = SY + (float) Math.sin(a6) * (r + 0.3f);
			final float bu = (c0 + c1) / 2;
			box(bx - 0.5f, by - 0.5f, bu - 0.5f, bx + 0.5f, by + 0.5f, bu + 0.5f, Paint.RIVET, Paint.RIVET, Paint.DARK, 0);
		}

		// Cleared before the flap, so the flap is not carried round the fan's axis.
		spinning = false;
		rainFlap(flap);
		return solid.toArray();
	}

	/// The rain flap on top of the exhaust stack: a disc hung on a horizontal hinge, lying flat
	/// across the mouth at `lift` 0 and swinging up as `lift` grows.
	private void rainFlap(final float lift) {
		// The flap's radius is the stack's 1.8 plus 0.5 overhang.
		final float r = DieselGeneratorLayout.OUTLET_R + 0.5f, thick = 0.4f, otop = DieselGeneratorLayout.OUTLET_TOP, ou = layout.outletU();
		final double pa = Math.toRadians(lift);
		final float[] across = { 1, 0, 0 };
		// At lift 0, `along` is (0, 0, -1) and `normal` points up, so the flap lies flat. At lift
		// 90, `along` points up and `normal` is +Z, so it stands on the hinge.
		final float[] along = { 0, (float) Math.sin(pa), -(float) Math.cos(pa) };
		final float[] normal = { 0, (float) Math.cos(pa), (float) Math.sin(pa) };
		// The hinge is the stack's lip, on the mouth's +Z edge.
		final float[] hinge = { CX, otop + 0.2f, ou + DieselGeneratorLayout.OUTLET_R + 0.4f };
		// The centre is r along from the hinge. At lift 0 that is u = ou + 2.2 - 2.3 = ou - 0.1,
		// over the mouth.
		roundPlate(new float[] { hinge[0] + along[0] * r, hinge[1] + along[1] * r, hinge[2] + along[2] * r },
			across, along, normal, r, thick, Paint.MID, Paint.SHADE, Paint.DARK);
		// The hinge pin.
		tube(new float[] { CX - 1.2f, otop + 0.4f, ou + DieselGeneratorLayout.OUTLET_R + 0.4f }, new float[] { CX + 1.2f, otop + 0.4f, ou + DieselGeneratorLayout.OUTLET_R + 0.4f }, 0.35f, 4, Paint.BANDED);
	}

	/// A disc `thick` deep from `centre` along `normal`: a top, an underside and the rim between.
	private void roundPlate(final float[] centre, final float[] across, final float[] along, final float[] normal,
			final float r, final float thick, final Paint top, final Paint under, final Paint rim) {
		final int sides = 16;
		final double step = 2 * Math.PI / sides;
		final float[] down = { -normal[0], -normal[1], -normal[2] };
		final float[] lid = { centre[0] + normal[0] * thick, centre[1] + normal[1] * thick, centre[2] + normal[2] * thick };
		for (int f = 0; f < sides; f++) {
			final double a0 = f * step, a1 = a0 + step, mid = (a0 + a1) / 2;
			final float[] p0 = rimPoint(centre, across, along, r, a0), p1 = rimPoint(centre, across, along, r, a1);
			final float[] q0 = rimPoint(lid, across, along, r, a0), q1 = rimPoint(lid, across, along, r, a1);
			// The top and underside are fans of triangles (first and last corner repeated).
			orient(lid, q0, q1, lid, normal, top);
			orient(centre, p0, p1, centre, down, under);
			final float c = (float) Math.cos(mid), s = (float) Math.sin(mid);
			// The rim normal points outward at the segment's middle angle.
			orient(p0, p1, q1, q0,
				new float[] { across[0] * c + along[0] * s, across[1] * c + along[1] * s, across[2] * c + along[2] * s }, rim);
		}
	}
	private static float[] rimPoint(final float[] c, final float[] across, final float[] along, final float r, final double a) {
		final float x = (float) Math.cos(a) * r, y = (float) Math.sin(a) * r;
		return new float[] { c[0] + across[0] * x + along[0] * y, c[1] + across[1] * x + along[1] * y, c[2] + across[2] * x + along[2] * y };
	}

	@Override float[] turn(final float[] p) {
		if (!spinning) return p;
		final float dx = p[0] - CX, dy = p[1] - SY;
		// Rotates about (CX, SY) in the cross-section and leaves the length coordinate alone. At
		// 90 degrees, (CX + 1, SY) goes to (CX, SY + 1).
		return new float[] { CX + (float) (dx * spinCos - dy * spinSin), SY + (float) (dx * spinSin + dy * spinCos), p[2] };
	}
}
