package net.torrorel.arcforge.nuclear.reactor;

import java.util.Arrays;
import java.util.Locale;

/**
 * The live state of one core and the sub-systems that drive {@link CoreLattice#solve}. It owns
 * time and the loop that ties burnup, xenon, the reactivity feedbacks, the point kinetics and
 * the thermal-hydraulics together, and it protects the core (scrams, relief venting, and the
 * damage flags when a limit is exceeded).
 */
public final class ReactorSim {

    public static final int BANKS = 4;
    public static final double AMBIENT = 20.0;

    public enum Mode { NONE, PRESSURIZED, BOILING }

    public enum Trip {
        NONE, MANUAL, HIGH_POWER, SHORT_PERIOD, HIGH_FUEL_TEMPERATURE,
        HIGH_PRESSURE, LOW_COOLANT_FLOW, CLADDING_FAILURE, REDSTONE
    }

    /** One fuel channel's content and accounting. */
    public static final class Rod {
        /** Fresh fissile, as loaded. */
        public double enrichment;
        /** 0 fresh to 1 fully consumed. */
        public double burnup;
        /** Plutonium in this channel. Fissile itself, so it adds to reactivity. */
        public double plutonium;
        /** Plutonium the rod was loaded with; it burns down as the rod burns. */
        public double plutonium0;
        /** Fission-product inventory, 0 to 1. */
        public double fissionProducts;
        /** Relative power of this channel, last tick. */
        public double power;
        /** Thorium rod: breeds fissile from the flux instead of the uranium plutonium build-up. */
        public boolean thorium;

        public Rod(double enrichment) { this.enrichment = enrichment; }

        public double fissile(ReactorParams p) {
            return Math.max(0.0, enrichment * (1.0 - p.u235Use * burnup) + plutonium);
        }

        public boolean isSpent() { return burnup >= 1.0; }
    }

    /**
     * The trip setpoints, one group per protection, so each can be switched off or retuned
     * on its own.
     */
    public static final class Trips {
        public boolean highPower = true;
        /** Fraction of rated power, as a percentage, that trips. */
        public double highPowerPercent = 110;

        public boolean shortPeriod = true;
        /** A positive period shorter than this many seconds trips. */
        public double shortPeriodSeconds = 10;

        public boolean highFuelTemperature = true;
        public double highFuelCelsius = 1800;

        public boolean highPressure = true;
        /** Margin above the mode's operating pressure that trips. */
        public double highPressureMargin = 10;

        public boolean lowFlow = true;
        /** Coolant flow as a percentage of demand below which the core trips (a low level
         *  trips too). */
        public double lowFlowPercent = 50;
    }

    // ---- the machine ----
    public final ReactorParams p;
    public final CoreLattice lattice;
    /** Per-cell content accounting, indexed by cell number. Null for an empty channel. */
    private final Rod[] rods;
    private final double[] iodine;

    /** Indices of the two channel kinds (fuel may also be empty at run time). */
    private final int[] fuelCells;
    private final int[] controlCells;

    private final int[] blockCount = new int[1];

    public final Trips trips = new Trips();
    public CoreLattice.Coolant coolantType = CoreLattice.Coolant.LIGHT_WATER;
    /** Cooling mode; liquid cores use PRESSURIZED for a pumped hot leg. */
    public Mode mode = Mode.NONE;

    // ---- rods (per bank: 0 fully out, 1 fully in) ----
    public final double[] insertion = new double[BANKS];
    public final double[] target = new double[BANKS];
    public double redstoneFloor;
    public double pumpSetting = 1.0;

    // ---- kinetics ----
    public double power;
    private double precursors;
    /** Decay heat, one value per decay group, integrated so it lags the power like daughters do. */
    public final double[] decay = new double[3];

    // ---- temperatures ----
    public double fuelTemp = AMBIENT;
    public double cladTemp = AMBIENT;
    public double coolantTemp = AMBIENT;

    /** Coolant held in the vessel, mB, together with how much it can hold. */
    public double coolant;
    public final double coolantCapacity;

    /** System pressure, bar, absolute. */
    public double pressure = 1.0;

    // ---- protection ----
    public boolean scrammed;
    public Trip trip = Trip.NONE;
    public boolean coreDamaged;
    /** Cladding oxidised, 0 to 1. */
    public double oxidised;
    /** Hydrogen made this tick. */
    public double hydrogenMade;
    /** Coolant contamination from broken cladding, 0 to 1. */
    public double coolantActivity;
    /** Solid fuel melted. */
    public boolean melted;
    /** Vessel failed: pressure above the burst limit. */
    public boolean ruptured;
    /** Power went past the excursion limit. */
    public boolean excursion;

    public double reliefCapacity;

    // ---- last tick, for the controller and the debugger ----
    public double k;
    public double rho;
    public double period = Double.POSITIVE_INFINITY;
    public double dopplerCoefficient;
    public double voidCoefficient;
    /** Reactivity per degree of coolant temperature. Cached, like the others. */
    public double coolantCoefficient;
    /** Hottest fission-rate cell against the core mean, for the peaking sensor. */
    public double peaking = 1.0;
    public double thermalPower;
    /** The decay-heat part of that. */
    public double decayPower;
    /** Hot coolant sent to the hot-leg tank this tick. */
    public double hotLeg;
    /** Steam made this tick, mB (boiling-water cores). */
    public double steamMade;
    /** Coolant vented by the relief valves this tick. */
    public double vented;
    /** Smoothed coolant flow relative to demand: drops as the hot-leg tank fills or steam is
     *  not taken, and rises again when draining restores it. Reported, and the trip's input. */
    public double flowRatio = 1.0;
    /** Average steam void over the core, 0 dry to 1 full. */
    public double coreVoid;
    /** Mean xenon over the channels, read-only for the controller and the sensor. */
    public double meanXenon;

