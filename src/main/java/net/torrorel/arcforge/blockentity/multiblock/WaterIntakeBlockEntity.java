/*
 * Runs a water-pumping multiblock. While the structure is formed, the server tick rescans the
 * source water below the casing when a rescan is flagged or the scan interval has passed. It
 * derives a per-tick rate from the block count and the biome, then turns stored energy into water
 * in the tank at a configured FE per mB. Every push interval the water is handed to neighbours
 * through MultiblockAutomation, and outside code reaches the tank only through the output wrapper.
 * The menu reads the live fields through an index-based ContainerData, and the scan results are
 * kept in memory only.
 */
package net.torrorel.arcforge.blockentity.multiblock;

import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.block.multiblock.WaterIntakeCasingBlock;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.machine.ClimateHelper;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.multiblock.WaterIntakeMenu;
import net.torrorel.arcforge.multiblock.CubeMultiblockStructure;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.steam.BoilerCore;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/**
 * The water intake multiblock controller. Contiguous source water below the intake is counted; with enough of it, the
 * intake pumps water into a buffer for FE and pushes it out through its ports.
 */
public class WaterIntakeBlockEntity extends CubeMultiblockBlockEntity {
    /**
     * No upgrade types are accepted; the same empty set is shared with the client-side item
     * handler.
     */
    public static final Set<UpgradeType> UPGRADES = EnumSet.noneOf(UpgradeType.class);
    /**
     * The modes a face may be cycled through: nothing, water output or energy input.
     */
    private static final List<SideMode> SIDE_MODES = List.of(SideMode.NONE, SideMode.OUTPUT, SideMode.ENERGY);

    private final FilteredFluidTank water;
    /**
     * The wrapper that getFluidHandler hands out for OUTPUT faces and a null side; its two slot
     * predicates are false then true, the reverse order of the shower's input wrapper.
     */
    private final ResourceHandler<FluidResource> waterOutput;
    private final ContainerData data;

    /**
     * Source water blocks found by the last scan, capped at that scan's limit.
     */
    private int waterBlocks;
    private boolean openWater;
    /**
     * Game time of the last scan, compared against the configured interval.
     */
    private long lastScan;
    /**
     * Starts true so the first formed tick scans at once instead of waiting a full interval.
     */
    private boolean scanDue = true;
    /**
     * Water added during the current tick, reset at the start of each formed tick.
     */
    private int pumped;

    public WaterIntakeBlockEntity(BlockPos pos, BlockState state) {
        // Zero item slots with an always-false validator, default faces with two outputs and one
        // energy face, and the configured energy capacity passed in two arguments.
        super(ModBlockEntityTypes.WATER_INTAKE.get(), pos, state,
                0, (level, slot, resource) -> false,
                UPGRADES,
                new SideConfig(
                        SideMode.NONE, SideMode.NONE, SideMode.OUTPUT, SideMode.OUTPUT, SideMode.ENERGY, SideMode.NONE),
                SIDE_MODES,
                true,
                ArcforgeConfig.WATER_INTAKE_ENERGY_CAPACITY.getAsInt(),
                ArcforgeConfig.WATER_INTAKE_ENERGY_CAPACITY.getAsInt(),
                new int[0], slot -> false);
        this.water = new FilteredFluidTank(ArcforgeConfig.WATER_INTAKE_TANK.getAsInt(), BoilerCore::isWater, this::setChanged);
        this.waterOutput = new AutomationResourceHandler<>(water, slot -> false, slot -> true);
        // Each index is resolved when read, so a synced menu sees the current fields; unknown
        // indices read as zero.
        this.data = new WideIntContainerData(WaterIntakeMenu.DATA_VALUES) {
            @Override
            protected int getValue(int index) {
                return switch (index) {
                    case WaterIntakeMenu.DATA_ENERGY -> energy.getAmountAsInt();
                    case WaterIntakeMenu.DATA_ENERGY_CAPACITY -> energy.getCapacityAsInt();
                    case WaterIntakeMenu.DATA_USAGE -> usage;
                    case WaterIntakeMenu.DATA_WATER -> water.getAmount();
                    case WaterIntakeMenu.DATA_TANK_CAPACITY -> water.getCapacity();
                    case WaterIntakeMenu.DATA_RATE -> rate();
                    case WaterIntakeMenu.DATA_PUMPED -> pumped;
                    case WaterIntakeMenu.DATA_WATER_BLOCKS -> waterBlocks;
                    case WaterIntakeMenu.DATA_OPEN_WATER -> openWater ? 1 : 0;
                    case WaterIntakeMenu.DATA_STATUS -> status.ordinal();
                    case WaterIntakeMenu.DATA_REDSTONE_MODE -> redstoneMode.ordinal();
                    case WaterIntakeMenu.DATA_SIDE_CONFIG -> packedSides();
                    default -> 0;
                };
            }
        };
    }

