/*
 * Shapes an underground oil cavern as an ellipsoid whose horizontal radius wobbles with angle and
 * height, with waves drawn from a seed. of() sizes the cavern from a deposit's amount and clamps
 * it to the configured Y band and the deposit's radius. The constructor counts the inside cells of
 * each layer once. Capacity, dome size and the liquid level for a remaining amount are all read
 * from those counts. inside and inShell decide which cells to carve and line, while bounds and
 * touches limit the work to nearby chunks.
 */
package net.torrorel.arcforge.oil;

import net.torrorel.arcforge.config.ArcforgeConfig;

public final class OilCavern {

    public static final double SHELL = 2.6;

    /**
     * Fraction of the full height 2 * high, taken from the top, that is left as gas dome when the
     * deposit has a gas cap.
     */
    public static final double CAP_SHARE = 0.20;

    // Largest combined amplitude of the three waves.
    private static final double MAX_WAVE = 0.21000000000000002;
    private static final int MIN_CELLS = 20;

    public final int centreX;
    public final int centreY;
    public final int centreZ;
    public final double across;
    public final double high;

    private final double wave1;
    private final double wave2;
    private final double wave3;
    private final double phase1;
    private final double phase2;
    private final double phase3;

    public final int domeBottom;
    public final int minY;
    public final int maxY;
    /**
     * Inside-cell count per layer, indexed by y - minY.
     */
    private final int[] layerCells;
    private final int capacity;

    private OilCavern(int centreX, int centreY, int centreZ, double across, double high, long seed, boolean gasCap) {
        this.centreX = centreX;
        this.centreY = centreY;
        this.centreZ = centreZ;
        this.across = across;
        this.high = high;

        // Each mix call advances state, so the six values are separate draws. The amplitudes fall
        // in [0.05, 0.10), [0.03, 0.06) and [0.02, 0.05).
        long state = seed;
        wave1 = 0.05 + 0.05 * unit(state = mix(state));
        wave2 = 0.03 + 0.03 * unit(state = mix(state));
        wave3 = 0.02 + 0.03 * unit(state = mix(state));
        phase1 = Math.PI * 2 * unit(state = mix(state));
        phase2 = Math.PI * 2 * unit(state = mix(state));
        phase3 = Math.PI * 2 * unit(mix(state));

        minY = centreY - (int) Math.ceil(high);
        maxY = centreY + (int) Math.ceil(high);
        // With centreY 40 and high 5, this gives ceil(43) = 43, so layers 43 to 45 are dome.
        // Without a gas cap, maxY + 1 leaves no dome layer.
        domeBottom = gasCap ? (int) Math.ceil(centreY + high - 2 * high * CAP_SHARE) : maxY + 1;

        layerCells = new int[maxY - minY + 1];
        // Matches the widest radius the waves can reach, plus one, so the scan misses no inside
        // cell.
        int reach = (int) Math.ceil(across * (1 + wave1 + wave2 + wave3)) + 1;
        int oil = 0;
        for (int y = minY; y <= maxY; y++) {
            int count = 0;
            for (int x = centreX - reach; x <= centreX + reach; x++) {
                for (int z = centreZ - reach; z <= centreZ + reach; z++) {
                    if (inside(x, y, z)) {
                        count++;
                    }
                }
            }
            layerCells[y - minY] = count;
            if (y < domeBottom) {
                oil += count;
            }
        }
        capacity = oil;
    }

    public static OilCavern of(OilDeposits.Deposit deposit, long seed) {
        int minY = ArcforgeConfig.OIL_MIN_Y.getAsInt();
        int maxY = Math.max(minY, ArcforgeConfig.OIL_MAX_Y.getAsInt());

        // The amount is divided by 1000, the same scale levelFor applies to remaining mB. For
        // example, 5,000,000 gives 5000 cells.
        double cells = Math.max(MIN_CELLS, deposit.amount() / 1000.0);
        // Share of the volume left below the gas cap.
        double oilShare = deposit.gasCap() ? 0.896 : 1;
        // Volume of the cavern per high cubed, with across = 2 * high.
        double shapeVolume = 16.755160819145562;
        double high = Math.cbrt(cells / oilShare / shapeVolume);

        // maxHigh keeps the cavern and its shell inside the configured Y band. maxAcross keeps the
        // widest wobble plus the shell within radius * 16 + 8 blocks of the centre block.
        double maxHigh = Math.max(2, (maxY - minY) / 2.0 - SHELL - 1);
        double maxAcross = Math.max(4, (deposit.radius() * 16 + 8 - SHELL - 2) / (1 + MAX_WAVE));
        high = Math.min(high, Math.min(maxHigh, maxAcross / 2));
        double across = Math.min(2 * high, maxAcross);

        int span = (int) Math.ceil(high + SHELL);
        int lowest = minY + span;
        int highest = maxY - span;
        // Clamps the deposit's y into [lowest, highest]. If the band is too narrow for the cavern,
        // the middle of the band is used instead.
        int centreY = lowest <= highest ? Math.max(lowest, Math.min(highest, deposit.y())) : (minY + maxY) / 2;

        // Mixing in the deposit key gives each deposit its own shape under the same world seed.
        long cavernSeed = mix(seed ^ deposit.key() * 0x9E3779B97F4A7C15L ^ 0x636176657261L);
        return new OilCavern(deposit.centreChunkX() * 16 + 8, centreY, deposit.centreChunkZ() * 16 + 8,
                across, high, cavernSeed, deposit.gasCap());
    }

