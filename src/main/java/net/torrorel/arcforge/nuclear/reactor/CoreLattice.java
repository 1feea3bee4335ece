package net.torrorel.arcforge.nuclear.reactor;

import java.util.Arrays;

/**
 * The reactor core as a 3D lattice and the neutronics that act on it: cell layout, moderation and
 * absorption by position, resonance capture, Doppler, void feedback and leakage, and the
 * flux/eigenvalue solve.
 *
 * <p>Coordinates: x and z are horizontal, y is vertical. Every outer face of the lattice leaks.
 */
public final class CoreLattice {

    /**
     * absorption() switches over every constant with no default, so a new constant will not
     * compile until it gets a case there. The other switches send new constants to their default
     * branches.
     */
    public enum Cell { COOLANT, FUEL, CONTROL, GRAPHITE, STEEL }

    /** What the moderator and channels are filled with: light or heavy water, liquid metal or
     *  molten fuel salt. */
    public enum Coolant {
        /**
         * moderating() and absorption() switch over all four constants with no default, so a new
         * coolant needs a moderation entry and an absorption entry in both.
         */
        LIGHT_WATER,
        HEAVY_WATER,
        LEAD_BISMUTH,
        FUEL_SALT;

        /** Whether this coolant is water. */
        public boolean isWater() { return this == LIGHT_WATER || this == HEAVY_WATER; }
    }

    public final int nx;
    public final int ny;
    public final int nz;
    public final int size;

    final Cell[] cells;
    final int[] bank;
    final double[] fissile;
    final double[] poison;
    final double[] xenon;
    final double[] voids;
    final double[] flux;
    final double[] fission;
    private final double[] work;

    /** Whether the core carries its fuel dissolved in the flowing salt. */
    public boolean saltCore;

    public CoreLattice(int nx, int ny, int nz) {
        this.nx = nx;
        this.ny = ny;
        this.nz = nz;
        this.size = nx * ny * nz;
        this.cells = new Cell[size];
        Arrays.fill(cells, Cell.COOLANT);
        this.bank = new int[size];
        this.fissile = new double[size];
        this.poison = new double[size];
        this.xenon = new double[size];
        this.voids = new double[size];
        this.flux = new double[size];
        this.fission = new double[size];
        this.work = new double[size * 4];
        // This uniform flux is the starting guess for the first solve. solve() also resets any
        // non-positive or non-finite entry to 1.0.
        Arrays.fill(flux, 1.0);
    }

    /**
     * x varies fastest, then z, then y, so neighbours sit 1 apart along x, nx apart along z and
     * nx*nz apart along y. Example with nx=4, nz=3: (1,2,1) gives (1*3+2)*4+1 = 21.
     */
    public int index(int x, int y, int z) {
        return (y * nz + z) * nx + x;
    }

    public int x(int i) { return i % nx; }

    public int y(int i) { return i / (nx * nz); }

    public int z(int i) { return (i / nx) % nz; }

    // --- Build --------------------------------------------------------------------------------

    /** Set a cell's type and (for absorbers) its control bank. Fuel and poison are set separately. */
    public void set(int index, Cell cell, int bank) {
        cells[index] = cell;
        this.bank[index] = bank;
    }

    public Cell cell(int index) { return cells[index]; }

    public int bank(int index) { return bank[index]; }

    /** Fuel cell loading: fissile fraction and the resident fixed poison's absorption. */
    public void setFuel(int index, double fissionable, double poisonAbsorption) {
        this.fissile[index] = fissionable;
        this.poison[index] = poisonAbsorption;
    }

    public void setXenon(int index, double load) { this.xenon[index] = load; }

    public double xenon(int index) { return xenon[index]; }

    /**
     * Clamped to 0..1 so that every (1 - void) factor stays between 0 and 1.
     */
    public void setVoid(int index, double fraction) { this.voids[index] = Math.max(0.0, Math.min(1.0, fraction)); }

    public double voidAt(int index) { return voids[index]; }

    public double flux(int index) { return flux[index]; }

    public double fission(int index) { return fission[index]; }

    // --- Per-cell neutronics at the current conditions ----------------------------------------

    /** The operating conditions that vary across the solve. */
    public record Conditions(Coolant coolant, double waterDensity, double fuelCelsius, double[] insertion) {
    }

