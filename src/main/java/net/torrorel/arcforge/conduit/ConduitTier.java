package net.torrorel.arcforge.conduit;

/** The grades of conduits, cells and cylinders, each carrying more per tick than the one before. */
public enum ConduitTier {
    WROUGHT(50, 50, 256, 512, 64_000),
    TEMPERED(200, 200, 1_024, 2_048, 512_000),
    FORGED(800, 800, 8_192, 16_384, 4_096_000),
    ARCFORGED(51_200, 3_200, 262_144, 262_144, 64_000_000);

    private final int heatPerTick;
    private final int heatCellRate;
    private final int energyPerTick;
    private final int cellRate;
    private final int cellCapacity;

    ConduitTier(int heatPerTick, int heatCellRate, int energyPerTick, int cellRate, int cellCapacity) {
        this.heatPerTick = heatPerTick;
        this.heatCellRate = heatCellRate;
        this.energyPerTick = energyPerTick;
        this.cellRate = cellRate;
        this.cellCapacity = cellCapacity;
    }

    /** Heat a thermal conduit of this tier carries per tick. */
    public int heatPerTick() {
        return heatPerTick;
    }

    /** Heat a heat cell of this tier takes in or gives out per tick. */
    public int heatCellRate() {
        return heatCellRate;
    }

    public int thermalCapsuleRate() {
        return heatCellRate;
    }

    /** FE an energy conduit of this tier carries per tick. */
    public int energyPerTick() {
        return energyPerTick;
    }

    /** FE an energy cell of this tier takes in or gives out per tick. */
    public int cellRate() {
        return cellRate;
    }

    public int cellCapacity() {
        return cellCapacity;
    }
}
