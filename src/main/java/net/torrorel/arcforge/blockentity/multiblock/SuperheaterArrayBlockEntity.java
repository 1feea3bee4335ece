/*
 * Heats high-pressure steam into superheated steam inside a formed 3×3×3 cube. Heat arrives
 * through the HEAT face handler into a shared heat buffer. Steam enters an insert-only tank and
 * leaves an extract-only tank. Each serverTick converts as much as the rate, the steam held, the
 * output space and the stored heat all allow, spending 2 heat per mB, then sets the status and lit
 * state and pushes outputs. Ports are ticked even while unformed, but conversion and fluid and
 * heat access need the cube formed.
 */
package net.torrorel.arcforge.blockentity.multiblock;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.heat.HeatBuffer;
import net.torrorel.arcforge.heat.HeatHandler;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.CubeMultiblockStructure;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;

import org.jspecify.annotations.Nullable;

/**
 * The Superheater Array: a 3×3×3 cube that takes heat on its HEAT faces and turns high-pressure
 * steam from its INPUT faces into superheated steam on its OUTPUT faces.
 */
public class SuperheaterArrayBlockEntity extends CubeMultiblockBlockEntity {
    public static final CubeMultiblockStructure<SuperheaterArrayBlockEntity> STRUCTURE =
            new CubeMultiblockStructure<>(ModBlocks.SUPERHEATER_ARRAY_CASING, SuperheaterArrayBlockEntity.class);
    /**
     * The modes a face can be cycled through.
     */
    private static final List<SideMode> SIDE_MODES = List.of(SideMode.NONE, SideMode.INPUT, SideMode.OUTPUT, SideMode.HEAT);
    /**
     * A full buffer covers 400,000 / 2 = 200,000 mB, or 500 ticks at full rate.
     */
    private static final int HEAT_CAPACITY = 400_000;
    private static final int MAX_TEMPERATURE = 1200;
    /**
     * The limit given to the heat handler on HEAT faces.
     */
    private static final int HEAT_RATE = 10_000;
    /**
     * Size of both tanks, also passed as the amount for output pushing.
     */
    private static final int TANK = 16_000;
    /** Steam superheated per tick at most, and the heat each mB takes. */
    private static final int RATE = 400;
    private static final int HEAT_PER_MB = 2;

    private final HeatBuffer heat = new HeatBuffer(HEAT_CAPACITY, MAX_TEMPERATURE, this::setChanged);
    private final HeatHandler heatInput = heat.input(HEAT_RATE);
    /**
     * Accepts only high-pressure steam.
     */
    private final FilteredFluidTank steam = new FilteredFluidTank(TANK,
            resource -> resource.is(ModFluids.HIGH_PRESSURE_STEAM.get()), this::setChanged);
    /**
     * Accepts only superheated steam.
     */
    private final FilteredFluidTank superheated = new FilteredFluidTank(TANK,
            resource -> resource.is(ModFluids.SUPERHEATED_STEAM.get()), this::setChanged);
    /**
     * Automation may fill the input tank but not drain it.
     */
    private final ResourceHandler<FluidResource> steamInput = new AutomationResourceHandler<>(steam, slot -> true, slot -> false);
    /**
     * Automation may drain the output tank but not fill it.
     */
    private final ResourceHandler<FluidResource> steamOutput =
            new AutomationResourceHandler<>(superheated, slot -> false, slot -> true);

    public SuperheaterArrayBlockEntity(BlockPos pos, BlockState state) {
        // Default faces: one OUTPUT, one HEAT, two INPUT, two NONE.
        super(ModBlockEntityTypes.SUPERHEATER_ARRAY.get(), pos, state, 0, (level, slot, resource) -> false, Set.of(),
                new SideConfig(SideMode.OUTPUT, SideMode.HEAT, SideMode.INPUT, SideMode.INPUT, SideMode.NONE, SideMode.NONE),
                SIDE_MODES, false, 0, 0, new int[0], slot -> false);
    }

    @Override
    protected CubeMultiblockStructure<?> structure() {
        return STRUCTURE;
    }

    public HeatBuffer getHeat() {
        return heat;
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        // Ports are ticked before the formed check, so they are handled even while the cube is
        // broken.
        tickPorts(level);
        if (!isFormed()) {
            return;
        }
        // Example: 1000 mB of steam, 16,000 mB of space and 500 heat gives min(400, 1000, 16,000)
        // = 400, then heat allows 500 / 2 = 250, so n = 250.
        int n = Math.min(RATE, Math.min(steam.getAmount(), superheated.getSpace()));
        // Integer division: with 1 heat stored, n becomes 0 and the status reads NO_HEAT.
        n = Math.min(n, heat.getStored() / HEAT_PER_MB);
        if (!canRun(level)) {
            status = stoppedStatus();
        } else if (n <= 0) {
            // Reasons are checked in order: no steam, then a full output, and otherwise a lack of
            // heat.
            status = steam.getAmount() <= 0 ? MachineStatus.NO_STEAM
                    : superheated.getSpace() <= 0 ? MachineStatus.OUTPUT_FULL : MachineStatus.NO_HEAT;
        } else {
            // Draining and filling share one transaction, so steam is never taken without the
            // superheated steam being added.
            try (Transaction tx = Transaction.openRoot()) {
                steam.extract(0, steam.getResource(0), n, tx);
                superheated.insert(0, FluidResource.of(ModFluids.SUPERHEATED_STEAM.get()), n, tx);
                tx.commit();
            }
            // Heat is removed after the commit, outside the transaction, at 2 per mB converted.
            heat.remove(n * HEAT_PER_MB);
            status = MachineStatus.SUPERHEATING;
        }
        // The block is lit only on ticks that converted steam.
        setLit(status == MachineStatus.SUPERHEATING);
        // Runs whatever the status, so output keeps leaving while the array is idle or stopped.
        MultiblockAutomation.pushOutputs(level, this, true, TANK);
    }

    @Override
    public @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable SideMode mode) {
        if (!isFormed()) return null;
        // A null mode gets the input handler, as INPUT faces do.
        if (mode == null || mode == SideMode.INPUT) return steamInput;
        return mode == SideMode.OUTPUT ? steamOutput : null;
    }

    @Override
    public @Nullable HeatHandler heatHandlerAt(BlockPos pos, @Nullable Direction side) {
        // Heat enters only through HEAT faces, or with no side, while formed.
        return isFormed() && (side == null || faceMode(pos, side) == SideMode.HEAT) ? heatInput : null;
    }

    @Override
    public ConnectionMode getConduitConnection(SideMode mode, ConduitType type) {
        return switch (type) {
            // Fluid and gas conduits feed INPUT faces and draw from OUTPUT faces; thermal conduits
            // only feed HEAT faces.
            case FLUID, GAS -> mode == SideMode.INPUT ? ConnectionMode.INPUT
                    : mode == SideMode.OUTPUT ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            case THERMAL -> mode == SideMode.HEAT ? ConnectionMode.INPUT : ConnectionMode.NONE;
            default -> ConnectionMode.NONE;
        };
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Each store reads its own child key, so a missing key loads that store empty.
        heat.deserialize(input.childOrEmpty("heat"));
        steam.deserialize(input.childOrEmpty("steam"));
        superheated.deserialize(input.childOrEmpty("superheated"));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        heat.serialize(output.child("heat"));
        steam.serialize(output.child("steam"));
        superheated.serialize(output.child("superheated"));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.arcforge.superheater_array");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // No menu; the array opens no screen.
        return null;
    }
}