    /** Control-rod coverage of a cell from the top, 0 (exposed) to 1 (fully covered), weighted by
     *  the flux depression inside the absorber. */
    double rodCover(int index, double[] insertion, ReactorParams params) {
        int b = bank[index];
        // A cell whose bank falls outside the insertion array counts as unrodded.
        double ins = (b >= 0 && b < insertion.length) ? insertion[b] : 0.0;
        double reach = ins * ny;
        // reach counts cells from the top, and depth 0 is the top layer. Example with ny=10 and
        // insertion 0.25: reach is 2.5, so the top two layers are fully covered, the third is half
        // covered and the rest are bare.
        double depth = (ny - 1) - y(index);
        double cover = Math.max(0.0, Math.min(1.0, reach - depth));
        // This keeps 0 at 0 and 1 at 1 but pulls partial cover down. With rodFluxRatio 0.15, a
        // half-covered cell gives 0.075/0.575, about 0.13.
        return cover * params.rodFluxRatio / (cover * params.rodFluxRatio + (1.0 - cover));
    }

    /** Coolant density a cell holds: free coolant at the loop density less its voids, fuel and
     *  control channels only a share of it (the whole of it in a salt core's fuel cells), and
     *  solid structure none. */
    private double water(int index, Conditions conditions, ReactorParams params, boolean moderating) {
        double local = (1.0 - voids[index]) * conditions.waterDensity();
        return switch (cells[index]) {
            case COOLANT -> local;
            // A salt core's fuel cells are full of fuel salt, so they take the whole local density
            // rather than a channel share.
            case FUEL -> saltCore ? local : local * (moderating ? params.channelModeration : params.channelWater);
            case CONTROL -> local * (moderating ? params.channelModeration : params.channelWater);
            default -> 0.0;
        };
    }

    /** Moderation carried by a cell: the in-channel coolant scaled by the coolant's own moderating
     *  strength, or the graphite's fixed moderation. */
    private double moderating(int index, Conditions conditions, ReactorParams params) {
        double moderator = water(index, conditions, params, true) * switch (conditions.coolant()) {
            case LIGHT_WATER -> 1.0;
            case HEAVY_WATER -> params.heavyWaterModeration;
            case LEAD_BISMUTH -> params.leadBismuthModeration;
            case FUEL_SALT -> params.saltModeration;
        };
        return switch (cells[index]) {
            // Graphite ignores the coolant. Steel falls to the default and gets zero because
            // water() returns 0 for it.
            case GRAPHITE -> params.graphiteModeration;
            default -> moderator;
        };
    }

    /** Thermalisation of a cell: the moderation of the cell and its six neighbours, mapped to a
     *  thermal fraction between 0 and 1. */
    double thermal(int index, Conditions conditions, ReactorParams params) {
        double sum = moderating(index, conditions, params);
        int x = x(index);
        int y = y(index);
        int z = z(index);
        // Faces on the lattice boundary add nothing, so edge and corner cells thermalise less.
        if (x > 0) sum += moderating(index - 1, conditions, params);
        if (x < nx - 1) sum += moderating(index + 1, conditions, params);
        if (z > 0) sum += moderating(index - nx, conditions, params);
        if (z < nz - 1) sum += moderating(index + nx, conditions, params);
        if (y > 0) sum += moderating(index - nx * nz, conditions, params);
        if (y < ny - 1) sum += moderating(index + nx * nz, conditions, params);
        // Example: light water at density 1 with no voids, in a cell with six coolant neighbours,
        // gives sum 7 and 7/7.5, about 0.93. The result stays below 1 while moderationHalf is
        // positive.
        return sum / (sum + params.moderationHalf);
    }

    private double doppler(Conditions conditions, ReactorParams params) {
        // This equals 1 at 20 C. At 600 C it is 1 + 0.015*(29.55 - 17.12), about 1.19. Fuel below
        // -273 C makes the root NaN.
        return 1.0 + params.doppler * (Math.sqrt(conditions.fuelCelsius() + 273.0) - Math.sqrt(293.0));
    }

    /** Neutron diffusion coefficients by cell type and coolant: voids in free coolant stream
     *  neutrons, and a lead-bismuth core diffuses further. */
    double diffusion(int index, Conditions conditions, ReactorParams params) {
        // In a lead-bismuth core graphite keeps its own coefficient, and every other cell type is
        // scaled by fastDiffusion.
        double fastCoefficient = conditions.coolant() == Coolant.LEAD_BISMUTH ? params.fastDiffusion : 1.0;
        return switch (cells[index]) {
            // With voidStreaming 1, a fully voided coolant cell doubles its coefficient, from 0.12
            // to 0.24.
            case COOLANT -> params.diffusion * fastCoefficient * (1.0 + params.voidStreaming * voids[index]);
            case GRAPHITE -> params.graphiteDiffusion;
            case STEEL -> params.steelDiffusion * fastCoefficient;
            default -> params.diffusion * fastCoefficient;
        };
    }

