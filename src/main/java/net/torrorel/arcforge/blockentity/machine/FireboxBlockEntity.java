/*
 * Each server tick the firebox may start burning one fuel item, then pushes up to 200 units from
 * its heat buffer into neighbour heat handlers on HEAT faces, then adds 80 units while burning.
 * Heat also leaves through the outlet handler when heat pipes or conduits draw it. Both paths add
 * to `given`, which is passed to `outputLimit.tick` together with the tick's starting budget.
 * `burn` and `burnTotal` are saved with the buffer, and the menu reads them through `data`.
 */
package net.torrorel.arcforge.blockentity.machine;

import java.util.EnumSet;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.heat.HeatBuffer;
import net.torrorel.arcforge.heat.HeatHandler;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.machine.output.OutputLimit;
import net.torrorel.arcforge.machine.output.OutputLimited;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.machine.FireboxMenu;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModCapabilities;
import net.torrorel.arcforge.tag.ModItemTags;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/**
 * The firebox: burns coal and carbon fuels into its heat buffer and pushes the heat out of its HEAT faces into the
 * neighbours' heat handlers, or lets heat pipes and conduits draw it there, tracking whether they take less than it
 * could give.
 */
public class FireboxBlockEntity extends MachineBlockEntity implements OutputLimited {
    /**
     * An empty set, so the firebox's item handler is built with no upgrade types.
     */
    private static final Set<UpgradeType> UPGRADES = EnumSet.noneOf(UpgradeType.class);
    private static final List<SideMode> SIDE_MODES = List.of(SideMode.NONE, SideMode.INPUT, SideMode.HEAT);
    /**
     * One coal burns for 1600 ticks at 80 per tick, so it offers 128,000 units to a 20,000-unit
     * buffer over its burn.
     */
    private static final int HEAT_CAPACITY = 20_000;
    private static final int MAX_TEMPERATURE = 800;
    private static final int HEAT_PER_TICK = 80;
    /**
     * Caps both the per-tick push loop in `serverTick` and the outlet handler that neighbours draw
     * from.
     */
    private static final int MAX_OUTPUT = 200;
    private static final int COAL_TICKS = 1600;

    /**
     * Passes `setChanged` as the buffer's change callback.
     */
    private final HeatBuffer heat = new HeatBuffer(HEAT_CAPACITY, MAX_TEMPERATURE, this::setChanged);
    private final OutputLimit outputLimit = new OutputLimit(OutputLimit.Unit.HU);
    /**
     * Allows automation to insert only into slot 0 and to extract from no slot, so fuel can be fed
     * in but never pulled back out.
     */
    private final ResourceHandler<ItemResource> fuelInput = new AutomationResourceHandler<>(items, slot -> slot == 0,
            slot -> false);
    /** The handler of the HEAT faces: gives heat out, counted as given, and takes none in. */
    private final HeatHandler outlet = heat.output(MAX_OUTPUT, taken -> this.given += taken);
    private final ContainerData data;
    /**
     * Ticks left in the current burn. Zero means no burn is running and a new fuel item may be
     * taken.
     */
    private int burn;
    /**
     * Length of the current burn as it started, reported to the menu next to `burn`.
     */
    private int burnTotal;
    /**
     * Running total of heat handed out by both the push loop and the outlet. It only grows here
     * and is not saved.
     */
    private long given;

    public FireboxBlockEntity(BlockPos pos, BlockState state) {
        // Uses one machine slot. The slot filter admits only items that `burnTime` rates above
        // zero.
        super(ModBlockEntityTypes.FIREBOX.get(), pos, state, 1, (slot, resource) -> burnTime(resource.toStack(1)) > 0,
                UPGRADES, new SideConfig(SideMode.INPUT, SideMode.NONE, SideMode.HEAT, SideMode.HEAT, SideMode.HEAT,
                        SideMode.NONE), SIDE_MODES);
        data = new WideIntContainerData(FireboxMenu.DATA_VALUES) {
            @Override
            protected int getValue(int index) {
                return switch (index) {
                    case FireboxMenu.DATA_HEAT -> heat.getStored();
                    case FireboxMenu.DATA_HEAT_CAPACITY -> heat.getCapacity();
                    case FireboxMenu.DATA_TEMPERATURE -> heat.getTemperature();
                    case FireboxMenu.DATA_BURN -> burn;
                    case FireboxMenu.DATA_BURN_TOTAL -> burnTotal;
                    case FireboxMenu.DATA_STATUS -> status.ordinal();
                    case FireboxMenu.DATA_REDSTONE_MODE -> redstoneMode.ordinal();
                    // Every index not listed above, including the packed-sides index, returns
                    // `packedSides()`.
                    default -> packedSides();
                };
            }
        };
    }

