/*
 * Vitrifies waste fluid with glass. Each server tick, `serverTick` resets the usage figure, runs
 * `work` when redstone and the control state allow, lights the block while vitrifying, and pushes
 * the output slot out of OUTPUT faces. `work` checks in order for fluid, a matching recipe with
 * enough glass, enough fluid, room in the output and energy. It then advances progress. On the
 * final tick it drains the fluid, takes the glass and stores the result stamped with a waste log.
 * Only `progress` is saved. `total` and `usage` are recomputed while working.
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.machine.refining.RefiningCore;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.machine.VitrificationPlantMenu;
import net.torrorel.arcforge.nuclear.RadiationField;
import net.torrorel.arcforge.nuclear.WasteLog;
import net.torrorel.arcforge.recipe.MachineRecipes;
import net.torrorel.arcforge.recipe.VitrifyingRecipe;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.energy.ConsumerEnergyHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/** The Vitrification Plant: melts liquid waste with glass into a vitrified waste item, by vitrifying recipe. */
public class VitrificationPlantBlockEntity extends MachineBlockEntity {
    public static final int SLOT_GLASS = 0;
    public static final int SLOT_OUTPUT = 1;
    private static final int MACHINE_SLOTS = 2;
    /**
     * Only speed and energy upgrades are accepted.
     */
    private static final Set<UpgradeType> UPGRADES = EnumSet.of(UpgradeType.SPEED, UpgradeType.ENERGY);
    private static final List<SideMode> SIDE_MODES = List.of(SideMode.NONE, SideMode.INPUT, SideMode.OUTPUT,
            SideMode.ENERGY);
    private static final int TANK_CAPACITY = 8_000;

    private final ConsumerEnergyHandler energy = new ConsumerEnergyHandler(64_000, 640, this::setChanged);
    /**
     * The filter reads the `level` field when it is called, so it checks fluids against whatever
     * level the plant is in at that time.
     */
    private final FilteredFluidTank tank = new FilteredFluidTank(TANK_CAPACITY,
            resource -> MachineRecipes.isVitrifyingFluid(level, resource), this::setChanged);
    /**
     * Allows fluid to be inserted and never extracted.
     */
    private final ResourceHandler<FluidResource> fluidInput = new AutomationResourceHandler<>(tank, i -> true, i -> false);
    /**
     * Three views over the same slots: glass in only, result out only, and both for queries with
     * no side.
     */
    private final ResourceHandler<ItemResource> itemInput;
    private final ResourceHandler<ItemResource> itemOutput;
    private final ResourceHandler<ItemResource> itemAutomation;
    private final ContainerData data;
    private int progress;
    /**
     * Recomputed from the recipe time and speed upgrades on each tick that reaches that step. It
     * is not saved.
     */
    private int total;
    /**
     * Energy spent this tick. It is reset to 0 at the start of every tick, so it reads 0 whenever
     * the plant is not working.
     */
    private int usage;

    public VitrificationPlantBlockEntity(BlockPos pos, BlockState state) {
        // The filter admits items only into the glass slot. Results reach the output slot through
        // `setStack`, not through insertion.
        super(ModBlockEntityTypes.VITRIFICATION_PLANT.get(), pos, state, MACHINE_SLOTS,
                (slot, resource) -> slot == SLOT_GLASS, UPGRADES, new SideConfig(SideMode.INPUT, SideMode.OUTPUT,
                        SideMode.INPUT, SideMode.NONE, SideMode.ENERGY, SideMode.NONE), SIDE_MODES);
        itemInput = new AutomationResourceHandler<>(items, slot -> slot == SLOT_GLASS, slot -> false);
        itemOutput = new AutomationResourceHandler<>(items, slot -> false, slot -> slot == SLOT_OUTPUT);
        itemAutomation = new AutomationResourceHandler<>(items, slot -> slot == SLOT_GLASS, slot -> slot == SLOT_OUTPUT);
        data = new WideIntContainerData(VitrificationPlantMenu.DATA_VALUES) {
            @Override
            protected int getValue(int index) {
                return switch (index) {
                    case VitrificationPlantMenu.DATA_ENERGY -> energy.getAmountAsInt();
                    case VitrificationPlantMenu.DATA_ENERGY_CAPACITY -> energy.getCapacityAsInt();
                    case VitrificationPlantMenu.DATA_FLUID -> RefiningCore.fluidId(tank);
                    case VitrificationPlantMenu.DATA_FLUID_AMOUNT -> tank.getAmount();
                    case VitrificationPlantMenu.DATA_FLUID_CAPACITY -> tank.getCapacity();
                    case VitrificationPlantMenu.DATA_PROGRESS -> progress;
                    case VitrificationPlantMenu.DATA_TOTAL -> total;
                    case VitrificationPlantMenu.DATA_USAGE -> usage;
                    case VitrificationPlantMenu.DATA_STATUS -> status.ordinal();
                    case VitrificationPlantMenu.DATA_REDSTONE_MODE -> redstoneMode.ordinal();
                    // Any index not listed above, including the packed-sides index, returns
                    // `packedSides()`.
                    default -> packedSides();
                };
            }
        };
    }