    // ---- cost saving: the solve is the expensive part ----
    /** Last solve's answers, cached so most ticks skip the solver entirely. */
    private double rhoAtSolve, fuelAtSolve, coolantAtSolve, voidAtSolve;
    // Large, but with room left to count up without overflowing.
    private int sinceSolve = Integer.MAX_VALUE / 2;
    /**
     * This starts large so the first tick measures the coefficients.
     */
    private int sinceCoefficients = Integer.MAX_VALUE / 2;
    private boolean layoutChanged = true;

    /** Void from boiling, before it is spread over the cells by height. */
    private double boilVoid;

    // ------------------------------------------------------------------------------------

    /** Pressure the loop runs at, bar, by coolant and mode. */
    public double operatingPressure() {
        if (!coolantType.isWater()) return p.liquidPressure;
        return switch (mode) {
            case NONE -> 1.013;
            case PRESSURIZED -> p.pwrPressure;
            case BOILING -> p.bwrPressure;
        };
    }

    public double reliefPressure() {
        // Liquid cores relieve 8 bar above their operating pressure, and boiling cores 20 bar
        // above theirs.
        if (!coolantType.isWater()) return p.liquidPressure + 8.0;
        return mode == Mode.BOILING ? p.bwrPressure + 20.0 : p.reliefPressure;
    }

    public double burstPressure() { return reliefPressure() * p.burstFactor; }

    private double liquidBoil() {
        return coolantType == CoreLattice.Coolant.LEAD_BISMUTH
                ? p.leadBismuthBoil : p.saltBoil;
    }

    public double level() {
        // A vessel with no capacity reads as empty.
        return coolantCapacity > 0 ? Math.min(1.0, coolant / coolantCapacity) : 0.0;
    }

    /** Relative density of the coolant, from its temperature. */
    private double waterDensity() {
        if (!coolantType.isWater())                                            // liquid density barely moves
            return Math.max(0.85, 1.0 - 0.0001 * (coolantTemp - 20.0));
        // Density falls 0.0006 per degree above 20 °C, stops falling at 374 °C and never goes
        // below 0.60. At 300 °C it is 0.832.
        return Math.max(0.60, 1.0 - 0.0006 * (Math.min(coolantTemp, 374.0) - 20.0));
    }

    /** Heat one fuel cell delivers at full power, scaled down per cell in a salt core. */
    public double cellHeat() {
        return p.channelHeat * (lattice.saltCore ? p.saltCellShare : 1.0);
    }

    /**
     * Adds coolant at the given temperature, up to the room left in the vessel, mixing its
     * temperature into the loop. Returns the amount actually added.
     */
    public double inject(double amount, double celsius) {
        double room = Math.max(0.0, coolantCapacity - coolant);
        double added = Math.min(room, amount);
        if (added > 0) {
            double share = added / Math.max(1.0, coolantCapacity);
            // The mixing weight is 1.5 times the added share of capacity, capped at full
            // replacement. Adding 10% of capacity moves the temperature 15% toward the incoming
            // value.
            coolantTemp += (celsius - coolantTemp) * Math.min(1.0, share * 1.5);
            coolant += added;
        }
        return added;
    }

    /** Heat capacity of the vessel's coolant. */
    public double vesselCapacity() { return lattice.size * p.vesselCapacity; }

    /** Channels that can carry fuel. */
    public int fuelChannels() { return fuelCells.length; }

    /** Power at 100%, for the relief and stored-energy figures. */
    public double ratedPower() {
        // At least one channel is counted, so rated power is never zero.
        return Math.max(1, loadedRods()) * cellHeat();
    }

    private CoreLattice.Conditions conditions(double fuel, double water, double[] banks) {
        return new CoreLattice.Conditions(coolantType, water, fuel, banks);
    }

    // ------------------------------------------------------------------------------------

    /**
     * One tick. {@code hotLegRoom} and {@code steamRoom} are how much hot coolant and steam
     * the outputs can take this tick.
     */
    public void tick(double hotLegRoom, double steamRoom) {
        moveRods();
        updateVoids();

        // Neutronics. The solve is expensive, so it is only redone when the layout or rods
        // changed, or after a while (sooner on a short period).
        boolean fast = Math.abs(period) < 20;
        // A short period re-solves every 5 ticks instead of 20. Because sinceSolve starts large,
        // the first tick always solves.
        if (layoutChanged || rodsMoving || sinceSolve >= (fast ? 5 : 20)) solve();
        sinceSolve++;
        if (sinceCoefficients >= 20) coefficients();
        sinceCoefficients++;

        // Between solves, reactivity is extrapolated linearly from the last solve using the cached
        // coefficients. On a tick that solved, the three differences are zero.
        rho = rhoAtSolve
                + dopplerCoefficient * (fuelTemp - fuelAtSolve)
                + coolantCoefficient * (coolantTemp - coolantAtSolve)
                + voidCoefficient * (coreVoid - voidAtSolve);

        // Kinetics runs before heat so the heat uses this tick's power, and burnup uses the
        // fission shares from the last solve.
        kinetics();
        heat(hotLegRoom, steamRoom);
        xenonAndBurnup();
        protect();
    }