    /** A zero-slot item handler for the client side. */
    public static MachineItemHandler clientItems() {
        return new MachineItemHandler(0, (slot, stack) -> false, UPGRADES, () -> { });
    }

    @Override
    protected CubeMultiblockStructure<?> structure() {
        return WaterIntakeCasingBlock.STRUCTURE;
    }

    /** The intake opening: the block just below the middle of the casing's floor. */
    public BlockPos intakePos() {
        // One block in along X and Z from the minimum corner, and one block below its level.
        return getMinCorner().offset(1, -1, 1);
    }

    /**
     * A flood-fill from {@code start} counting contiguous source water, capped at {@code limit}.
     */
    public static int countWater(Level level, BlockPos start, int limit) {
        // An unloaded or non-source start returns zero without looking at neighbours, so flowing
        // water never counts.
        if (!level.isLoaded(start) || !level.getFluidState(start).isSourceOfType(Fluids.WATER)) {
            return 0;
        }
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // The start is copied with immutable() before becoming a set key, so a mutable caller
        // position cannot alter the set.
        seen.add(start.immutable());
        queue.add(start.immutable());
        // Breadth-first over all six faces; neighbours already seen, unloaded or not a water
        // source are skipped, and both the loop condition and the inner break stop the search once
        // the cap is met.
        while (!queue.isEmpty() && seen.size() < limit) {
            BlockPos pos = queue.poll();
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                if (!seen.contains(next) && level.isLoaded(next) && level.getFluidState(next).isSourceOfType(Fluids.WATER)) {
                    seen.add(next);
                    queue.add(next);
                    if (seen.size() >= limit) {
                        break;
                    }
                }
            }
        }
        // The min matters for a cap below one: with limit 0 a source start still leaves one seen
        // entry, but 0 is returned. Example: limit 4000 over a 10000-block lake returns 4000.
        return Math.min(seen.size(), limit);
    }

    /** Whether the biome at {@code pos} is in one of the configured open-water tags, checked via {@link ClimateHelper}. */
    public static boolean isOpenWater(Level level, BlockPos pos) {
        return ClimateHelper.inAny(level.getBiome(pos), ArcforgeConfig.WATER_INTAKE_OPEN_WATER_TAGS.get());
    }

    private void scan(Level level) {
        int minimum = ArcforgeConfig.WATER_INTAKE_MIN_WATER.getAsInt();
        // count up to four times the minimum, but never past 16384 blocks (and never below the minimum)
        this.waterBlocks = countWater(level, intakePos(), Math.max(minimum, Math.min(minimum * 4, 16384)));
        this.openWater = isOpenWater(level, intakePos());
    }

    /** Whether the intake reaches enough water to pump. */
    public boolean hasEnoughWater() {
        // Compares against the latest scan, which can be up to one scan interval old.
        return waterBlocks >= ArcforgeConfig.WATER_INTAKE_MIN_WATER.getAsInt();
    }

    /** The effective mB per tick: zero without enough water, the configured rate otherwise, multiplied in open water. */
    public int rate() {
        if (!hasEnoughWater()) {
            return 0;
        }
        // Example: a rate of 40 with a 1.5 multiplier gives 60.0, rounded to 60; the min clamps
        // very large products to Integer.MAX_VALUE before the cast.
        double boosted = ArcforgeConfig.WATER_INTAKE_RATE.getAsInt()
                * (openWater ? ArcforgeConfig.WATER_INTAKE_OPEN_WATER_MULTIPLIER.getAsDouble() : 1.0);
        return (int) Math.min(Integer.MAX_VALUE, Math.round(boosted));
    }

    @Override
    public void onStructureChanged() {
        super.onStructureChanged();
        // The counts belonged to the old structure's intake position, so the next formed tick
        // rescans.
        this.scanDue = true;
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        // Ports are ticked before the formed check, so they still run while the structure is
        // broken.
        tickPorts(level);
        if (!isFormed()) {
            return;
        }
        // A flagged rescan skips the interval wait.
        if (scanDue || level.getGameTime() - lastScan >= ArcforgeConfig.WATER_INTAKE_SCAN_INTERVAL.getAsInt()) {
            scanDue = false;
            lastScan = level.getGameTime();
            scan(level);
        }
        // Readouts start at zero so a stopped or idle tick reports nothing pumped and no energy
        // used.
        pumped = 0;
        usage = 0;
        int rate = rate();
        if (!canRun(level)) {
            status = stoppedStatus();
        } else if (rate <= 0) {
            status = MachineStatus.NO_WATER;
        } else if (water.getSpace() <= 0) {
            status = MachineStatus.OUTPUT_FULL;
        } else {
            double fe = ArcforgeConfig.WATER_INTAKE_FE_PER_MB.getAsDouble();
            // The amount is bounded by the rate, the free space and, when power has a cost, by how
            // many whole mB the stored energy pays for. Example: rate 60, 5000 free, 100 FE stored
            // and 2.5 FE/mB give floor(40) = 40 mB for ceil(100) = 100 FE; at 0.5 FE/mB, 60 mB
            // costs ceil(30) = 30 FE.
            int n = Math.min(rate, water.getSpace());
            if (fe > 0) {
                n = (int) Math.min(n, Math.floor(energy.getAmountAsInt() / fe));
            }
            int cost = (int) Math.ceil(n * fe);
            // When n is zero or consume fails, nothing is inserted, pumped stays 0 and the status
            // below becomes NO_POWER.
            if (n > 0 && energy.consume(cost)) {
                // The insert runs in its own root transaction and is committed immediately; n
                // never exceeds the space measured above.
                try (Transaction tx = Transaction.openRoot()) {
                    water.insert(0, FluidResource.of(Fluids.WATER), n, tx);
                    tx.commit();
                }
                pumped = n;
                usage = cost;
                controlState.producedFluid(n);
                setChanged();
            }
            status = pumped > 0 ? MachineStatus.PUMPING : MachineStatus.NO_POWER;
        }
        setLit(pumped > 0);
        // The push budget is one interval's worth of output, at least 1000; e.g. rate 60 with
        // interval 10 gives 1000, rate 200 gives 2000.
        if (level.getGameTime() % ArcforgeConfig.MULTIBLOCK_PUSH_INTERVAL.getAsInt() == 0) {
            MultiblockAutomation.pushOutputs(level, this, true, Math.max(1000, rate * ArcforgeConfig.MULTIBLOCK_PUSH_INTERVAL.getAsInt()));
        }
    }

    public FilteredFluidTank getWater() {
        return water;
    }

    public int getWaterBlocks() {
        return waterBlocks;
    }

    public boolean isOpenWater() {
        return openWater;
    }

    public int getPumped() {
        return pumped;
    }

    @Override
    public @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable SideMode mode) {
        return null;
    }

    @Override
    public @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable SideMode mode) {
        // OUTPUT and a null mode both get the output wrapper; every other mode gets none.
        return mode == null || mode == SideMode.OUTPUT ? waterOutput : null;
    }

    @Override
    public ConnectionMode getConduitConnection(SideMode mode, ConduitType type) {
        return switch (type) {
            // Fluid conduits connect only as outputs on OUTPUT faces, energy conduits only as
            // inputs on ENERGY faces, and the remaining conduit types never connect.
            case FLUID -> mode == SideMode.OUTPUT ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            case ENERGY -> mode == SideMode.ENERGY ? ConnectionMode.INPUT : ConnectionMode.NONE;
            case ITEM, THERMAL, GAS -> ConnectionMode.NONE;
        };
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.water.deserialize(input.childOrEmpty("water"));
        // saveAdditional writes only the tank, so the water count and open-water flag are rebuilt
        // by a rescan on the next formed tick.
        this.scanDue = true;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        this.water.serialize(output.child("water"));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.arcforge.water_intake");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu gets the zero-slot item handler and the live data view.
        return new WaterIntakeMenu(containerId, inventory, worldPosition, items, data);
    }
}