    public static MachineItemHandler clientItems() {
        // Builds a client-side copy with the same slot rule and upgrades and a no-op change
        // callback, for the menu.
        return new MachineItemHandler(MACHINE_SLOTS, (slot, resource) -> slot == SLOT_GLASS, UPGRADES, () -> {});
    }

    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        usage = 0;
        status = canRun(level) ? work(level) : stoppedStatus();
        setLit(status == MachineStatus.VITRIFYING);
        // Pushes through the output view, so only the result slot is ejected.
        autoEject(level, itemOutput);
    }

    private MachineStatus work(ServerLevel level) {
        // An empty tank or missing glass resets progress. A tank that holds too little for the
        // recipe returns NO_FLUID but keeps progress.
        if (tank.getAmount() == 0) {
            progress = 0;
            return MachineStatus.NO_FLUID;
        }
        ItemStack glass = items.getStack(SLOT_GLASS);
        // The recipe is matched on the tank's fluid and the glass stack together.
        VitrifyingRecipe recipe = MachineRecipes.vitrifying(level, tank.getResource(0), glass)
                .map(holder -> holder.value()).orElse(null);
        if (recipe == null || glass.getCount() < recipe.glass().count()) {
            progress = 0;
            return MachineStatus.NO_GLASS;
        }
        if (tank.getAmount() < recipe.fluid().amount()) {
            return MachineStatus.NO_FLUID;
        }
        total = UpgradeType.time(recipe.time(), upgrades(UpgradeType.SPEED));
        ItemStack result = recipe.result().create();
        ItemStack held = items.getStack(SLOT_OUTPUT);
        // A held stack of 60 with a result of 8 and a maximum of 64 would reach 68, so the plant
        // waits with OUTPUT_FULL.
        if (!held.isEmpty() && (!ItemStack.isSameItemSameComponents(held, result)
                || held.getCount() + result.getCount() > held.getMaxStackSize())) {
            return MachineStatus.OUTPUT_FULL;
        }
        // The cost is paid every working tick. A recipe energy of 30 with multipliers of 1.5 and
        // 0.75 gives ceil(33.75) = 34 per tick.
        int cost = (int) Math.ceil(recipe.energy() * speedMultiplier()
                * UpgradeType.energyCostMultiplier(upgrades(UpgradeType.ENERGY)));
        // Without power, progress is kept and not advanced.
        if (!energy.consume(cost)) {
            return MachineStatus.NO_POWER;
        }
        usage = cost;
        // Pre-incremented, so with a total of 100 the item completes on the 100th paid tick.
        if (++progress >= total) {
            progress = 0;
            // Radiation rate of the fluid times the recipe amount over 1000. A rate of 2.0 with an
            // amount of 500 gives 1.0.
            float activity = (float) (RadiationField.rate(tank.getResource(0).getFluid()) * recipe.fluid().amount() / 1000.0);
            result.set(ModDataComponents.WASTE_LOG.get(), new WasteLog(activity, level.getGameTime()));
            // The drain runs in its own root transaction and is committed at once. If the commit
            // were skipped, closing the transaction would undo the extraction.
            try (Transaction tx = Transaction.openRoot()) {
                tank.extract(0, tank.getResource(0), recipe.fluid().amount(), tx);
                tx.commit();
            }
            // Uses the glass stack read at the start of `work`, reduced by the recipe's glass
            // count.
            items.setStack(SLOT_GLASS, glass.copyWithCount(glass.getCount() - recipe.glass().count()));
            items.setStack(SLOT_OUTPUT, held.isEmpty() ? result.copy() : held.copyWithCount(held.getCount() + result.getCount()));
            // Reports the finished item and the glass used to the control state.
            controlState.completed(result.copy(), recipe.glass().count());
            ArcforgeAdvancements.produced(this, result, null, "vitrifying");
        }
        // Marks the plant changed on every working tick, so progress is saved mid-recipe.
        setChanged();
        return MachineStatus.VITRIFYING;
    }

    public @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable Direction side) {
        SideMode mode = modeFor(side);
        if (mode == null) {
            // With no side, a caller gets the combined view that both inserts glass and extracts
            // results.
            return itemAutomation;
        }
        return switch (mode) {
            case INPUT -> itemInput;
            case OUTPUT -> itemOutput;
            default -> null;
        };
    }

    public @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable Direction side) {
        SideMode mode = modeFor(side);
        // Fluid enters through INPUT faces, the same faces that take glass.
        return mode == null || mode == SideMode.INPUT ? fluidInput : null;
    }

    public @Nullable EnergyHandler getEnergyHandler(@Nullable Direction side) {
        SideMode mode = modeFor(side);
        return mode == null || mode == SideMode.ENERGY ? energy : null;
    }

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        SideMode mode = modeFor(side);
        return switch (type) {
            // Item conduits follow the face mode. Fluid and energy conduits may only feed the
            // plant, and gas and thermal conduits never connect.
            case ITEM -> mode == SideMode.INPUT ? ConnectionMode.INPUT
                    : mode == SideMode.OUTPUT ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            case FLUID -> mode == SideMode.INPUT ? ConnectionMode.INPUT : ConnectionMode.NONE;
            case ENERGY -> mode == SideMode.ENERGY ? ConnectionMode.INPUT : ConnectionMode.NONE;
            case GAS, THERMAL -> ConnectionMode.NONE;
        };
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        energy.deserialize(input.childOrEmpty("energy"));
        tank.deserialize(input.childOrEmpty("tank"));
        // Only progress is restored. `total` and `usage` are filled in again on the next working
        // tick.
        progress = input.getIntOr("progress", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        energy.serialize(output.child("energy"));
        tank.serialize(output.child("tank"));
        output.putInt("progress", progress);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.arcforge.vitrification_plant");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new VitrificationPlantMenu(containerId, inventory, worldPosition, items, data);
    }
}