    /** Rods move toward their targets at rod speed; a scram drives them all in. */
    private void moveRods() {
        rodsMoving = false;
        for (int b = 0; b < BANKS; b++) {
            // redstoneFloor is a minimum insertion: targets below it are held at the floor.
            double want = scrammed ? 1.0 : Math.max(target[b], redstoneFloor);
            // A scram crosses full travel in scramTicks ticks. Normal motion is rodSpeed per
            // second at 20 ticks per second, so rodSpeed 0.1 moves 0.005 per tick.
            double step = scrammed ? 1.0 / Math.max(1, p.scramTicks) : p.rodSpeed / 20.0;
            double now = insertion[b];
            if (Math.abs(want - now) > 1e-9) {
                insertion[b] = want > now ? Math.min(want, now + step) : Math.max(want, now - step);
                rodsMoving = true;
            }
        }
    }

    private boolean rodsMoving;

    /** Each cell's void: dry above the water level, otherwise boiling void growing with height. */
    private void updateVoids() {
        double level = level();
        for (int i = 0; i < lattice.size; i++) {
            // This is the cell centre as a fraction of core height: with ny = 4, y = 1 gives
            // 0.375.
            double height = (lattice.y(i) + 0.5) / lattice.ny;
            double uncovered = height > level ? 1.0 : 0.0;           // above the surface
            // Boiling void reaches its full value from half height upward.
            double boiling = boilVoid * Math.min(1.0, 2.0 * height); // more steam up high
            lattice.setVoid(i, Math.max(uncovered, boiling));
        }
        double sum = 0;
        for (int i = 0; i < lattice.size; i++) sum += lattice.voidAt(i);
        coreVoid = lattice.size > 0 ? sum / lattice.size : 0.0;
    }

    private void pushFuel() {
        for (int cell : fuelCells) {
            Rod rod = rods[cell];
            if (rod == null) {
                // An empty fuel channel is solved as plain coolant.
                lattice.set(cell, CoreLattice.Cell.COOLANT, -1);
                lattice.setFuel(cell, 0, 0);
            } else {
                lattice.set(cell, CoreLattice.Cell.FUEL, -1);
                lattice.setFuel(cell, rod.fissile(p), p.fissionProductWorth * rod.fissionProducts);
            }
        }
    }

    private void solve() {
        pushFuel();
        layoutChanged = false;
        sinceSolve = 0;
        k = lattice.solve(conditions(fuelTemp, waterDensity(), insertion), p);
        // Reactivity is (k−1)/k, so k = 1.02 gives about 0.0196. A non-positive k is taken as −1.
        rhoAtSolve = k > 0 ? (k - 1.0) / k : -1.0;
        fuelAtSolve = fuelTemp;
        coolantAtSolve = coolantTemp;
        voidAtSolve = coreVoid;
        double sum = 0, max = 0;
        int count = 0;
        for (int cell : fuelCells) if (rods[cell] != null) { sum += lattice.fission(cell); count++; }
        double mean = count > 0 ? sum / count : 0;
        for (int cell : fuelCells) if (rods[cell] != null && mean > 0)
            max = Math.max(max, lattice.fission(cell) / mean);
        // With no loaded rods or no fission, peaking is reported as 1.
        peaking = count > 0 && mean > 0 ? max : 1.0;
        meanFission = mean;
        double flux = 0;
        for (int cell : fuelCells) flux += lattice.flux(cell);
        // The divisor counts empty fuel channels too.
        meanFlux = fuelCells.length > 0 ? flux / fuelCells.length : 0;
    }

    private double meanFission;
    /** Flux averaged over the fuel channels, the mean the breeding is measured against. */
    private double meanFlux;

    /**
     * The mean over loaded channels is 1. Empty channels read 0.
     */
    public double share(int cell) {
        return meanFission > 0 && rods[cell] != null ? lattice.fission(cell) / meanFission : 0.0;
    }

