package net.torrorel.arcforge.multiblock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Axis-independent geometry of the procedural Centrifuge Cascade.
 * <p>
 * X is the cell grid; U the other horizontal axis.
 */
public final class CentrifugeCascadeLayout {

    public static final float FLOOR_TOP = 16f;
    public static final float DECK = 2f;

    // Motor foot.
    public static final float FOOT_HALF = 6f;
    public static final float FOOT_TOP = 18f;

    // Motor.
    public static final float MOTOR_R = 5f;
    public static final float MOTOR_TOP = 22f;

    // Casing, its cap and the band around it.
    public static final float CASING_R = 4f;
    public static final float CASING_TOP = 42f;
    public static final float CAP_R = 4.6f;
    public static final float CAP_TOP = 43.5f;
    public static final float BAND_R = 4.35f;
    public static final float BAND_Y0 = 25f;
    public static final float BAND_Y1 = 27f;

    // Header pipes.
    public static final float HEADER_Y = 46f;
    public static final float HEADER_R = 0.9f;
    public static final float RISER_R = 0.5f;
    public static final float HEADER_OVERHANG = 3f;
    /** Header U offsets within a cell. */
    public static final float[] HEADER_U = { -2.5f, 0f, 2.5f };

    // Control panel and its screen.
    public static final float[] PANEL = { 2, 16, 3, 14, 40, 11 };
    public static final float[] SCREEN = { 4, 30, 12, 36 };

    public final int width;
    public final int length;
    /** Panel X position. */
    public final int panelX;
    public final List<Cell> cells;

    /**
     * Cell position in blocks; the centres are in pixels. For example, x = 2 gives 2 * 16 + 8 =
     * 40.
     */
    public record Cell(int x, int u) {
        public float centreX() {
            return x * 16f + 8f;
        }

        public float centreU() {
            return u * 16f + 8f;
        }
    }

    public CentrifugeCascadeLayout(int width, int length, int panelX, List<Cell> cells) {
        this.width = width;
        this.length = length;
        this.panelX = panelX;
        // Immutable copy, so later edits to the caller's list do not change the layout.
        this.cells = List.copyOf(cells);
    }

    /** Cells grouped by row: U -> ascending X positions. */
    public Map<Integer, List<Integer>> rows() {
        // TreeMap keeps the rows in ascending U order.
        Map<Integer, List<Integer>> rows = new TreeMap<>();
        for (Cell cell : cells) {
            rows.computeIfAbsent(cell.u(), unused -> new ArrayList<>()).add(cell.x());
        }
        rows.values().forEach(xs -> xs.sort(Integer::compare));
        return rows;
    }

    /** X extent of one row's header: outermost cell centres plus overhang and cap radius. */
    public static float[] headerSpan(List<Integer> xs) {
        // Needs a non-empty list sorted ascending, as rows() gives. For xs = [0, 2] the span is 8
        // - 3 - 4.6 = 0.4 to 40 + 3 + 4.6 = 47.6.
        return new float[] {
                xs.get(0) * 16f + 8f - HEADER_OVERHANG - CAP_R,
                xs.get(xs.size() - 1) * 16f + 8f + HEADER_OVERHANG + CAP_R };
    }

    public float widthPx() {
        // 16 pixels per block.
        return width * 16f;
    }

    public float lengthPx() {
        return length * 16f;
    }
}
