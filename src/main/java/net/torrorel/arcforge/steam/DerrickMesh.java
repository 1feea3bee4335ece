package net.torrorel.arcforge.steam;

import static net.torrorel.arcforge.steam.ModelMesh.Paint.*;

import java.util.List;

import net.torrorel.arcforge.multiblock.DerrickLayout;
import net.torrorel.arcforge.multiblock.ModelFrame;

/**
 * The Drilling Derrick's mesh.
 *
 * <pre>
 *   crown (130) -- platform with hand-rails, sheaves and a gin pole, with the
 *                  ladder running up to it
 *       |
 *   tower       -- four legs tied with girts and X-bracing, with a ladder on one face
 *       |
 *   rotary table (24,24) on a 48 x 48 deck standing on piers
 *   drawworks + engine house
 * </pre>
 *
 * All coordinates are model units, local to the structure.
 */
public final class DerrickMesh extends ModelMesh {

   public static final int SHEET_W = 128;
   public static final int SHEET_H = 256;

   /** Rotary-hole centre line, model blocks. Box x and z are equal. */
   private static final float CENTER = DerrickLayout.C;
   /** Outer square extent. */
   private static final float SPAN = DerrickLayout.WIDTH;

   /** True while the kelly and string are rotated about the rotary hole. */
   private boolean kellyTurning;
   /** True while the drawworks drums are rotated about their transverse axis. */
   private boolean drumTurning;
   private double  turnCos = 1;
   private double  turnSin = 0;

   public DerrickMesh(final ModelFrame frame) {
      super(frame.alongX(), frame.flip(), SPAN, SPAN, 0, 0, SHEET_W, SHEET_H);
      this.modules = true;
   }

   // ---- static pieces --------------------------------------------------------

   /** The standing machine (solid, cutout, glowing arrays). */
   public float[][] buildStatic(final List<Port> ports) {
      startStatic();
      deck();
      rotaryTable();
      tower();
      crown();
      drawworks();
      engineHouse();
      ladder();
      for (final Port port : ports) nozzle(port);
      // The order is solid, cutout, glow, and callers read them by position.
      return new float[][] { solid.toArray(), cutout.toArray(), glow.toArray() };
   }