    /**
     * Reactivity coefficients, measured rather than assumed: solve again with each feedback
     * pushed on its own, then put the cached flux and fission back. Four solves, which is
     * why this is cached and rarely run.
     */
    private void coefficients() {
        sinceCoefficients = 0;
        if (fuelCells.length == 0 || loadedRods() == 0) {
            dopplerCoefficient = 0.0;
            voidCoefficient = 0.0;
            coolantCoefficient = 0.0;
            return;
        }
        // Rod contents may have changed since the last solve, so the lattice is refreshed before
        // measuring.
        pushFuel();
        double[] flux = new double[lattice.size];
        double[] fission = new double[lattice.size];
        // The extra solves below overwrite the lattice's flux and fission arrays. They are saved
        // here and put back at the end so peaking, share and breeding keep reading the real state.
        System.arraycopy(lattice.flux, 0, flux, 0, lattice.size);
        System.arraycopy(lattice.fission, 0, fission, 0, lattice.size);
        double water = waterDensity();
        double base = reactivity(lattice.solve(conditions(fuelTemp, water, insertion), p));
        double hotFuel = reactivity(lattice.solve(conditions(fuelTemp + 100, water, insertion), p));
        // For water, density falls 0.0006 per degree, so a 0.012 drop stands for 20 °C; for the
        // liquid coolants it falls 0.0001 per degree, so it stands for 120 °C. That is why the
        // result is divided by 20 or 120.
        double hotWater = reactivity(lattice.solve(conditions(fuelTemp, Math.max(0.6, water - 0.012), insertion), p));
        double[] voids = new double[lattice.size];
        // Every cell gets 0.1 more void for one solve, and the original values are restored right
        // after.
        for (int i = 0; i < lattice.size; i++) { voids[i] = lattice.voidAt(i); lattice.setVoid(i, voids[i] + 0.1); }
        double voided = reactivity(lattice.solve(conditions(fuelTemp, water, insertion), p));
        for (int i = 0; i < lattice.size; i++) lattice.setVoid(i, voids[i]);
        dopplerCoefficient = (hotFuel - base) / 100.0;
        coolantCoefficient = (hotWater - base) / (coolantType.isWater() ? 20.0 : 120.0);
        voidCoefficient = (voided - base) / 0.1;
        System.arraycopy(flux, 0, lattice.flux, 0, lattice.size);
        System.arraycopy(fission, 0, lattice.fission, 0, lattice.size);
    }

    /** A decades-spanning fraction as a percent figure that never prints "0.0%" when the
     *  value is positive but small. */
    public static String percent(double power) {
        // Below 0.1%, scientific notation is used: 5e-5 prints as "5.0e-03".
        return power >= 1e-3
                ? String.format(Locale.ROOT, "%.1f", power * 100)
                : String.format(Locale.ROOT, "%.1e", power * 100);
    }

    private static double reactivity(double k) { return k > 0 ? (k - 1.0) / k : -1.0; }

    // ------------------------------------------------------------------------------------

    /** One-group point kinetics over one tick, in ten implicit substeps, with the period
     *  taken from the smoothed log-power rate. */
    private void kinetics() {
        // With no rods there is no kinetics at all: the source is ignored and power stays at zero.
        if (loadedRods() == 0) {
            power = 0;
            precursors = 0;
            period = Double.POSITIVE_INFINITY;
            return;
        }
        double before = Math.max(power, 1e-12);
        int steps = 10;
        double dt = 0.05 / steps;
        double beta = p.beta;
        double lambda = p.precursorDecay;
        double gen = p.generationTime;
        // The source keeps a shutdown core above zero power.
        double source = p.sourceStrength;
        for (int s = 0; s < steps; s++) {
            // This is an implicit Euler step with the precursor update substituted into the power
            // equation, so a stays positive and the step is stable for any reactivity below prompt
            // critical.
            double a = 1.0 - dt * (rho - beta) / gen - dt * dt * lambda * beta / (gen * (1.0 + lambda * dt));
            double b = power + dt * source + dt * lambda * precursors / (1.0 + lambda * dt);
            // When a falls to about zero or below, the implicit step has no usable solution, so
            // power simply doubles for this substep instead.
            double next = a > 1e-6 ? b / a : power * 2;
            // Power is kept between 0 and 1000 times rated.
            next = Math.max(0.0, Math.min(next, 1_000.0));
            precursors = (precursors + dt * beta / gen * next) / (1.0 + lambda * dt);
            power = next;
        }
        double log = Math.log(Math.max(power, 1e-12));
        // The rate is per second, taken over the whole 0.05 s tick.
        double rate = (log - Math.log(before)) / 0.05;
        // Smoothed, so the displayed period does not jump from tick to tick.
        double smoothed = Double.isNaN(smoothedLogRate) ? rate : 0.97 * smoothedLogRate + 0.03 * rate;
        smoothedLogRate = smoothed;
        // A rate below 1e-4 per second means a period over 10,000 s, which is reported as
        // infinite. A falling power gives a negative period.
        period = Math.abs(smoothed) < 1e-4 ? Double.POSITIVE_INFINITY : 1.0 / smoothed;
    }

    private double smoothedLogRate = Double.NaN;

