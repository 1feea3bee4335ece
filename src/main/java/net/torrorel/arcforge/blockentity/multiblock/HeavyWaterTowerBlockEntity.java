/*
 * Runs a heavy water tower vessel. It keeps three inlet fluid tanks, one output tank and an energy
 * buffer. On each server work tick, run() checks the enable state and redstone, finds a recipe
 * from the inlet fluids, checks that the output has room, draws energy per tray and advances
 * progress. When progress completes, it applies as many parallel operations as the trays, stocks
 * and output space allow. Fluids enter through the Router, which picks one inlet tank per fluid,
 * and leave through the output handler. Tank size follows the structure's interior volume, and
 * indexed menu data mirrors the state.
 */
package net.torrorel.arcforge.blockentity.multiblock;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.multiblock.HeavyWaterTowerMenu;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.multiblock.VesselStructure;
import net.torrorel.arcforge.multiblock.VesselStructures;
import net.torrorel.arcforge.recipe.ChemicalReactingRecipe;
import net.torrorel.arcforge.recipe.IsotopeExchangingRecipe;
import net.torrorel.arcforge.recipe.MachineRecipes;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.transfer.SidedResourceHandler;
import net.torrorel.arcforge.transfer.energy.ConsumerEnergyHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

import org.jspecify.annotations.Nullable;

/**
 * Controller of the heavy water tower vessel: three inlet tanks filled through a router
 * and a draw-only output tank, processing {@link IsotopeExchangingRecipe}s. Each exchange
 * tray in the structure adds one parallel operation and draws
 * {@link ArcforgeConfig#HEAVY_WATER_ENERGY_PER_TRAY} per working tick.
 */
public class HeavyWaterTowerBlockEntity extends VesselControllerBlockEntity {

    /** The tower's configurable side modes. */
    private static final List<SideMode> SIDE_MODES =
            List.of(SideMode.NONE, SideMode.INPUT, SideMode.OUTPUT, SideMode.ENERGY);

    /** How long the latched lamp stays lit once work stops. */
    private static final int LIT_HOLD = 40;

    /** Exchange trays in the structure, counted on shape changes; persisted. */
    private int trays;

    /**
     * Ticks counted toward the current recipe's time. It resets on stop, on no recipe and on
     * completion, but holds its value through TANK_FULL and NO_POWER. It is persisted.
     */
    private int progress;

    /**
     * Drawn each working tick by run(). It is exposed only on ENERGY faces, or when the side is
     * null.
     */
    private final ConsumerEnergyHandler energy;

    /** Three inlet tanks (one slot each), filled through the router. */
    private final FilteredFluidTank[] inputs = new FilteredFluidTank[3];

    /** Draw-only output: the reaction's product. */
    private final FilteredFluidTank output;

    /** The inlet router: files any fluid into the matching or first free inlet tank. */
    private final ResourceHandler<FluidResource> router;

    /** The single output face handler ({@link SideMode#OUTPUT}). */
    private final ResourceHandler<FluidResource> outputHandler;

    /** Every fluid face routes somewhere sensible: router and output combined. */
    private final ResourceHandler<FluidResource> all;

    /**
     * Menu view. Indices 7–9 are inlet amounts and 10–12 are inlet fluid ids; the rest are listed
     * in the switch below.
     */
    private final ContainerData data;

    /** Game time of the last worked tick; the lamp latches for {@link #LIT_HOLD}. */
    private long lastWorked = Long.MIN_VALUE / 2;

    /**
     * Amount produced on the latest tick. work() zeroes it first, so it is nonzero only on a
     * completing tick.
     */
    private int lastMade;

