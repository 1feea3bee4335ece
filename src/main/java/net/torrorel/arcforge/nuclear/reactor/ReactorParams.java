package net.torrorel.arcforge.nuclear.reactor;

/**
 * Every physics coefficient of the reactor model in one tunable place. The neutronics values are
 * lumped and relative rather than real cross-sections.
 */
public final class ReactorParams {

    // --- Neutronics ------------------------------------------------------------------------
    public double nu = 2.43;                 // neutrons per fission
    /**
     * Production over fissile absorption is nu/(1 + captureToFission) = 2.43/1.17, about 2.08.
     */
    public double fissionCross = 6.0;        // fission macro-cross section of the default enrichment
    public double captureToFission = 0.17;   // fissile capture-to-fission ratio
    /**
     * A fuel cell with thermal fraction t fissions at t + fastFission*(1 - t). In a lead-bismuth
     * core, fastCoreFission takes the place of fastFission.
     */
    public double fastFission = 0.06;        // fast-group share of fuel fissions
    public double u238Capture = 0.045;
    public double captureBase = 0.3;         // thermal-group U-238 capture (relative to the resonance term)
    public double resonance = 1.6;           // resonance capture enhancement in the non-thermal flux
    public double doppler = 0.015;           // Doppler broadening: 1 + doppler*(sqrt(T_C+273) - sqrt(293))
    public double moderationHalf = 0.5;      // moderation giving half thermalisation; lower = more thermal
    public double channelWater = 0.7;        // share of coolant density in a fuel or control channel (absorption)
    public double channelModeration = 0.12;  // share of coolant density in a fuel or control channel (moderation)
    public double graphiteModeration = 0.75;
    public double heavyWaterModeration = 0.85;
    public double lightWaterAbsorption = 0.022;
    public double heavyWaterAbsorption = 0.0004;
    public double graphiteAbsorption = 0.0009;
    public double steelAbsorption = 0.03;
    public double controlAbsorption = 2.0;         // full absorber strength, scaled by rodCover()
    /**
     * A partial cover c counts as c*r/(c*r + 1 - c). At 0.15, a half-covered cell counts about
     * 0.13.
     */
    public double rodFluxRatio = 0.15;             // flux depression inside the absorber
    public double diffusion = 0.12;
    public double graphiteDiffusion = 0.18;
    public double steelDiffusion = 0.08;
    /**
     * Each outer face adds wallLeakage*D/(0.5 + 2.13*D) to a cell's removal.
     */
    public double wallLeakage = 0.4;               // leakage factor at the core boundary
    public double voidStreaming = 1.0;             // diffusion multiplier per unit void in free coolant

    /**
     * Only fuel cells carry xenon absorption, equal to this value times the cell's xenon load.
     */
    public double xenonWorth = 0.001;              // absorption per unit xenon load
    public double fissionProductWorth = 0.003;

    // --- Liquid-metal core -----------------------------------------------------------------
    public double leadBismuthModeration = 0.02;
    public double leadBismuthAbsorption = 0.002;
    /**
     * This scales diffusion in coolant, fuel, control and steel cells but not in graphite.
     */
    public double fastDiffusion = 1.5;        // long fast mean free path: leakage-dominated
    /**
     * This multiplies resonance, so the non-thermal capture term becomes 1.6*0.4 = 0.64.
     */
    public double fastResonance = 0.4;        // resonance capture multiplier in a fast core
    public double fastCoreFission = 0.089;

    // --- Molten-salt core ------------------------------------------------------------------
    public double saltModeration = 0.1;
    public double saltAbsorption = 0.004;
    /**
     * This is multiplied by the cell's salt share, so a half-full cell sees 0.175.
     */
    public double saltFertile = 0.35;         // U-238 exposure of the flowing salt
    public double saltCellShare = 0.5;
    public double saltXenonRemoval = 0.01;

    // --- Solver ----------------------------------------------------------------------------
    public int outerIterations = 80;
    public int innerIterations = 4;
    public double tolerance = 2.0e-6;

    // --- Point kinetics ----------------------------------------------------------------------
    public double beta = 0.01;               // delayed neutron fraction
    public double precursorDecay = 0.05;     // delayed-neutron precursor decay constant (per tick)
    public double generationTime = 0.02;     // prompt generation time
    public double sourceStrength = 2.0e-7;

    // --- Thermal loops -----------------------------------------------------------------------
    public double channelHeat = 4_000.0;
    public double fuelCapacity = 600.0;
    public double fuelToClad = 7.0;          // fuel-to-clad conductance
    public double cladCapacity = 150.0;
    public double cladToCoolant = 140.0;
    public double vesselCapacity = 2_000.0;
    public double ambientLoss = 0.0002;       // small passive cooling
    public double hotCoolantHeat = 60.0;

    public double pwrInletCelsius = 100.0;
    public double pwrHotCelsius = 300.0;
    public double boilingHeat = 12.0;
    public double pwrPressure = 155.0;
    public double bwrPressure = 70.0;
    public double reliefPressure = 175.0;
    public double reliefCapacity = 1.2;
    public double coolantPerBlock = 2_000.0;  // loop coolant carried by one reactor block
    public double voidPerBoil = 0.55;         // stored void per unit of boiled coolant

    // --- Non-pressurised coolant loops ---------------------------------------------------------
    public double leadBismuthInletCelsius = 450.0;
    public double leadBismuthHotCelsius = 900.0;
    public double saltInletCelsius = 560.0;
    public double saltHotCelsius = 700.0;
    public double liquidPressure = 2.0;
    public double leadBismuthBoil = 1670.0;   // the real Pb-Bi eutectic boils near 1670 C
    public double saltBoil = 1430.0;

    // --- Xenon --------------------------------------------------------------------------------
    public double iodineHalfLife = 800.0;
    public double xenonHalfLife = 1_100.0;
    public double xenonBurnout = 4.0;

    // --- Decay heat: three exponential groups -------------------------------------------------
    public double decayFraction = 0.065;    // ~6.5% of full power at instant shutdown (real: 6-7%)
    /**
     * The three shares sum to 1.0.
     */
    public double[] decayShares = {0.45, 0.35, 0.20};
    public double[] decayTicks = {1_200.0, 12_000.0, 72_000.0};
    public double rodLifeTicks = 1_152_000.0;

    // --- Enrichment: consumption and production rates -----------------------------------------
    public double u235Use = 0.45;            // U-235 units consumed per fission
    public double plutoniumMade = 0.4;
    public double plutoniumUse = 0.4;
    public double breeding = 0.06;
    public double fastBreeding = 2.5;        // breeding multiplier in a fast-spectrum core
    public double rodSpeed = 0.02;
    public double scramTicks = 40.0;

    // --- Structures and equipment -------------------------------------------------------------
    public double fuelMelt = 2_800.0;
    public double cladFail = 1_200.0;

    // --- Zircaloy-water reaction ------------------------------------------------------------
    public double zrRate = 0.0004;
    public double zrDoubling = 120.0;
    public double zrHydrogen = 6_000.0;
    public double zrHeat = 400_000.0;
    public double burstFactor = 1.3;
    public double excursionPower = 8.0;      // multiple of nominal power
    public double reliefPerValve = 0.4;
    /** Whether the fuel is solid. */
    public boolean solidFuel = true;

    /** The tuned defaults. */
    public static ReactorParams defaults() {
        // Each call gives a fresh instance, so tuning the public fields of one set never alters
        // another.
        return new ReactorParams();
    }
}