    /**
     * Uses a fixed seed, so the shape is repeatable.
     */
    public static OilCavern test(int centreX, int centreY, int centreZ, double across, double high, boolean gasCap) {
        return new OilCavern(centreX, centreY, centreZ, across, high, 0x7E57L, gasCap);
    }

    /**
     * Radius multiplier near 1. The third term also shifts with y, so the wall twists from layer
     * to layer.
     */
    private double reach(double angle, int y) {
        return 1
                + wave1 * Math.sin(3 * angle + phase1)
                + wave2 * Math.sin(5 * angle + phase2)
                + wave3 * Math.sin(2 * angle + y * 0.35 + phase3);
    }

    /**
     * The +0.5 offsets cancel, so dx is x - centreX. A result of at most 1 lies within the
     * ellipsoid, and grow widens both radii.
     */
    private double measure(int x, int y, int z, double grow) {
        double dx = x + 0.5 - (centreX + 0.5);
        double dy = y - centreY;
        double dz = z + 0.5 - (centreZ + 0.5);
        double r = across * reach(Math.atan2(dz, dx), y) + grow;
        double h = high + grow;
        return (dx * dx + dz * dz) / (r * r) + dy * dy / (h * h);
    }

    public boolean inside(int x, int y, int z) {
        return y >= minY && y <= maxY && measure(x, y, z, 0) <= 1;
    }

    public boolean inShell(int x, int y, int z) {
        // True only for cells within SHELL blocks outside the cavern.
        return !inside(x, y, z) && measure(x, y, z, SHELL) <= 1;
    }

    public boolean holdsOil(int y) {
        return y < domeBottom;
    }

    public int capacity() {
        return capacity;
    }

    public int domeCells() {
        int cells = 0;
        for (int y = Math.max(minY, domeBottom); y <= maxY; y++) {
            cells += layerCells[y - minY];
        }
        return cells;
    }

    /**
     * Counts only whole layers. Say minY is 10 and the layers hold 0, 5 and 9 cells, with 12000 mB
     * left, which makes blocks = 12. The empty layer is skipped, and 5 fills, setting the level to
     * 12. The next layer would bring the total to 14, which is more than 12, so 12 is returned.
     */
    public int levelFor(long remainingMb) {
        long blocks = remainingMb / 1000;
        int level = minY;
        long filled = 0;
        for (int y = minY; y < Math.min(domeBottom, maxY + 1); y++) {
            int cells = layerCells[y - minY];
            if (cells == 0) {
                continue;
            }
            if (filled + cells > blocks) {
                return level;
            }
            filled += cells;
            level = y + 1;
        }
        return level;
    }

    /**
     * Returns Integer.MIN_VALUE when the column misses the cavern.
     */
    public int topAt(int x, int z) {
        for (int y = maxY; y >= minY; y--) {
            if (inside(x, y, z)) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    public int[] bounds() {
        // The array is ordered minX, minY, minZ, maxX, maxY, maxZ, and covers the shell plus one
        // block.
        int reach = (int) Math.ceil(across * (1 + wave1 + wave2 + wave3) + SHELL) + 1;
        int down = (int) Math.ceil(high + SHELL) + 1;
        return new int[] {centreX - reach, centreY - down, centreZ - reach,
                centreX + reach, centreY + down, centreZ + reach};
    }

    public boolean touches(int chunkX, int chunkZ) {
        int[] b = bounds();
        // Tests whether the chunk's block range of 16 * chunk to 16 * chunk + 15 overlaps the
        // bounds on both axes.
        return chunkX * 16 + 15 >= b[0] && chunkX * 16 <= b[3] && chunkZ * 16 + 15 >= b[2] && chunkZ * 16 <= b[5];
    }

    // SplitMix64 finalizer.
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    // Maps the top 53 bits to a double in [0, 1).
    private static double unit(long value) {
        return (value >>> 11) * 0x1.0p-53;
    }
}