    public HeavyWaterTowerBlockEntity(BlockPos pos, BlockState state) {
        // Zero item slots and a slot filter that rejects every stack; the tower moves only fluids
        // and energy.
        super(ModBlockEntityTypes.HEAVY_WATER_TOWER.get(), pos, state, 0,
                (slot, stack) -> false, SIDE_MODES);

        // The same fixed value is passed for both handler limits; it is not taken from config.
        int capacity = 400000;
        energy = new ConsumerEnergyHandler(capacity, capacity, this::setChanged);

        // Per-block size used until sizeTanks() rescales by interior volume.
        int tank = ArcforgeConfig.HEAVY_WATER_TANK_PER_BLOCK.getAsInt();
        // The filter lambda reads the level field when a fluid is offered, not now, so a level set
        // after construction is still seen.
        for (int i = 0; i < inputs.length; i++) {
            // Only fluids that an isotope-exchange recipe actually consumes may enter.
            inputs[i] = new FilteredFluidTank(tank,
                    resource -> MachineRecipes.isIsotopeExchangeInput(level, resource),
                    this::setChanged);
        }
        // The output tank accepts any fluid; the draw-only restriction comes from outputHandler.
        output = new FilteredFluidTank(tank, resource -> true, this::setChanged);

        router = new Router();
        outputHandler = new SidedResourceHandler<>(output, false, true, Integer.MAX_VALUE);
        // Used for null-mode queries: inserts reach the inlets through the router, and extraction
        // reaches the output.
        all = new CombinedResourceHandler<>(router, outputHandler);

        data = new WideIntContainerData(HeavyWaterTowerMenu.DATA_VALUES) {
            @Override
            protected int getValue(int index) {
                // Inlet indices are offset by 7 for amounts and 10 for fluid ids, so tank 2's
                // amount is index 9 and its fluid id is index 12.
                if (index >= 7 && index < 10) {
                    return inputs[index - 7].getAmount();
                }
                if (index >= 10 && index < 13) {
                    return fluidId(inputs[index - 10]);
                }
                return switch (index) {
                    case 0 -> status.ordinal();
                    case 1 -> box != null ? 1 : 0;
                    case 2 -> redstoneMode.ordinal();
                    case 3 -> packedSides();
                    // Trays read 0 while the structure is unformed, even though the field keeps
                    // its last count.
                    case 4 -> box != null ? trays : 0;
                    case 5 -> energy.getAmountAsInt();
                    case 6 -> energy.getCapacityAsInt();
                    case 13 -> output.getAmount();
                    case 14 -> fluidId(output);
                    case 15 -> output.getCapacity();
                    case 16 -> progress;
                    // Runs a fresh recipe lookup every time the menu samples this index.
                    case 17 -> currentTime();
                    case 18 -> lastMade;
                    case 19 -> energyPerTick();
                    default -> 0;
                };
            }
        };
    }

    /** Which inlet tank a fluid belongs in: its own stream first, else the first free. */
    private final class Router implements ResourceHandler<FluidResource> {
        @Override
        public int size() {
            // One slot per inlet tank; each tank is used only through its slot 0.
            return inputs.length;
        }

        @Override
        public FluidResource getResource(int index) {
            return inputs[index].getResource(0);
        }

        @Override
        public long getAmountAsLong(int index) {
            return inputs[index].getAmount();
        }

        @Override
        public long getCapacityAsLong(int index, FluidResource resource) {
            return inputs[index].getCapacity();
        }

        @Override
        public boolean isValid(int index, FluidResource resource) {
            return inputs[index].isValid(0, resource);
        }

        @Override
        public int insert(int index, FluidResource resource, int amount,
                          TransactionContext transaction) {
            // The indexed insertion only accepts into the tank the router would pick.
            return target(resource) == index
                    ? inputs[index].insert(0, resource, amount, transaction) : 0;
        }

        @Override
        public int insert(FluidResource resource, int amount, TransactionContext transaction) {
            // A result of -1 means no tank can take the fluid, so nothing is accepted.
            int index = target(resource);
            return index >= 0 ? inputs[index].insert(0, resource, amount, transaction) : 0;
        }

        @Override
        public int extract(int index, FluidResource resource, int amount,
                           TransactionContext transaction) {
            // The router is inlet-only; product leaves through outputHandler.
            return 0;
        }