    /** Heat flow: fuel to cladding to coolant, then out through the hot leg, steam or relief. */
    private void heat(double hotLegRoom, double steamRoom) {
        // At least one channel is counted so the heat capacities are never zero. With no rods,
        // power is already zero.
        int channels = Math.max(1, loadedRods());
        double fission = power * channels * cellHeat();
        // Decay heat: each group lags the fission heat with its own time constant, so a
        // scrammed core keeps heating after the chain reaction stops.
        decayPower = 0;
        for (int g = 0; g < decay.length; g++) {
            // This is a first-order lag with a time constant of decayTicks[g] ticks. At steady
            // power each group settles at its share times decayFraction times the fission heat.
            decay[g] += (p.decayShares[g] * p.decayFraction * fission - decay[g]) / p.decayTicks[g];
            decayPower += decay[g];
        }
        thermalPower = fission + decayPower;

        double cf = channels * p.fuelCapacity;
        double cc = channels * p.cladCapacity;
        double cw = vesselCapacity();
        // Wetness runs from 0.1 with an empty vessel to 1.0 when full.
        double wet = 0.1 + 0.9 * level();     // uncovered cladding passes less heat
        double hfc = channels * p.fuelToClad;
        double hcw = channels * p.cladToCoolant * wet;

        // Conduction in four substeps: the transfers are stiff and one big step would ring.
        double toCoolant = 0;
        int steps = 4;
        for (int s = 0; s < steps; s++) {
            // Both transfers use the temperatures from the start of the substep, then all three
            // temperatures update together.
            double q1 = hfc * (fuelTemp - cladTemp) / steps;
            double q2 = hcw * (cladTemp - coolantTemp) / steps;
            fuelTemp += (thermalPower / steps - q1) / cf;
            cladTemp += (q1 - q2) / cc;
            coolantTemp += q2 / cw;
            toCoolant += q2;
        }

        // Temperatures are capped a little past the fuel's melting point.
        fuelTemp = Math.min(fuelTemp, p.fuelMelt + 600);
        cladTemp = Math.min(cladTemp, p.fuelMelt + 600);

        oxidise(channels, cc);
        coolantTemp -= p.ambientLoss * (coolantTemp - AMBIENT);

        vented = 0;
        steamMade = 0;
        hotLeg = 0;

        double demand = 0;
        if (!coolantType.isWater()) {
            // Forced cooler: the tank may only move as much as has gone hot.
            double inlet = coolantType == CoreLattice.Coolant.LEAD_BISMUTH
                    ? p.leadBismuthInletCelsius : p.saltInletCelsius;
            double hot = coolantType == CoreLattice.Coolant.LEAD_BISMUTH
                    ? p.leadBismuthHotCelsius : p.saltHotCelsius;
            if (mode == Mode.PRESSURIZED) {
                // The ramp runs from 0 at the inlet temperature to 1 at the hot-leg temperature,
                // so a cold loop asks for no flow.
                double ramp = Math.max(0, Math.min(1, (coolantTemp - inlet) / (hot - inlet)));
                // Pump capacity is 1.5 times the full-power heat, in hot-coolant units, scaled by
                // pumpSetting.
                double capacity = channels * cellHeat() * 1.5 / p.hotCoolantHeat * pumpSetting;
                demand = capacity * ramp;
                // Outflow is limited by demand, by the tank room and by the coolant left.
                double out = Math.min(Math.min(demand, hotLegRoom), coolant);
                hotLeg = out;
                coolant -= out;
                coolantTemp -= out * p.hotCoolantHeat / cw;
            }
            // Pressure here only tracks how far the liquid is past boiling.
            pressure = p.liquidPressure + Math.max(0, coolantTemp - liquidBoil()) * 0.5;
            relieve(cw);
            boilVoid *= 0.95;
        } else switch (mode) {
            case NONE -> boil(1.013, 0.0);
            case PRESSURIZED -> {
                double ramp = Math.max(0, Math.min(1,
                        (coolantTemp - p.pwrInletCelsius) / (p.pwrHotCelsius - p.pwrInletCelsius)));
                double capacity = channels * cellHeat() * 1.5 / p.hotCoolantHeat * pumpSetting;
                demand = capacity * ramp;
                double out = Math.min(Math.min(demand, hotLegRoom), coolant);
                hotLeg = out;
                coolant -= out;
                coolantTemp -= out * p.hotCoolantHeat / cw;
                boil(p.pwrPressure, 0.0);
            }
            case BOILING -> {
                boil(p.bwrPressure, steamRoom);
                demand = steamWanted;
            }
        }

        // Flow: what actually left the vessel against what the core asked for. This is the
        // hot-leg tank filling, or the separator refusing steam, made visible to the operator.
        double ratio = demand > 1e-3 ? Math.min(1.0, (hotLeg + steamMade) / demand) : 1.0;
        // This is an exponential average with a weight of 0.1 per tick, so brief dips are smoothed
        // out.
        flowRatio = 0.9 * flowRatio + 0.1 * ratio;

        if (!coolantType.isWater()) return;      // salt and lead coolants never bubble

        // Boiling: the void pulls reactivity out and lets power seek a new level.
        double heatShare = thermalPower > 0
                ? Math.min(1.0, toCoolant / Math.max(1.0, channels * cellHeat())) : 0.0;
        // Boiling-water cores bubble continuously, so their void tracks the steam made.
        // Other water cores only build void while above saturation, and it fades otherwise.
        boilVoid = mode == Mode.BOILING
                ? p.voidPerBoil * Math.min(1.0, steamMade * p.boilingHeat / Math.max(1.0, channels * cellHeat()))
                : boilVoid * 0.95;
        // Saturation is taken at the operating pressure, not at the current pressure.
        if (mode != Mode.BOILING && coolantTemp > saturationCelsius(operatingPressure()))
            boilVoid = Math.min(p.voidPerBoil, boilVoid + 0.02 * heatShare + 0.005);
    }

    private void boil(double operating, double steamRoom) {
        double cw = vesselCapacity();
        double sat = saturationCelsius(operating);
        // This is the full excess above saturation, unlimited by room. A boiling core uses it as
        // flow demand, so refused steam lowers flowRatio.
        steamWanted = coolantTemp > sat ? (coolantTemp - sat) * cw / p.boilingHeat : 0;
        if (coolantTemp > sat && coolant > 0 && steamRoom > 0) {
            // The steam removes only the excess heat above saturation, capped by steam room and by
            // the coolant held.
            double steam = Math.min(Math.min((coolantTemp - sat) * cw / p.boilingHeat, steamRoom), coolant);
            steamMade = steam;
            coolant -= steam;
            coolantTemp -= steam * p.boilingHeat / cw;
        }
        pressure = Math.max(operating, saturationPressure(coolantTemp));
        if (mode == Mode.NONE) pressure = Math.max(1.013, saturationPressure(coolantTemp));
        relieve(cw);
    }