   private void deck() {
      final float top = DerrickLayout.DECK_TOP, plate = DerrickLayout.DECK_PLATE;
      final float y0 = top - plate;
      // Deck plating around the rotary hole, with a gap in the z = 0 edge
      // between x 29 and 41.
      final float rotMin = CENTER - DerrickLayout.HOLE, rotMax = CENTER + DerrickLayout.HOLE;
      //either side of the rotary hole, spanning the full deck
      box(0, y0, DerrickLayout.DECK_U0, SPAN, top, rotMin, MID, DECK, SHADE, 0);
      // With the first band at z 4–19, this one at z 29–48 and the two side pieces below, the
      // plating leaves a 10 x 10 opening at x and z 19–29 for the rotary table.
      box(0, y0, rotMax, SPAN, top, SPAN, MID, DECK, SHADE, 0);
      //beside the hole, between the two bands
      box(0, y0, rotMin, rotMin, top, rotMax, MID, DECK, SHADE, 48);
      box(rotMax, y0, rotMin, SPAN, top, rotMax, MID, DECK, SHADE, 48);
      //the edge strip, on both sides of the gap
      box(0, y0, 0, DerrickLayout.STAIR_X0, top, DerrickLayout.DECK_U0, MID, DECK, SHADE, 32);
      box(DerrickLayout.STAIR_X1, y0, 0, SPAN, top, DerrickLayout.DECK_U0, MID, DECK, SHADE, 32);
      this.moduleOrigin = new float[] { 0, 0, 0 };
      //piers under the deck on a 3 x 3 grid, less the centre
      for (final float x : new float[] { 0.5F, 22.5F, 44.5F }) {
         for (final float z : new float[] { 0.5F, 22.5F, 44.5F }) {
            // The tolerance check picks out the middle pier (22.5–25.5), which would stand inside
            // the opening.
            if (Math.abs(x - 22.5F) < 0.1F && Math.abs(z - 22.5F) < 0.1F) continue; //the rotary table sits there
            box(x, 0, z, x + 3, y0, z + 3, STRAP, null, null, 3);
         }
      }
      //frame beams under the deck edges, open at the gap
      final float bndX0 = DerrickLayout.STAIR_X0, bndX1 = DerrickLayout.STAIR_X1;
      box(1, y0 - 2, 1, bndX0, y0, 3, STRAP, MID, SHADE, 2);
      box(bndX1, y0 - 2, 1, SPAN - 1, y0, 3, STRAP, MID, SHADE, 2);
      box(1, y0 - 2, SPAN - 3, SPAN - 1, y0, SPAN - 1, STRAP, MID, SHADE, 2);
      // Side beams sit at x 1–3 and 45–47 and run z 3–45 between the edge beams.
      for (final float x : new float[] { 1, SPAN - 3 })
         box(x, y0 - 2, 3, x + 2, y0, SPAN - 3, STRAP, MID, SHADE, 2);
      // two grated steps up through the gap, between its side plates
      final float walkY = 2F;
      // The steps rise 3 each, with tread tops at 3 and 6 over z 0–2 and 2–4, then the deck at 9.
      box(bndX0 + 1, walkY, 0, bndX1 - 1, walkY + 1, 2, MID, GRATE, SHADE, 0);
      box(bndX0 + 1, walkY + 3, 2, bndX1 - 1, walkY + 4, DerrickLayout.DECK_U0, MID, GRATE, SHADE, 0);
      for (final float x : new float[] { bndX0, bndX1 - 1 })
         box(x, 0, 0, x + 1, top, DerrickLayout.DECK_U0, FACE, MID, null, 1);
      // Collision covers the whole 48 x 48 footprint up to the deck top, with the gap and the
      // opening included.
      this.solidBoxes.add(new float[] { 0, 0, 0, SPAN, top, SPAN });
      // hand-rails along the deck edges, broken for the ladder and the gap
      final float ladderX = DerrickLayout.ladder(top)[0];
      final float inset = 0.5F;
      // Breaks of 6.5 either side of the ladder centre clear its rails, which stand 4.9 out.
      railingX(inset, ladderX - 6.5F, inset, top);            //z = 0 edge, up to the ladder
      // This run ends at 28 and the next starts at 42, one unit clear of the step side plates at x
      // 29–30 and 40–41.
      railingX(ladderX + 6.5F, bndX0 - 1, inset, top);        //z = 0 edge, ladder to the gap
      railingX(bndX1 + 1, SPAN - inset, inset, top);          //z = 0 edge, past the gap
      railingX(inset, SPAN - inset, SPAN - 1, top);           //far edge
      railingU(inset, inset + 0.6F, SPAN - 1, top);           //x = 0 side
      railingU(SPAN - 1, inset + 0.6F, SPAN - 1, top);        //far side
   }

   /** A simple hand-rail along X at row {@code z}, standing on {@code top}; posts every ~8 blocks. */
   private void railingX(final float x0, final float x1, final float z, final float top) {
      // Runs shorter than 2, including reversed ranges, draw nothing, so a break that leaves too
      // little room drops that stretch.
      if (x1 - x0 < 2) return;
      final float h = DerrickLayout.RAIL_H;
      box(x0, top + h - 0.6F, z, x1, top + h, z + 0.6F, MID, LIT, SHADE, 0);
      box(x0, top + h / 2F, z, x1, top + h / 2F + 0.6F, z + 0.6F, FACE, MID, SHADE, 0);
      final int posts = Math.max(1, (int) Math.ceil((x1 - x0) / 8F));
      for (int i = 0; i <= posts; ++i) {
         // Only the last post is clamped, to x1 - 0.6, so it stays under the rail. A run of length
         // 20 gets 3 intervals, with posts at 0, 6.67, 13.33 and 19.4.
         final float x = x0 + Math.min(x1 - x0 - 0.6F, (x1 - x0) * i / posts);
         box(x + 0.1F, top, z + 0.1F, x + 0.5F, top + h - 0.6F, z + 0.5F, FACE, null, null, 3);
      }
   }

