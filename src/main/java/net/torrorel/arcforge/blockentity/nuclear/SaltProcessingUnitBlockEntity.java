package net.torrorel.arcforge.blockentity.nuclear;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.nuclear.RadiationField;
import net.torrorel.arcforge.nuclear.RadiationSource;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.energy.ConsumerEnergyHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;

/**
 * Takes fission products out of the salt and turns them into high-level
 * waste, paid for in energy.
 * <p>
 * The waste collects in an internal tank that automation can only drain.
 */
public class SaltProcessingUnitBlockEntity extends NuclearBlockEntity implements RadiationSource {

    // Millibuckets of waste per unit of fission products taken.
    public static final double WASTE_PER_UNIT = 200_000;

    private final ConsumerEnergyHandler energy;
    private final FilteredFluidTank waste;
    private final ResourceHandler<FluidResource> output;

    private double owed;
    private boolean running;

    public SaltProcessingUnitBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.SALT_PROCESSING_UNIT.get(), pos, state);
        int fe = ArcforgeConfig.SALT_PROCESSING_ENERGY.getAsInt();
        // The energy buffer holds 400 ticks of running cost, and the waste tank holds 16,000
        // millibuckets.
        this.energy = new ConsumerEnergyHandler(fe * 400, fe * 4, this::setChanged);
        this.waste = new FilteredFluidTank(16 * 1000,
            resource -> resource.is(ModFluids.HIGH_LEVEL_WASTE.get()), this::setChanged);
        // Automation may only drain the waste and never insert.
        this.output = new AutomationResourceHandler<>(waste, index -> false, index -> true);
    }

    public EnergyHandler getEnergyHandler() {
        return energy;
    }

    public ConsumerEnergyHandler getEnergy() {
        return energy;
    }

    public ResourceHandler<FluidResource> getFluidHandler() {
        return output;
    }

    public FilteredFluidTank getWaste() {
        return waste;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * One server tick.
     * Takes up to the configured rate of the offered {@code fissionProducts},
     * pays the energy, and converts the take into waste at the fixed yield.
     * Returns how much it actually took.
     */
    public double process(double fissionProducts) {
        running = false;
        // The energy check comes last, so a tick with nothing offered or a full tank costs no
        // energy.
        if (fissionProducts <= 0 || waste.getSpace() <= 0
            || !energy.consume(ArcforgeConfig.SALT_PROCESSING_ENERGY.getAsInt())) {
            return 0;
        }

        // Never takes more than the configured rate in one tick.
        double taken = Math.min(fissionProducts, ArcforgeConfig.SALT_PROCESSING_RATE.getAsDouble());
        // Fractions of a millibucket carry over between ticks in owed. A take of 0.000003 owes
        // 0.6, and two such ticks owe 1.2, of which 1 is moved and 0.2 kept.
        owed += taken * WASTE_PER_UNIT;
        int whole = (int) Math.floor(owed);
        if (whole > 0) {
            // Never fills past the tank's free space.
            int moved = Math.min(whole, waste.getSpace());
            waste.set(0, FluidResource.of(ModFluids.HIGH_LEVEL_WASTE.get()), waste.getAmount() + moved);
            owed -= moved;
        }
        running = true;
        return taken;
    }

    @Override
    public double radiationRate() {
        // An empty tank radiates nothing, and its resource is never read.
        if (waste.getAmount() <= 0) {
            return 0;
        }

        // The held waste radiates at a twentieth of its bare rate.
        return RadiationField.rate(waste.getResource(0)
            .toStack(waste.getAmount())) * 0.05;
    }

    @Override
    public Vec3 radiationCentre() {
        return Vec3.atCenterOf(worldPosition);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        energy.deserialize(in.childOrEmpty("energy"));
        waste.deserialize(in.childOrEmpty("waste"));
        // Saved so that a part-millibucket survives a reload.
        this.owed = in.getDoubleOr("owed", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        energy.serialize(out.child("energy"));
        waste.serialize(out.child("waste"));
        out.putDouble("owed", owed);
    }
}