    private double steamWanted;

    private void relieve(double cw) {
        double relief = reliefPressure();
        if (pressure > relief && coolant > 0 && reliefCapacity > 0) {
            double operating = operatingPressure();
            // Valve capacity scales with rated power and is expressed in coolant units per tick.
            double capacity = reliefCapacity * ratedPower() / p.boilingHeat;
            if (coolantType.isWater()) {
                double limit = saturationCelsius(relief);
                // Only enough is vented to bring the coolant down to saturation at the relief
                // pressure, capped by valve capacity and coolant.
                double steam = Math.min(Math.min((coolantTemp - limit) * cw / p.boilingHeat, coolant), capacity);
                if (steam > 0) {
                    vented = steam;
                    coolant -= steam;
                    coolantTemp -= steam * p.boilingHeat / cw;
                }
                pressure = Math.max(operating, saturationPressure(coolantTemp));
            } else {
                double vapour = Math.min(Math.min((coolantTemp - liquidBoil()) * cw / p.boilingHeat, coolant), capacity);
                if (vapour > 0) {
                    vented = vapour;
                    coolant -= vapour;
                    coolantTemp -= vapour * p.boilingHeat / cw;
                }
                pressure = p.liquidPressure + Math.max(0, coolantTemp - liquidBoil()) * 0.5;
            }
        }
    }

    /**
     * Cladding reacting with the coolant past the failure temperature: the reaction heats the
     * cladding further and, in water, makes hydrogen. Other coolants only react once the fuel
     * melting point is passed, and make no hydrogen. Skipped for salt cores.
     */
    private void oxidise(int channels, double cc) {
        hydrogenMade = 0;
        if (lattice.saltCore || loadedRods() == 0) return;
        double clad = hottestCladding();
        if (clad <= p.cladFail || oxidised >= 1.0 || (coolantType.isWater() == false && clad < p.fuelMelt)) return;
        // Reaction speed follows the water level but never drops below 0.2 of full.
        double steam = Math.max(0.2, level());                               // less water, slower reaction
        // The rate doubles every zrDoubling degrees above cladFail and is capped so oxidised never
        // passes 1.
        double rate = Math.min(1.0 - oxidised,
                p.zrRate * Math.pow(2.0, (clad - p.cladFail) / p.zrDoubling) * (1.0 - oxidised) * steam);
        oxidised += rate;
        hydrogenMade = coolantType.isWater() ? rate * channels * p.zrHydrogen : 0.0;
        cladTemp += rate * channels * p.zrHeat / cc;
        // Broken cladding lets fission products into the coolant: the activity follows the
        // oxidised share times the fuel's mean inventory, and never falls here.
        double inventory = 0.2;
        int count = 0; double fp = 0;
        for (int cell : fuelCells) if (rods[cell] != null) { fp += rods[cell].fissionProducts; count++; }
        inventory += count > 0 ? fp / count : 0.0;
        coolantActivity = Math.max(coolantActivity, Math.min(1.0, oxidised * inventory));
    }

    private void xenonAndBurnup() {
        double dt = 0.05;                                       // one tick, in seconds
        double lambdaI = Math.log(2) / p.iodineHalfLife;
        double lambdaX = Math.log(2) / p.xenonHalfLife;
        double sigma = p.xenonBurnout * lambdaX;
        // The gain sets equilibrium xenon at full relative power to 1. With iodine steady at q,
        // xenon settles where 1.05·gain·λI·q = (λX + σq)·x, and at q = 1 that gives x = 1.
        double gain = (lambdaX + sigma) / (1.05 * lambdaI);
        double xenonSum = 0; int count = 0;
        // In a salt core the fuel is shared, so each channel's burn is divided by the number
        // of loaded channels.
        double each = lattice.saltCore ? 1.0 / Math.max(1, loadedRods()) : 1.0;
        for (int cell : fuelCells) {
            Rod rod = rods[cell];
            if (rod == null) continue;
            double q = power * share(cell);
            rod.power = q;
            double i = iodine[cell], x = lattice.xenon(cell);
            i += dt * (lambdaI * q - lambdaI * i);
            x += dt * (gain * lambdaI * i + 0.05 * gain * lambdaI * q - lambdaX * x - sigma * q * x);
            iodine[cell] = Math.max(0, i);
            lattice.setXenon(cell, Math.max(0, x));
            // The sum takes xenon before the salt stripping below.
            xenonSum += x; count++;
            // Salt cores strip a share of the xenon each tick.
            if (lattice.saltCore)
                lattice.setXenon(cell, lattice.xenon(cell) * (1 - p.saltXenonRemoval));
            if (q > 0 && !rod.isSpent()) {
                // At a steady share of 1, a rod is spent after rodLifeTicks ticks. A salt core
                // divides this by the loaded count.
                double db = q / p.rodLifeTicks * each;
                rod.burnup = Math.min(1, rod.burnup + db);
                // Plutonium builds with burnup from the enrichment (at least 0.25%, so depleted
                // uranium still breeds), while the loaded plutonium burns down. Thorium rods
                // breed separately below.
                if (!rod.thorium)
                    rod.plutonium = rod.plutonium0 * (1 - p.plutoniumUse * rod.burnup)
                            + p.plutoniumMade * Math.max(rod.enrichment, 0.0025)
                                    * rod.burnup * (1 - 0.4 * rod.burnup);
                // Fission products: in solid fuel the inventory is the burnup; dissolved
                // cores accumulate them steadily instead.
                rod.fissionProducts = lattice.saltCore
                        ? Math.min(1, rod.fissionProducts + db) : rod.burnup;
            }
            // Thorium breeds while the core has power, in proportion to this rod's share of
            // the flux, scaled up for a lead-bismuth (fast) core.
            if (rod.thorium && power > 0) {
                // Flux is taken relative to the mean over all fuel channels, empty ones included.
                double flux = meanFlux > 0 ? lattice.flux(cell) / meanFlux : 0;
                double bred = p.breeding
                        * (coolantType == CoreLattice.Coolant.LEAD_BISMUTH ? p.fastBreeding : 1.0)
                        * power * flux / p.rodLifeTicks * each;
                // Bred fissile approaches 0.08: each gain shrinks as the content nears it, and the
                // value never exceeds 0.08.
                rod.plutonium = Math.min(0.08, rod.plutonium + bred * (1 - rod.plutonium / 0.08));
            }
        }
        meanXenon = count > 0 ? xenonSum / count : 0.0;
    }