   /** A simple hand-rail along U at column {@code x}, standing on {@code top}; posts every ~8 blocks. */
   private void railingU(final float x, final float z0, final float z1, final float top) {
      if (z1 - z0 < 2) return;
      final float h = DerrickLayout.RAIL_H;
      box(x, top + h - 0.6F, z0, x + 0.6F, top + h, z1, MID, LIT, SHADE, 0);
      box(x, top + h / 2F, z0, x + 0.6F, top + h / 2F + 0.6F, z1, FACE, MID, SHADE, 0);
      final int posts = Math.max(1, (int) Math.ceil((z1 - z0) / 8F));
      for (int i = 0; i <= posts; ++i) {
         final float z = z0 + Math.min(z1 - z0 - 0.6F, (z1 - z0) * i / posts);
         box(x + 0.1F, top, z + 0.1F, x + 0.5F, top + h - 0.6F, z + 0.5F, FACE, null, null, 3);
      }
   }

   private void rotaryTable() {
      final float top = DerrickLayout.DECK_TOP, r = DerrickLayout.TABLE_R;
      final float stump = DerrickLayout.TABLE_TOP; //top of the table
      //the collar that sits on the deck under the table
      box(CENTER - r - 1, top, CENTER - r - 1, CENTER + r + 1, top + 1, CENTER + r + 1, PLAIN, MID,
              null, 1);
      //the table's drum
      uprightTube(CENTER, CENTER, new float[][] { { top + 1, r }, { stump, r } }, 16, 0,
              BANDED, null);
      //the ring on top of the drum, and the square bushing in its throat
      ringY(CENTER, CENTER, stump, r, 2.5F, 16);
      // The bushing is 5 square. The collar below it spans 16.5–31.5 over the 10-wide opening, and
      // the drum rises from 10 to 12.
      box(CENTER - 2.5F, stump - 0.5F, CENTER - 2.5F, CENTER + 2.5F, stump + 0.3F,
              CENTER + 2.5F, DARK, SHADE, null, 1);
      this.uprights.add(new float[] { CENTER, CENTER, r, top, stump });
   }

   /** A flat upward-facing ring about (x, z). */
   private void ringY(final float x, final float z, final float y, final float outer,
                      final float inner, final int sides) {
      for (int f = 0; f < sides; ++f) {
         final double a0 = Math.PI * 2D * f / sides, a1 = Math.PI * 2D * (f + 1) / sides;
         final float[] i0 = { x + (float) Math.cos(a0) * inner, y, z + (float) Math.sin(a0) * inner };
         final float[] i1 = { x + (float) Math.cos(a1) * inner, y, z + (float) Math.sin(a1) * inner };
         final float[] o1 = { x + (float) Math.cos(a1) * outer, y, z + (float) Math.sin(a1) * outer };
         final float[] o0 = { x + (float) Math.cos(a0) * outer, y, z + (float) Math.sin(a0) * outer };
         orient(i0, i1, o1, o0, new float[] { 0, 1, 0 }, MID);
      }
   }

