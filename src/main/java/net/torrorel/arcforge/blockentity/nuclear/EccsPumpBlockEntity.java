package net.torrorel.arcforge.blockentity.nuclear;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.nuclear.safety.Containment;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.transfer.energy.ConsumerEnergyHandler;

import org.jspecify.annotations.Nullable;

/**
 * Emergency core-cooling pump.
 * <p>
 * While powered it draws water from neighbouring fluid handlers, and a sealed
 * containment with a pool makes up whatever they cannot supply.
 */
public class EccsPumpBlockEntity extends NuclearBlockEntity {

    /**
     * The buffer holds 200 ticks of running cost, and the second figure is four ticks' worth.
     */
    private final ConsumerEnergyHandler energy = new ConsumerEnergyHandler(
        ArcforgeConfig.ECCS_PUMP_ENERGY.getAsInt() * 200,
        ArcforgeConfig.ECCS_PUMP_ENERGY.getAsInt() * 4,
        this::setChanged);

    private boolean running;

    public EccsPumpBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.ECCS_PUMP.get(), pos, state);
    }

    public EnergyHandler getEnergyHandler() {
        return energy;
    }

    public ConsumerEnergyHandler getEnergy() {
        return energy;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * One server tick of injection.
     * <p>
     * Up to {@code max} millibuckets are pulled from water in the six
     * neighbours (the vessel itself excluded), and the rest is supplied when
     * {@code containment} is sealed and has a pool.
     */
    public int pump(ServerLevel level, int max, @Nullable BlockPos vessel, @Nullable Containment containment) {
        int want = Math.min(max, ArcforgeConfig.ECCS_PUMP_RATE.getAsInt());
        // Cleared first so that every early return reports the pump as idle.
        running = false;
        // The per-tick energy is taken before looking for water, so a powered tick with no water
        // still costs energy.
        if (want <= 0 || !energy.consume(ArcforgeConfig.ECCS_PUMP_ENERGY.getAsInt())) {
            return 0;
        }
        int got = 0;
        for (Direction direction : Direction.values()) {
            BlockPos at = worldPosition.relative(direction);
            // Faces are skipped rather than the loop broken once the demand is met. Water is never
            // drawn from the vessel position.
            if (got >= want || (vessel != null && at.equals(vessel))) {
                continue;
            }
            ResourceHandler<FluidResource> source = level.getCapability(
                Capabilities.Fluid.BLOCK, at, direction.getOpposite());
            if (source != null) {
                // Each neighbour gets its own root transaction, committed at once, so water taken
                // from earlier faces stays taken.
                try (Transaction tx = Transaction.openRoot()) {
                    got += source.extract(FluidResource.of(Fluids.WATER), want - got, tx);
                    tx.commit();
                }
            }
        }
        // A sealed containment with water in its pool tops up the shortfall.
        if (got < want && containment != null && containment.sealed() && containment.poolBlocks() > 0) {
            // The pool covers the whole shortfall without extracting anything.
            got = want;
        }
        // Reports running only when some water was actually delivered.
        running = got > 0;
        return got;
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        energy.deserialize(in.childOrEmpty("energy"));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        energy.serialize(out.child("energy"));
    }
}