    /** Absorption cross-section by cell type and coolant. Fuel cells add U-238 capture (resonance
     *  weighted by the non-thermal share and Doppler broadened), fissile absorption split between
     *  thermal and fast fission, the fixed poison and xenon. */
    double absorption(int index, Conditions conditions, ReactorParams params) {
        double moderator = water(index, conditions, params, false) * switch (conditions.coolant()) {
            case LIGHT_WATER -> params.lightWaterAbsorption;
            case HEAVY_WATER -> params.heavyWaterAbsorption;
            case LEAD_BISMUTH -> params.leadBismuthAbsorption;
            case FUEL_SALT -> params.saltAbsorption;
        };
        return switch (cells[index]) {
            case COOLANT -> moderator;
            case FUEL -> {
                double thermalFraction = thermal(index, conditions, params);
                boolean fastGroup = conditions.coolant() == Coolant.LEAD_BISMUTH;
                double resonance = params.resonance * (fastGroup ? params.fastResonance : 1.0);
                double fertile = saltCore ? params.saltFertile * saltShare(index, conditions) : 1.0;
                double u238 = params.u238Capture * fertile * (params.captureBase + resonance * (1.0 - thermalFraction))
                        * doppler(conditions, params);
                // The spectrum factor must match production(). Their ratio then stays nu/(1 +
                // captureToFission), about 2.08 with the defaults.
                double fission = params.fissionCross * fuelIn(index, conditions)
                        * (thermalFraction + fastShare(conditions, params) * (1.0 - thermalFraction))
                        * (1.0 + params.captureToFission);
                // Only fuel cells add the fixed poison and xenon to absorption.
                yield moderator + u238 + fission + poison[index] + params.xenonWorth * xenon[index];
            }
            case CONTROL ->
                    moderator + params.controlAbsorption * rodCover(index, conditions.insertion(), params);
            case GRAPHITE -> params.graphiteAbsorption;
            case STEEL -> params.steelAbsorption;
        };
    }

    /** Fission production cross-section (nu * Sigma_f), split by the spectrum that sees the cell. */
    double production(int index, Conditions conditions, ReactorParams params) {
        // Only fuel cells produce, and solve() relies on this to detect a lattice with nothing to
        // fission.
        if (cells[index] != Cell.FUEL) return 0.0;
        double thermalFraction = thermal(index, conditions, params);
        return params.nu * params.fissionCross * fuelIn(index, conditions)
                * (thermalFraction + fastShare(conditions, params) * (1.0 - thermalFraction));
    }

    /** Share of a cell filled with salt: the coolant density less the cell's voids. */
    private double saltShare(int index, Conditions conditions) {
        // waterDensity stands in as the salt density here.
        return (1.0 - voids[index]) * conditions.waterDensity();
    }

    /** Effective fissile amount in a fuel cell: in a salt core the fuel counts at the salt share. */
    private double fuelIn(int index, Conditions conditions) {
        return saltCore ? fissile[index] * saltShare(index, conditions) : fissile[index];
    }

    private static double fastShare(Conditions conditions, ReactorParams params) {
        return conditions.coolant() == Coolant.LEAD_BISMUTH ? params.fastCoreFission : params.fastFission;
    }

    // --- Flux solve ---------------------------------------------------------------------------

    private double lastK = 1.0;