    public double hottestFuel() {
        // The fuel's rise above coolant is scaled by peaking. Coolant at 300, fuel at 800 and
        // peaking 1.5 give 1050 °C.
        return coolantTemp + (fuelTemp - coolantTemp) * peaking;
    }

    public double hottestCladding() {
        return coolantTemp + (cladTemp - coolantTemp) * peaking;
    }

    // ------------------------------------------------------------------------------------
    // Protection
    // ------------------------------------------------------------------------------------

    private void protect() {
        if (p.solidFuel && hottestFuel() > p.fuelMelt && !coreDamaged) {
            coreDamaged = true;
            melted = true;       // on a solid core the core itself went
        }
        if (pressure > burstPressure()) ruptured = true;
        if (power > p.excursionPower) excursion = true;

        // Damage re-asserts the scram every tick. scram does nothing if the core is already
        // scrammed.
        if (coreDamaged) scram(Trip.CLADDING_FAILURE);

        // Trips are checked only while running. The first matching check wins, so the trip field
        // keeps the first cause found.
        if (scrammed) return;
        // Cladding failure trips whatever the trip settings are.
        if (hottestCladding() > p.cladFail) {
            scram(Trip.CLADDING_FAILURE);
        } else if (trips.highPower && power * 100 > trips.highPowerPercent) {
            scram(Trip.HIGH_POWER);
        } else if (trips.shortPeriod && period > 0 && period < trips.shortPeriodSeconds
                && power > 1e-4) {
            scram(Trip.SHORT_PERIOD);
        } else if (trips.highFuelTemperature && hottestFuel() > trips.highFuelCelsius) {
            scram(Trip.HIGH_FUEL_TEMPERATURE);
        } else if (trips.highPressure && pressure > operatingPressure() + trips.highPressureMargin) {
            scram(Trip.HIGH_PRESSURE);
        } else if (trips.lowFlow && power > 0.05 && (flowRatio * 100 < trips.lowFlowPercent || level() < 0.5)) {
            // flowRatio is smoothed, so a brief dip in flow does not trip.
            scram(Trip.LOW_COOLANT_FLOW);
        }
    }

    public void scram(Trip why) {
        if (!scrammed) {
            scrammed = true;
            trip = why;
            // Targets go fully in, so after a reset the rods stay in until the targets are
            // lowered.
            java.util.Arrays.fill(target, 1.0);
            // Forces a fresh solve on the next tick, since the rods are about to move in.
            sinceSolve = Integer.MAX_VALUE / 2;
        }
    }

    /**
     * Clears a scram unless a trip condition is still present. Returns true when the core was
     * not scrammed or a trip was cleared, false when the condition is still there.
     */
    public boolean reset() {
        if (!scrammed) return true;
        scrammed = false;
        Trip was = trip;
        trip = Trip.NONE;
        // This re-runs the checks with the scram cleared. A condition that is still present scrams
        // again and records its own trip.
        protect();
        if (scrammed) return false;                 // the condition is still there
        trip = Trip.NONE;
        // Returns true only when a trip had been recorded before the reset.
        return was != Trip.NONE;
    }

    /**
     * Energy released if the core lets go: coolant above atmospheric boiling, the pressure
     * it is held at, and a power spike after an excursion.
     */
    public double storedEnergy() {
        double heat = Math.max(0, coolantTemp - 100.0) * vesselCapacity();
        double squeeze = Math.max(0, pressure - 1.0) * lattice.size * 400.0;
        double spike = excursion ? power * ratedPower() * 400.0 : 0.0;
        return heat + squeeze + spike;
    }

    public void clearDamage() {
        coreDamaged = false;
        melted = false;
        ruptured = false;
        excursion = false;
        oxidised = 0;
        // The trip is kept, but a cladding failure is relabelled as manual.
        if (trip == Trip.CLADDING_FAILURE) trip = Trip.MANUAL;
    }

    public boolean isShutDown() {
        // Shut down means every bank is at least 99.9% in and power is under 1%.
        for (double in : insertion) if (in < 0.999) return false;
        return power < 0.01;
    }