        /** Existing stream first, then the first compatible free tank, else none. */
        private int target(FluidResource resource) {
            // A tank that already holds this fluid wins even when it is full. The insert then
            // returns 0 rather than spilling into a free tank, so one fluid never spans two tanks.
            for (int i = 0; i < inputs.length; i++) {
                if (inputs[i].getAmount() > 0
                        && inputs[i].getResource(0).equals(resource)) {
                    return i;
                }
            }
            for (int i = 0; i < inputs.length; i++) {
                // All three tanks share the same filter, so in practice this picks the
                // lowest-numbered empty tank if the fluid is a recipe input.
                if (inputs[i].getAmount() <= 0 && inputs[i].isValid(0, resource)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * A zero-slot handler that rejects every stack and whose change callback does nothing,
     * matching the tower's empty item layout.
     */
    public static MachineItemHandler clientItems() {
        return new MachineItemHandler(0, (slot, stack) -> false, Set.of(), () -> { });
    }

    /**
     * Returns -1 for an empty tank; otherwise the fluid's numeric registry id.
     */
    private static int fluidId(FilteredFluidTank tank) {
        return tank.getAmount() > 0
                ? BuiltInRegistries.FLUID.getId(tank.getResource(0).getFluid()) : -1;
    }

    @Override
    public VesselStructure structure() {
        return VesselStructures.HEAVY_WATER_TOWER;
    }

    @Override
    protected void onShapeChanged(ServerLevel level) {
        // Trays are counted only inside a formed box; otherwise the count is 0.
        trays = box != null
                ? VesselStructures.count(level, box, ModBlocks.EXCHANGE_TRAY.get()) : 0;
        sizeTanks();
    }

    @Override
    public void requestCheck() {
        super.requestCheck();
        // Recount trays and resize tanks after every re-check of a formed structure.
        if (level instanceof ServerLevel serverLevel && box != null) {
            onShapeChanged(serverLevel);
        }
    }

    private void sizeTanks() {
        // Example: with a per-block value of 1000 and an interior volume of 27, each of the four
        // tanks holds 27000. max(1, …) keeps an unformed or zero-volume tower at one block's
        // worth.
        int tank = ArcforgeConfig.HEAVY_WATER_TANK_PER_BLOCK.getAsInt()
                * Math.max(1, box != null ? box.interiorVolume() : 1);
        for (FilteredFluidTank input : inputs) {
            input.setCapacity(tank);
        }
        output.setCapacity(tank);
    }

    public int getTrays() {
        return box != null ? trays : 0;
    }

    /** What one tick of exchange costs: sum of the trays' per-tray draws, from config. */
    public int energyPerTick() {
        // Example: 4 trays at a per-tray draw of 50 cost 200 per working tick. With zero trays
        // nothing is drawn.
        return getTrays() * ArcforgeConfig.HEAVY_WATER_ENERGY_PER_TRAY.getAsInt();
    }

    public ConsumerEnergyHandler getEnergy() {
        return energy;
    }

    public FilteredFluidTank getInput(int index) {
        return inputs[index];
    }

    public FilteredFluidTank getOutput() {
        return output;
    }

    /** Processing time of the recipe matching the inlet tanks, or 0 with none. */
    private int currentTime() {
        var recipe = recipe();
        return recipe != null ? recipe.value().time() : 0;
    }

    private @Nullable RecipeHolder<IsotopeExchangingRecipe> recipe() {
        // Gathers the non-empty inlet fluids in tank order. With all three tanks empty, it returns
        // null without a lookup.
        List<FluidResource> held = new ArrayList<>();
        for (FilteredFluidTank input : inputs) {
            if (input.getAmount() > 0) {
                held.add(input.getResource(0));
            }
        }
        if (held.isEmpty()) {
            return null;
        }
        return MachineRecipes.isotopeExchanging(level, new IsotopeExchangingRecipe.Input(held))
                .orElse(null);
    }

    // --- Work tick (server) ---------------------------------------------------------

    @Override
    protected void work(ServerLevel level) {
        // Zeroed each tick so the menu shows production only on the completing tick.
        lastMade = 0;
        status = run(level);
        // The lamp stays lit for a short while after the last worked tick.
        setLit(level.getGameTime() - lastWorked < LIT_HOLD);
        // Pushes up to 16000 out of OUTPUT faces every tick, whether or not work happened.
        MultiblockAutomation.pushFluids(level, this, Set.of(SideMode.OUTPUT), 16000);
    }

    private MachineStatus run(ServerLevel level) {
        // Disabled, or blocked by the redstone mode: progress is discarded.
        if (!controlState.isEnabled() || !redstoneMode.canRun(redstone > 0)) {
            progress = 0;
            return stoppedStatus();
        }
        var recipeHolder = recipe();
        if (recipeHolder == null) {
            progress = 0;
            return MachineStatus.NO_FLUID;
        }
        IsotopeExchangingRecipe recipe = recipeHolder.value();
        FluidStack made = recipe.output().create();
        // && binds tighter than ||. Output is blocked if it holds a different fluid, or if it
        // lacks room for even one batch. Because this check comes before the energy draw, a
        // blocked output costs no power.
        if (output.getAmount() > 0
                && !output.getResource(0).equals(FluidResource.of(made))
                || output.getSpace() < made.getAmount()) {
            return MachineStatus.TANK_FULL;
        }
        int wanted = energyPerTick();
        // Energy is consumed only when the full amount is available. If consume fails, progress
        // does not advance.
        if (wanted > 0 && !energy.consume(wanted)) {
            return MachineStatus.NO_POWER;
        }
        progress++;
        lastWorked = level.getGameTime();
        // Completion happens on the tick progress reaches time(). For example, time 100 completes
        // on the 100th working tick.
        if (progress < recipe.time()) {
            return MachineStatus.EXCHANGING;
        }
        progress = 0;

        // The stream completes: apply as many operations as stocks, capacity, and the
        // tray count's parallelism allow.
        int operations = trays;
        for (ChemicalReactingRecipe.FluidInput input : recipe.inputs()) {
            FilteredFluidTank tank = tankFor(input);
            // An input with no matching inlet tank forces operations to 0.
            operations = tank == null ? 0 : Math.min(operations, tank.getAmount() / input.amount());
        }
        // max(1, …) avoids division by zero for a zero-amount product.
        operations = Math.min(operations, output.getSpace() / Math.max(1, made.getAmount()));
        if (operations <= 0) {
            return MachineStatus.MISSING_FLUID;
        }
        for (ChemicalReactingRecipe.FluidInput input : recipe.inputs()) {
            FilteredFluidTank tank = tankFor(input);
            // A drained tank is reset to EMPTY with amount 0, which frees it for any fluid through
            // the router.
            int left = tank.getAmount() - input.amount() * operations;
            tank.set(0, left > 0 ? tank.getResource(0) : FluidResource.EMPTY, Math.max(0, left));
        }
        // The output tank is set to the product fluid, and its amount grows by the batch times the
        // operation count.
        output.set(0, FluidResource.of(made), output.getAmount() + made.getAmount() * operations);
        lastMade = made.getAmount() * operations;
        // Reports production to the advancement helper with an empty item stack and the produced
        // fluid.
        ArcforgeAdvancements.produced(this, ItemStack.EMPTY, made.getFluid(), "heavy_water");
        return MachineStatus.EXCHANGING;
    }

    /** The inlet tank holding the fluid a recipe input names, never mutated by this. */
    private @Nullable FilteredFluidTank tankFor(ChemicalReactingRecipe.FluidInput input) {
        // Returns the first non-empty inlet tank whose fluid passes the input's test, or null if
        // none does.
        for (FilteredFluidTank tank : inputs) {
            if (tank.getAmount() > 0 && input.test(tank.getResource(0))) {
                return tank;
            }
        }
        return null;
    }

    // --- Capabilities ---------------------------------------------------------------

    @Override
    public @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable SideMode mode) {
        // The tower exposes no item handler on any face.
        return null;
    }

    @Override
    public @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable SideMode mode) {
        // Until formed, no fluid handler is offered on any face.
        if (box == null) {
            return null;
        }
        if (mode == null) {
            // A null mode gets the combined router and output handler.
            return all;
        }
        return switch (mode) {
            case INPUT -> router;
            case OUTPUT -> outputHandler;
            default -> null;
        };
    }

    public @Nullable EnergyHandler energyHandlerAt(BlockPos pos, @Nullable Direction side) {
        if (box == null) {
            return null;
        }
        // Energy is returned for a null side or for a face configured as ENERGY.
        return side == null || faceMode(pos, side) == SideMode.ENERGY ? energy : null;
    }

    @Override
    public ConnectionMode getConduitConnection(SideMode mode, ConduitType type) {
        return switch (type) {
            // FLUID and GAS conduits use the same mapping; ENERGY conduits only feed in.
            case FLUID, GAS -> mode == SideMode.INPUT ? ConnectionMode.INPUT
                    : mode == SideMode.OUTPUT ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            case ENERGY -> mode == SideMode.ENERGY ? ConnectionMode.INPUT : ConnectionMode.NONE;
            default -> ConnectionMode.NONE;
        };
    }

    /** As {@link #getConduitConnection(SideMode, ConduitType)}, for a face of the controller. */
    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        // An unformed tower refuses every conduit connection.
        return isFormed() ? conduitConnectionAt(worldPosition, side, type) : ConnectionMode.NONE;
    }

    // --- Persistence ----------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Counts default to 0 when absent.
        trays = in.getIntOr("trays", 0);
        progress = in.getIntOr("progress", 0);
        // Capacities are set before tank contents are read. They use whatever box is known at this
        // point, instead of the constructor's per-block size.
        sizeTanks();
        energy.deserialize(in.childOrEmpty("energy"));
        for (int i = 0; i < inputs.length; i++) {
            inputs[i].deserialize(in.childOrEmpty("input_" + i));
        }
        output.deserialize(in.childOrEmpty("output"));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("trays", trays);
        out.putInt("progress", progress);
        energy.serialize(out.child("energy"));
        for (int i = 0; i < inputs.length; i++) {
            inputs[i].serialize(out.child("input_" + i));
        }
        output.serialize(out.child("output"));
    }

    // --- Menu -----------------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        // A formed tower's name includes its size text.
        return box != null
                ? Component.translatable("container.arcforge.heavy_water_tower.sized", box.sizeText())
                : Component.translatable("container.arcforge.heavy_water_tower");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // Hands the menu the inherited items handler together with this tower's indexed data.
        return new HeavyWaterTowerMenu(containerId, inventory, worldPosition,
                items, data);
    }
}
