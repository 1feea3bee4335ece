package net.torrorel.arcforge.blockentity.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.block.machine.GasWellheadBlock;
import net.torrorel.arcforge.block.multiblock.WellHeadBlock;
import net.torrorel.arcforge.conduit.ConduitConnectable;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.machine.MachineOutputs;
import net.torrorel.arcforge.oil.OilDeposits;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;

import org.jspecify.annotations.Nullable;

public class GasWellheadBlockEntity extends BlockEntity implements ConduitConnectable {
    private final FilteredFluidTank tank;
    private final ResourceHandler<FluidResource> output;
    private final MachineOutputs outputs = new MachineOutputs();

    /** The rate the well gave last tick, in mB/tick. */
    private double rate;
    /** Fractional mB carried over, so a small rate still averages out over time. */
    private double pending;
    /** Whether the block beneath the head is a gas well. */
    private boolean onWell;

    public GasWellheadBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.GAS_WELLHEAD.get(), pos, state);
        // Holds natural gas only.
        this.tank = new FilteredFluidTank(
                ArcforgeConfig.GAS_WELLHEAD_TANK_CAPACITY.getAsInt(),
                resource -> resource.is(ModFluids.NATURAL_GAS.get()),
                this::setChanged);
        this.output = new AutomationResourceHandler<>(tank, index -> false, index -> true);
    }

    public void serverTick(ServerLevel level) {
        // Reset each tick, so getRate reads zero when there is no well or the tank is full.
        rate = 0.0;

        // The head only draws from a gas well block directly beneath it.
        BlockPos well = worldPosition.below();
        onWell = WellHeadBlock.isGasWell(level.getBlockState(well));
        OilDeposits.Deposit deposit = onWell ? OilDeposits.at(level, well) : null;

        // With a full tank, flow is skipped, so pending does not grow either.
        if (deposit != null && tank.getSpace() > 0) flow(level, deposit, well);

        Direction facing = getBlockState().getValue(GasWellheadBlock.FACING);

        // Push stored gas out through the facing side.
        if (tank.getAmount() > 0) {
            outputs.pushFluid(level, worldPosition, facing, output, ArcforgeConfig.GAS_WELLHEAD_OUTPUT_RATE.getAsInt());
        }
    }

    /**
     * Moves this tick's gas out of the deposit and into the tank, at a rate that falls with the
     * remaining reserve but never below the trickle. The amount taken is bounded by the tank's space.
     */
    private void flow(ServerLevel level, OilDeposits.Deposit deposit, BlockPos well) {
        OilDeposits deposits = OilDeposits.get(level.getServer());
        long full = OilDeposits.gasAmount(deposit, level.getSeed());
        long left = deposits.gasRemaining(deposit, level.getSeed());

        double max = ArcforgeConfig.GAS_WELLHEAD_RATE.getAsInt();
        // The trickle setting is divided by 20 to make it per tick: 10 gives 0.5 mB/tick.
        double trickle = ArcforgeConfig.GAS_WELLHEAD_TRICKLE.getAsInt() / 20.0;
        // A spent deposit, or one with no gas, still yields the trickle.
        if (left <= 0 || full <= 0) {
            // Spent or empty deposit: only the trickle.
            rate = trickle;
        } else {
            // The rate falls with the reserve, down to the configured minimum share.
            double minShare = ArcforgeConfig.GAS_WELLHEAD_MIN_SHARE.getAsDouble();
            // Example: with max 100, minShare 0.2 and half the reserve left, the rate is 100 ×
            // (0.2 + 0.8 × 0.5) = 60 mB/tick. At a full reserve it is max.
            rate = Math.max(trickle, max * (minShare + (1.0 - minShare) * left / full));
        }

        // Accumulate the fraction so sub-1 rates still produce, then take what the tank will hold.
        pending = Math.min(pending + rate, rate + 1.0);
        // Pending is capped at rate + 1 on the line above, so it cannot pile up while space is
        // short. At rate 0.3, pending goes 0.3, 0.6, 0.9, 1.2, then 1 mB moves and 0.2 remains.
        int whole = (int) Math.min(tank.getSpace(), Math.floor(pending));
        if (whole <= 0) return;
        // Only the whole mB taken leave pending; the fraction carries to the next tick.
        pending -= whole;

        int moved = whole;
        // When nothing is left, the deposit is not drawn, and all of whole goes in as trickle.
        if (left > 0) {
            // takeGas may give less than asked. For the floor below: a trickle of 0.5 rounds to 1,
            // so a take of 0 still moves 1 mB.
            moved = (int) deposits.takeGas(deposit, level.getSeed(), whole);
            // Never let the deposit's rounding stall entirely — a well that is there makes gas.
            moved = (int) Math.max(moved, Math.min(whole, Math.round(trickle)));
        }

        try (var tx = Transaction.openRoot()) {
            // Moved never exceeds whole, and whole never exceeds the tank's space.
            tank.insert(0, FluidResource.of(ModFluids.NATURAL_GAS.get()), moved, tx);
            tx.commit();
        }
        // Reported once every 20 game ticks, and only on ticks that moved gas.
        if (level.getGameTime() % 20L == 0L) {
            ArcforgeAdvancements.produced(this, ItemStack.EMPTY, ModFluids.NATURAL_GAS.get(), "gas_well");
        }
        setChanged();
    }

    public double getRate() {
        return rate;
    }

    public boolean isOnWell() {
        return onWell;
    }

    public FilteredFluidTank getTank() {
        return tank;
    }

    public @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable Direction side) {
        // It is an output, and the pipe only fits this one face.
        return side == null || side == getBlockState().getValue(GasWellheadBlock.FACING) ? output : null;
    }

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        return type == ConduitType.GAS && side == getBlockState().getValue(GasWellheadBlock.FACING)
                ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        tank.deserialize(input.childOrEmpty("tank"));
        // Rate and onWell are not saved; the next tick recomputes them.
        pending = input.getDoubleOr("pending", 0.0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        tank.serialize(output.child("tank"));
        output.putDouble("pending", pending);
    }
}