   private void tower() {
      // 130 is the crown floor and 9 the deck top.
      final float top = DerrickLayout.DECK_TOP, crownY = DerrickLayout.CROWN_Y;
      for (int g = 0; g < 4; ++g) {
         leg(DerrickLayout.leg(g, top), DerrickLayout.leg(g, crownY));
         //a short pedestal under each column where it plants on the deck
         final float[] f = DerrickLayout.leg(g, top);
         box(f[0] - 2.5F, top, f[2] - 2.5F, f[0] + 2.5F, top + 0.8F, f[2] + 2.5F, MID, LIT, null, 1);
      }
      final float[] ys = DerrickLayout.girts();
      // The pairs walk the perimeter 0-1-3-2, so legs 0 and 3, and legs 1 and 2, are diagonal and
      // never get a girt.
      final int[][] sides = { { 0, 1 }, { 1, 3 }, { 3, 2 }, { 2, 0 } };
      final float girt = 1F;
      for (final float y : ys)
         for (final int[] s : sides) girt(DerrickLayout.leg(s[0], y), DerrickLayout.leg(s[1], y), girt);
      //X-bracing in every bay, between successive levels, from just above the
      //deck to just below the crown.
      final float[] levels = new float[ys.length + 2];
      levels[0] = top + 1F;
      System.arraycopy(ys, 0, levels, 1, ys.length);
      levels[levels.length - 1] = crownY - 1F;
      for (int l = 0; l + 1 < levels.length; ++l)
         for (final int[] s : sides) {
            final float[] p0 = DerrickLayout.leg(s[0], levels[l]), p1 = DerrickLayout.leg(s[1], levels[l]);
            final float[] q0 = DerrickLayout.leg(s[0], levels[l + 1]), q1 = DerrickLayout.leg(s[1], levels[l + 1]);
            if (l == 0 && s[0] == 0 && s[1] == 1) continue; //bottom bay of the leg 0-1 face left open
            // Each bay gets two crossing diagonals, p0 to q1 and p1 to q0. Each end is pulled 1.8
            // along the brace so it starts inside the 3-wide column.
            tube(inward(p0, p1), inward(q1, q0), DerrickLayout.BRACE_R, 4, BANDED);
            tube(inward(p1, p0), inward(q0, q1), DerrickLayout.BRACE_R, 4, BANDED);
         }
   }

   /** One corner leg: a square column of four faces from a to b, with rivets and a cap plate. */
   private void leg(final float[] a, final float[] b) {
      final float h = 1.5F;
      // If a leg's z equals CENTER this is 0, and that leg's rivets have no depth.
      final float su = Math.signum(a[2] - CENTER); //side of the leg away from the well
      for (int axis = 0; axis < 2; ++axis)
         for (int side = -1; side <= 1; side += 2) {
            final float[][] p = new float[4][];
            for (int i = 0; i < 4; ++i) {
               final float[] end = i < 2 ? a : b;
               final float along = (i == 0 || i == 3) ? -h : h;
               p[i] = (axis == 0) ? new float[] { end[0] + side * h, end[1], end[2] + along }
                       : new float[] { end[0] + along, end[1], end[2] + side * h };
            }
            final float[] out = (axis == 0) ? new float[] { side, 0, 0 } : new float[] { 0, 0, side };
            orient(p[0], p[1], p[2], p[3], out, PLAIN);
         }
      //a rivet on the outer face of the leg every 8 blocks
      for (float y = a[1] + 4F; y < b[1] - 2F; y += 8F) {
         final float t = (y - a[1]) / (b[1] - a[1]);
         final float x = a[0] + (b[0] - a[0]) * t;
         final float z = a[2] + (b[2] - a[2]) * t + su * h;
         // min and max keep the box extents ordered whichever way su points.
         box(x - 0.5F, y - 0.5F, Math.min(z, z + su * 0.4F), x + 0.5F, y + 0.5F,
                 Math.max(z, z + su * 0.4F), RIVET, RIVET, DARK, 0);
      }
      box(b[0] - h - 0.2F, b[1] - 0.5F, b[2] - h - 0.2F, b[0] + h + 0.2F, b[1], b[2] + h + 0.2F,
              MID, LIT, SHADE, 0);
   }