    public double precursors() { return precursors; }
    public double iodine(int cell) { return iodine[cell]; }

    public void restore(double power, double precursors, double fuel, double clad,
                        double water, double coolant, double[] decay) {
        this.power = power;
        this.precursors = precursors;
        this.fuelTemp = fuel;
        this.cladTemp = clad;
        this.coolantTemp = water;
        this.coolant = Math.min(coolant, coolantCapacity);
        // Only as many decay groups as both arrays hold are copied.
        System.arraycopy(decay, 0, this.decay, 0, Math.min(decay.length, this.decay.length));
        // Cached solve results no longer match the restored state, so the next tick solves again.
        this.layoutChanged = true;
    }
    public void restoreCell(int cell, double iodine, double xenon) {
        this.iodine[cell] = iodine;
        lattice.setXenon(cell, xenon);
    }

    public void settlePrecursors() {
        // This is the equilibrium of the precursor equation, where production beta·P/gen equals
        // decay λ·C.
        precursors = p.beta / (p.generationTime * p.precursorDecay) * power;
    }

    public ReactorSim(ReactorParams params, CoreLattice lattice) {
        this.p = params;
        this.lattice = lattice;
        this.rods = new Rod[lattice.size];
        this.iodine = new double[lattice.size];
        int f = 0, c = 0;
        for (int i = 0; i < lattice.size; i++) {
            if (lattice.cell(i) == CoreLattice.Cell.FUEL) f++;
            else if (lattice.cell(i) == CoreLattice.Cell.CONTROL) c++;
        }
        fuelCells = new int[f];
        controlCells = new int[c];
        f = 0; c = 0;
        for (int i = 0; i < lattice.size; i++) {
            if (lattice.cell(i) == CoreLattice.Cell.FUEL) fuelCells[f++] = i;
            else if (lattice.cell(i) == CoreLattice.Cell.CONTROL) controlCells[c++] = i;
        }
        double capacity = 0;
        for (int i = 0; i < lattice.size; i++) {
            capacity += switch (lattice.cell(i)) {
                case COOLANT -> p.coolantPerBlock;
                // Coolant cells hold a full block. Fuel channels hold a full block in a salt core,
                // and otherwise only the channelWater share, like control channels.
                case FUEL -> lattice.saltCore ? p.coolantPerBlock : p.coolantPerBlock * p.channelWater;
                case CONTROL -> p.coolantPerBlock * p.channelWater;
                default -> 0.0;
            };
        }
        coolantCapacity = capacity;
        blockCount[0] = lattice.size;
        // The core starts with every bank fully inserted.
        Arrays.fill(insertion, 1.0);
        Arrays.fill(target, 1.0);
        reliefCapacity = params.reliefCapacity;
    }

    public int[] fuelCells() { return fuelCells; }
    public int[] controlCells() { return controlCells; }

    public Rod rod(int cell) { return rods[cell]; }

    /** Charge or discharge one channel's rod (null empties it; neutronics change, so the
     *  next tick re-solves). */
    public void setRod(int cell, Rod rod) {
        rods[cell] = rod;
        // A new or emptied channel starts with no iodine or xenon.
        iodine[cell] = 0;
        lattice.setXenon(cell, 0);
        layoutChanged = true;
    }

    /** How many fuel channels hold a rod. */
    public int loadedRods() {
        int n = 0;
        for (int cell : fuelCells) n += rods[cell] != null ? 1 : 0;
        return n;
    }

    // ------------------------------------------------------------------------------------
    // Saturation line of water, bar against °C, interpolated linearly between the points.
    // ------------------------------------------------------------------------------------

    private static final double[][] SATURATION = {
            {1.013, 100}, {4.76, 150}, {15.5, 200}, {39.7, 250},
            {70.0, 286}, {85.9, 300}, {112.9, 320}, {155.0, 345},
            {186.5, 360}, {220.6, 374},
    };

    public static double saturationCelsius(double bar) {
        // Below 1.013 bar the boiling point falls linearly to 0 °C at zero pressure. For example,
        // 100 bar lies between 85.9 and 112.9 bar and gives about 310.4 °C.
        if (bar <= SATURATION[0][0]) return 100.0 * Math.max(0, bar / SATURATION[0][0]);
        for (int i = 1; i < SATURATION.length; i++) {
            if (bar <= SATURATION[i][0]) {
                double f = (bar - SATURATION[i - 1][0]) / (SATURATION[i][0] - SATURATION[i - 1][0]);
                return SATURATION[i - 1][1] + f * (SATURATION[i][1] - SATURATION[i - 1][1]);
            }
        }
        // Above the last point the boiling point stays at 374 °C.
        return 374.0;
    }

    public static double saturationPressure(double celsius) {
        if (celsius <= 100.0) return 1.013;
        for (int i = 1; i < SATURATION.length; i++) {
            if (celsius <= SATURATION[i][1]) {
                double f = (celsius - SATURATION[i - 1][1]) / (SATURATION[i][1] - SATURATION[i - 1][1]);
                return SATURATION[i - 1][0] + f * (SATURATION[i][0] - SATURATION[i - 1][0]);
            }
        }
        // Past 374 °C, pressure keeps rising at 2.5 bar per degree.
        return 220.6 + (celsius - 374.0) * 2.5;
    }
}