    /** Solve the eigenvalue problem over the lattice. Fills {@link #flux} and {@link #fission}
     *  (fission source) and returns the multiplication factor. The previous flux and factor are
     *  reused as the starting guess. */
    public double solve(Conditions conditions, ReactorParams params) {
        // Precompute the per-cell coefficients
        double[] diffusion = new double[size];
        double[] absorption = new double[size];
        double[] production = new double[size];
        boolean fissioning = false;
        for (int i = 0; i < size; i++) {
            diffusion[i] = diffusion(i, conditions, params);
            absorption[i] = absorption(i, conditions, params);
            production[i] = production(i, conditions, params);
            fissioning |= production[i] > 0.0;
        }

        // With no production, the flux and source are zeroed and 0 is returned, leaving lastK
        // untouched. The next solve restarts the zeroed flux from 1.0.
        if (!fissioning) {
            Arrays.fill(flux, 0.0);
            Arrays.fill(fission, 0.0);
            return 0.0;
        }

        // Diagonal of the (absorption + net leakage) operator, fixed per solve
        final double[] diag = work;
        // Offsets are ordered x, z, y to match at and max below.
        final int[] stride = {1, nx, nx * nz};
        for (int i = 0; i < size; i++) {
            double center = absorption[i];
            final int[] at = {x(i), z(i), y(i)};
            final int[] max = {nx, nz, ny};
            for (int axis = 0; axis < 3; axis++) {
                for (int dir = -1; dir <= 1; dir += 2) {
                    int n = at[axis] + dir;
                    if (n < 0 || n >= max[axis]) { // leakage through the outer face
                        // With D = 0.12 and wallLeakage 0.4, each outer face adds 0.048/0.756,
                        // about 0.064.
                        center += params.wallLeakage * diffusion[i] / (0.5 + 2.13 * diffusion[i]);
                    } else {
                        int j = i + dir * stride[axis];
                        // This must stay the same expression as couple(), so that each interior
                        // face adds to the diagonal exactly what it couples off-diagonal. Example:
                        // D of 0.12 and 0.18 gives 0.144. Two zero coefficients give NaN.
                        center += 2.0 * diffusion[i] * diffusion[j] / (diffusion[i] + diffusion[j]);
                    }
                }
            }
            diag[i] = center;
        }

        // The 0.3 floor keeps q = production*phi/keff from blowing up after a very small last
        // factor.
        double keff = Math.max(0.3, lastK);
        double[] phi = flux;
        for (int i = 0; i < size; i++) {
            // The negated test also catches NaN. An all-zero flux would give a zero source and a
            // keff that never moves.
            if (!(phi[i] > 0.0) || Double.isInfinite(phi[i])) phi[i] = 1.0;
        }

        double source = 0.0;
        for (int i = 0; i < size; i++) source += production[i] * phi[i];

        for (int outer = 0; outer < params.outerIterations; outer++) {
            // Fix the fission source for this outer iteration
            double[] q = fission;
            for (int i = 0; i < size; i++) q[i] = production[i] * phi[i] / keff;

            // Inner Gauss–Seidel on the fixed-source problem for the current keff
            for (int inner = 0; inner < params.innerIterations; inner++) {
                for (int i = 0; i < size; i++) {
                    double sum = q[i];
                    int x = x(i);
                    int y = y(i);
                    int z = z(i);
                    // Neighbours earlier in index order already hold this sweep's values, so the
                    // result depends on sweep order.
                    if (x > 0) sum += couple(diffusion, i, i - 1) * phi[i - 1];
                    if (x < nx - 1) sum += couple(diffusion, i, i + 1) * phi[i + 1];
                    if (z > 0) sum += couple(diffusion, i, i - nx) * phi[i - nx];
                    if (z < nz - 1) sum += couple(diffusion, i, i + nx) * phi[i + nx];
                    if (y > 0) sum += couple(diffusion, i, i - nx * nz) * phi[i - nx * nz];
                    if (y < ny - 1) sum += couple(diffusion, i, i + nx * nz) * phi[i + nx * nz];
                    phi[i] = sum / diag[i];
                }
            }

            // Update keff and renormalise the flux
            double next = 0.0;
            for (int i = 0; i < size; i++) next += production[i] * phi[i];
            double kNext = source > 0.0 ? keff * next / source : keff;
            // This scales the total production*phi to size, for example 1000 on a 10x10x10
            // lattice. Only the flux shape carries meaning.
            double norm = next > 0.0 ? 1.0 / next * size : 1.0;
            for (int i = 0; i < size; i++) phi[i] *= norm;
            source = next * norm;

            boolean done = Math.abs(kNext - keff) < params.tolerance;
            keff = kNext;
            // At least four outer iterations run before convergence can stop the loop. Without
            // convergence, the last estimate is returned.
            if (done && outer > 2) break;
        }

        // Commit the final fission source under the converged flux
        for (int i = 0; i < size; i++) fission[i] = production[i] * phi[i];
        lastK = keff;
        return keff;
    }

    private static double couple(double[] diffusion, int a, int b) {
        return 2.0 * diffusion[a] * diffusion[b] / (diffusion[a] + diffusion[b]);
    }
}