   /** A horizontal brace between two legs at one level. */
   private void girt(final float[] a, final float[] b, final float g) {
      //run the brace between the two column faces rather than centre to centre,
      //so it never occupies the same space as the leg
      final float inset = 1.5F;
      // Ends that share z run along x. Any other pair is drawn along z at a's x, so the two legs
      // must share one coordinate.
      if (Math.abs(a[2] - b[2]) < 0.01F) {   // spans X
         // The 1.5 inset equals the leg half-width, so the brace ends on the column faces.
         final float x0 = Math.min(a[0], b[0]) + inset, x1 = Math.max(a[0], b[0]) - inset;
         box(x0, a[1] - g, a[2] - g, x1, a[1] + g, a[2] + g, STRAP, MID, SHADE, 12);
      } else {                                //spans U
         final float z0 = Math.min(a[2], b[2]) + inset, z1 = Math.max(a[2], b[2]) - inset;
         box(a[0] - g, a[1] - g, z0, a[0] + g, a[1] + g, z1, STRAP, MID, SHADE, 48);
      }
   }

   /** A point nudged a little way from {@code a} toward {@code b}, so a diagonal roots in its leg. */
   private static float[] inward(final float[] a, final float[] b) {
      final float[] d = normalize(sub(b, a));
      final float s = 1.8F;
      return new float[] { a[0] + d[0] * s, a[1] + d[1] * s, a[2] + d[2] * s };
   }

   private void crown() {
      // h is 8.5, so the platform spans 14.5–33.5 on x and z and 130–132 in height.
      final float y = DerrickLayout.CROWN_Y, d = DerrickLayout.CROWN_DECK, h = SPAN / 2F - 15.5F;
      final float half = h + 1F; //half-width of the crown platform
      box(CENTER - h - 1, y, CENTER - h - 1, CENTER + h + 1, y + d, CENTER + h + 1, STRAP, GRATE,
              SHADE, 0);
      this.solidBoxes.add(new float[] { CENTER - h - 1, y, CENTER - h - 1, CENTER + h + 1, y + d, CENTER + h + 1 });

      // hand-rails around the crown platform, left open where the ladder arrives
      final float top2 = y + d;
      final float ladderX = DerrickLayout.ladder(y)[0];
      // The rail on the ladder edge only starts 6 past the ladder centre; the stretch before that
      // is left open.
      railingX(ladderX + 5.5F + 0.5F, CENTER + half - 0.6F, CENTER - half, top2);   //ladder edge, past the ladder
      railingX(CENTER - half, CENTER + half - 0.6F, CENTER + half - 0.6F, top2);    //far edge
      railingU(CENTER - half, CENTER - half + 3F, CENTER + half - 0.6F, top2);      //low-x side
      railingU(CENTER + half - 0.6F, CENTER - half, CENTER + half - 0.6F, top2);    //high-x side

      final float peakY = DerrickLayout.SHEAVE_Y; //sheave axle height
      final float sheave = DerrickLayout.SHEAVE_R;  //sheave radius
      //two beams across the platform carrying the sheave stands
      for (final float z : new float[] { CENTER - 4F, CENTER + 2F }) {
         box(CENTER - half + 2F, top2, z, CENTER + half - 2F, top2 + 2F, z + 2F, STRAP, MID, null, 1);
      }
      //the two sheave stands
      for (final float x : new float[] { CENTER - 6F, CENTER + 5F }) {
         box(x, top2 + 2F, CENTER - 3F, x + 1F, peakY + 1F, CENTER + 3F, PLAIN, MID, null, 1);
      }
      //four crown sheaves
      for (int i = 0; i < 4; ++i) {
         // The sheaves span x 19.5–21.1, 22–23.6, 24.5–26.1 and 27–28.6, between the stands at x
         // 18–19 and 29–30.
         final float x = CENTER - 4.5F + i * 2.5F;
         prismX(CENTER, peakY, x, x + 1.6F, sheave, BANDED, MID);
      }
      // The axle runs x 17.5–30.5, through both stands.
      prismX(CENTER, peakY, CENTER - 6.5F, CENTER + 6.5F, 0.6F, BANDED, LIT); //sheave axle
      //a gin pole leaning out past the edge, with a sheave at its head
      final float gin = CENTER + half - 2F;
      // The pole runs from the platform at z 31.5 up to y 143, z 33, and its sheave sits 1 below
      // the head.
      tube(new float[] { CENTER, top2, gin }, new float[] { CENTER, peakY + 8F, gin + 1.5F },
              0.9F, 6, BANDED);
      prismX(gin + 1.5F, peakY + 7F, CENTER - 0.8F, CENTER + 0.8F, 1.2F, BANDED, MID);
   }