    /** Ticks a fuel item burns: coal 1600, carbon fuels twice that, else 0. */
    private static int burnTime(ItemStack stack) {
        // The carbon-fuel tag is checked first, so an item that is both coal and tagged gets 3200
        // ticks.
        return stack.is(ModItemTags.CARBON_FUELS) ? COAL_TICKS * 2
                : stack.is(Items.COAL) ? COAL_TICKS : 0;
    }

    public static MachineItemHandler clientItems() {
        // Builds a client-side copy with the same filter and upgrades and a no-op change callback,
        // so the menu's slot checks match the server's.
        return new MachineItemHandler(1, (slot, resource) -> burnTime(resource.toStack(1)) > 0, UPGRADES, () -> {});
    }

    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        // Computed once and used both to start a burn and to gate heat generation.
        boolean run = canRun(level);
        // Takes fuel only when no burn is running and the buffer has room. At 20,000 stored out of
        // 20,000, the item stays in the slot.
        if (run && burn == 0 && heat.getStored() < heat.getCapacity()) {
            ItemStack fuel = items.getStack(0);
            int time = burnTime(fuel);
            if (time > 0) {
                // A stack of one becomes a zero-count copy, which empties the slot.
                items.setStack(0, fuel.copyWithCount(fuel.getCount() - 1));
                burn = burnTotal = time;
            }
        }
        // A stopped machine keeps its remaining `burn` and resumes it later.
        boolean burning = run && burn > 0;
        // With 150 stored, the budget is 150. With 5,000 stored, it is 200. `could` keeps this
        // starting figure for the output-limit tracker.
        int budget = Math.min(MAX_OUTPUT, heat.getStored());
        int could = budget;
        for (Direction side : Direction.values()) {
            // Faces are visited in `Direction` order. Each later face is offered only what earlier
            // faces left. The loop stops asking once the budget reaches 0.
            if (budget > 0 && modeFor(side) == SideMode.HEAT) {
                // Looks up the neighbour's handler from the face that touches this block.
                HeatHandler taker = level.getCapability(ModCapabilities.HEAT, pos.relative(side), side.getOpposite());
                if (taker != null) {
                    int moved = taker.receiveHeat(budget, false);
                    // Removes only what the taker actually accepted, then counts it in `given`
                    // just as the outlet callback does.
                    heat.remove(moved);
                    budget -= moved;
                    given += moved;
                }
            }
        }
        // Heat is added after the push, so heat made this tick can leave by the push loop only on
        // the next tick.
        if (burning) {
            heat.add(HEAT_PER_TICK);
            burn--;
            setChanged();
        }
        // The face check is passed as a supplier, so the tracker evaluates it only when it needs
        // it.
        outputLimit.tick(level, burning, () -> OutputLimit.anyFaceTakes(level, pos, getFacing(), sideConfig,
                SideMode.HEAT, OutputLimit.Unit.HU), heat.getStored(), heat.getCapacity(), given, could);
        // When not burning with fuel still in the slot, the firebox must be held back, as when the
        // buffer is full, so the status is OUTPUT_FULL.
        status = !run ? stoppedStatus() : burning ? MachineStatus.BURNING
                : items.getStack(0).isEmpty() ? MachineStatus.NO_FUEL : MachineStatus.OUTPUT_FULL;
        setLit(burning);
    }

    public HeatBuffer getHeat() {
        return heat;
    }

    @Override
    public OutputLimit getOutputLimit() {
        return outputLimit;
    }

    public @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable Direction side) {
        SideMode mode = modeFor(side);
        // The fuel slot is exposed on INPUT faces and when no side is given.
        return mode == null || mode == SideMode.INPUT ? fuelInput : null;
    }

    /** The heat handler of a world face: the outlet on HEAT faces (and with no side), none elsewhere. */
    public @Nullable HeatHandler getHeatHandler(@Nullable Direction side) {
        SideMode mode = modeFor(side);
        return mode == null || mode == SideMode.HEAT ? outlet : null;
    }

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        SideMode mode = modeFor(side);
        return switch (type) {
            case ITEM -> mode == SideMode.INPUT ? ConnectionMode.INPUT : ConnectionMode.NONE;
            case THERMAL -> mode == SideMode.HEAT ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            case FLUID, GAS, ENERGY -> ConnectionMode.NONE;
        };
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        heat.deserialize(input);
        // A missing key reads as 0, so a firebox loaded without these keys starts with no burn.
        burn = input.getIntOr("burn", 0);
        burnTotal = input.getIntOr("burn_total", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        heat.serialize(output);
        output.putInt("burn", burn);
        output.putInt("burn_total", burnTotal);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.arcforge.firebox");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu is given the server's item handler and the live data view.
        return new FireboxMenu(containerId, inventory, worldPosition, items, data);
    }
}