   private void drawworks() {
      final float[] f = DerrickLayout.DRAWWORKS;
      final float top = DerrickLayout.DECK_TOP, axle = DerrickLayout.DRUM_Y, axleZ = DerrickLayout.DRUM_U, r = DerrickLayout.DRUM_FLANGE_R;
      //base plate, then the two side frames, each with a bearing for the drum shaft
      box(f[0], top, f[2], f[1], top + 2.5F, f[3], PLATE, PLAIN, null, 1);
      for (final float x : new float[] { f[0], f[1] - 2F }) {
         // The frames reach axle + r = 23.5, the flange radius above the shaft.
         box(x, top + 2.5F, f[2] + 1, x + 2F, axle + r, f[3] - 1, PLATE, MID, null, 1);
         // Each bearing sits outside its frame, at x-1..x on the low side and x+2..x+3 on the high
         // side, chosen by comparing with CENTER.
         prismX(axleZ, axle, x < CENTER ? x - 1 : x + 2, x < CENTER ? x : x + 3, 2F, BANDED, MID);
      }
      //a plate above the drums
      box(DerrickLayout.DRUM_X0, axle + r + 0.5F, axleZ + 1, DerrickLayout.DRUM_X1, axle + r + 1.5F, f[3] - 1, PLAIN, MID, SHADE, 0);
      // Collision stops at the frame tops; the plate above, at 24–25, is not included.
      this.solidBoxes.add(new float[] { f[0], top, f[2], f[1], axle + r, f[3] });
   }

   private void engineHouse() {
      // The layout is x0, y0, z0, x1, y1, z1, and the same six values serve as the collision box.
      final float[] e = DerrickLayout.ENGINE_HOUSE;
      //the house itself
      box(e[0], e[1], e[2], e[3], e[4], e[5], GEN_PLATE, GEN_PLAIN, null, 1);
      //the roof, overhanging the walls
      box(e[0] - 0.6F, e[4], e[2] - 0.6F, e[3] + 0.6F, e[4] + 1, e[5] + 0.6F, GEN_MID, GEN_LIT,
              GEN_DARK, 0);
      //a band around the walls below the roof
      box(e[0] - 0.3F, e[4] - 3, e[2] - 0.3F, e[3] + 0.3F, e[4] - 1.5F, e[5] + 0.3F, FE, FE_LIT, FE_DARK, 2);
      //vents on two walls
      face(new float[] { e[3] - 1.5F, e[1] + 4F, e[2] - 0.05F }, new float[] { -1, 0, 0 },
              new float[] { 0, 1, 0 }, (e[3] - e[0]) - 3F, 8F, VENT, false);
      face(new float[] { e[3] + 0.05F, e[1] + 4F, e[5] - 2F }, new float[] { 0, 0, -1 },
              new float[] { 0, 1, 0 }, 9F, 8F, VENT, false);
      this.solidBoxes.add(e);
      //the drive housing from the drawworks to the engine house
      final float y = DerrickLayout.DRUM_Y, axleZ = DerrickLayout.DRUM_U;
      // The housing runs from one past the drawworks' high x to the house's low x, 6 square about
      // the drum shaft, so e[0] must lie beyond that start.
      box(DerrickLayout.DRAWWORKS[1] + 1, y - 3, axleZ - 3, e[0], y + 3, axleZ + 3, PLAIN, MID, SHADE, 0);
   }

   private void ladder() {
      final float y0 = DerrickLayout.DECK_TOP, y1 = DerrickLayout.CROWN_Y + DerrickLayout.CROWN_DECK, side = 5.5F, rail = 0.6F;
      final float[] base = DerrickLayout.ladder(y0);
      final float[] top = DerrickLayout.ladder(y1 - 2F);
      //rails run the whole flight and project above the platform to grab it
      final float bent = 5F;
      final float leanX = (top[0] - base[0]) / (y1 - 2F - y0);
      final float leanZ = (top[2] - base[2]) / (y1 - 2F - y0);
      for (final float s : new float[] { -side + rail, side - rail }) {
         // The rails are carried 7 past 130 along the same lean, to 137, which is 5 above the
         // platform top.
         final float x0 = top[0] + s + leanX * (y1 + bent - (y1 - 2F));
         final float z0 = top[2] + leanZ * (y1 + bent - (y1 - 2F));
         tube(new float[] { base[0] + s, y0, base[2] }, new float[] { x0, y1 + bent, z0 },
                 rail, 4, MID);
         box(x0 - 0.8F, y1 + bent - 0.4F, z0 - 0.8F, x0 + 0.8F, y1 + bent + 0.4F, z0 + 0.8F,
                 MID, LIT, SHADE, 0);
      }
      //rungs
      for (float y = y0 + 3F; y < y1 - 2F; y += DerrickLayout.RUNG_STEP) {
         final float[] f = DerrickLayout.ladder(y);
         box(f[0] - side + rail * 2F, y, f[2] - 0.45F, f[0] + side - rail * 2F, y + 0.9F,
                 f[2] + 0.45F, FACE, LIT, SHADE, 0);
      }
      //braces from the ladder back to leg 0
      for (float y = y0 + 8F; y < y1 - 2F; y += 16F) {
         final float[] a = DerrickLayout.ladder(y);
         final float[] l = DerrickLayout.leg(0, y);
         box(l[0] - 0.4F, y, a[2] + 0.45F, l[0] + 0.4F, y + 0.8F, l[2] - 1.5F + 0.5F,
                 SHADE, MID, DARK, 0);
      }
   }

   // ---- moving pieces --------------------------------------------------------

   /**
    * The drill string, the traveling block, and the turning drums, for the given state.
    *
    * @param hoist        0 with the block hoisted up under the crown, 1 lowered to its lowest
    * @param kellyAngle   degrees the Kelly is turned about the rotary hole
    * @param drumAngle    degrees the drawworks drums have wound
    */
   public float[] buildMoving(final float hoist, final float kellyAngle, final float drumAngle) {
      // A fresh buffer is made on each call, so the result holds only this state's moving parts.
      this.solid = new Floats();
      this.glowing = false;

      final float floor = DerrickLayout.DECK_TOP, top = DerrickLayout.CROWN_Y + DerrickLayout.CROWN_DECK;
      // Hoist is clamped to 0..1. At 0 the block bottom is at 112, at 1 it is at 30, and at 0.5 it
      // is at 71. A NaN hoist passes both clamps and gives a NaN height.
      final float hookY = 112F - 82F * Math.max(0F, Math.min(1F, hoist));

      //four falls of rope from the crown sheaves to the traveling block
      for (int i = 0; i < 4; ++i) {
         // Falls at x 20.25, 22.75, 25.25 and 27.75 line up with the four crown sheaves and lie
         // within the block's sheave at x 20.2–27.8.
         final float x = CENTER - 3.75F + i * 2.5F;
         tube(new float[] { x, top + 0.5F, CENTER }, new float[] { x, hookY + 6F, CENTER }, 0.25F, 4, DARK);
      }
      final float[][] fastLine = DerrickLayout.fastLine();
      tube(fastLine[0], fastLine[1], 0.3F, 4, DARK);

      //traveling block: a forged body with the hook below it
      box(CENTER - 3.5F, hookY, CENTER - 2.5F, CENTER + 3.5F, hookY + 6F, CENTER + 2.5F, PLAIN, MID, SHADE, 0);
      prismX(CENTER, hookY + 3F, CENTER - 3.8F, CENTER + 3.8F, 1.2F, BANDED, MID);
      box(CENTER - 1.5F, hookY - 3F, CENTER - 1.5F, CENTER + 1.5F, hookY, CENTER + 1.5F, BANDED, MID, SHADE, 0);

      //the kelly and string, from the hook down through the rotary table
      this.kellyTurning = true;
      // The falls and block above were drawn before the flag was set, so they stay still; cos and
      // sin must be ready before the kelly tube is emitted.
      this.turnCos = Math.cos(Math.toRadians(kellyAngle));
      this.turnSin = Math.sin(Math.toRadians(kellyAngle));
      // The string ends at y -8, 17 below the deck top.
      final float bottom = floor - 17F;
      tube(new float[] { CENTER, hookY - 3F, CENTER }, new float[] { CENTER, bottom, CENTER }, 1.3F, 4, BANDED);
      // Clearing here keeps the drum pass below from also spinning about the rotary hole.
      this.kellyTurning = false;

      //drawworks drums turning about the main shaft
      this.drumTurning = true;
      this.turnCos = Math.cos(Math.toRadians(drumAngle));
      this.turnSin = Math.sin(Math.toRadians(drumAngle));
      final float y = DerrickLayout.DRUM_Y, z = DerrickLayout.DRUM_U;
      final float x0 = DerrickLayout.DRUM_X0, x1 = DerrickLayout.DRUM_X1;
      // The barrel has radius 4 on x 15–31; the flanges have radius 6 on x 14–15 and 31–32.
      prismX(z, y, x0 + 1, x1 - 1, DerrickLayout.DRUM_R, BANDED, MID);          //main drum
      //flanges at both ends
      prismX(z, y, x0, x0 + 1, DerrickLayout.DRUM_FLANGE_R, BANDED, MID);
      prismX(z, y, x1 - 1, x1, DerrickLayout.DRUM_FLANGE_R, BANDED, MID);
      //the shaft, running between the side frames
      prismX(z, y, DerrickLayout.DRAWWORKS[0], DerrickLayout.DRAWWORKS[1], 0.9F, BANDED, LIT);
      //spooling wraps around the barrel
      for (int i = 0; i < 3; ++i)
         prismX(z, y, x0 + 3 + i * 5F, x0 + 3 + i * 5F + 1F, 4.3F, DARK, DARK);
      //bolt heads on the outer faces of the flanges
      for (final float sx : new float[] { x0 - 0.5F, x1 }) {
         for (int i = 0; i < 6; ++i) {
            final double a = Math.PI * 2D * i / 6D;
            // The bolts sit on a 4.5 circle, between the barrel at 4 and the flange rim at 6,
            // spaced 60° apart.
            final float cy = y + (float) Math.cos(a) * 4.5F, cz = z + (float) Math.sin(a) * 4.5F;
            box(sx, cy - 0.5F, cz - 0.5F, sx + 0.5F, cy + 0.5F, cz + 0.5F, RIVET, RIVET, DARK, 0);
         }
      }
      // Cleared before returning so later geometry is not rotated about the shaft.
      this.drumTurning = false;

      return this.solid.toArray();
   }

   /** Rotates points belonging to the Kelly or the drums. */
   @Override
   float[] turn(final float[] p) {
      // The kelly check wins if both flags are set. With neither set, points pass through
      // unchanged, so only geometry emitted between setting and clearing a flag is rotated.
      if (this.kellyTurning) {
         final float dx = p[0] - CENTER, dz = p[2] - CENTER;
         return new float[] { CENTER + (float) (dx * this.turnCos - dz * this.turnSin), p[1],
                              CENTER + (float) (dx * this.turnSin + dz * this.turnCos) };
      } else if (this.drumTurning) {
         // The drums turn about their shaft at y 17.5, z 39.
         final float cy = DerrickLayout.DRUM_Y, cz = DerrickLayout.DRUM_U;
         final float dy = p[1] - cy, dz = p[2] - cz;
         return new float[] { p[0], cy + (float) (dy * this.turnCos - dz * this.turnSin),
                              cz + (float) (dy * this.turnSin + dz * this.turnCos) };
      }
      return p;
   }
}
