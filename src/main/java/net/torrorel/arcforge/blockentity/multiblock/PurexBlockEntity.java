/*
 * Runs a multiblock reprocessing vessel that turns fuel rods, acid and a solvent into recovered
 * heavy metal, a fissile product and high-level waste. Each server tick `work` checks the enable
 * and redstone state, then `reprocess` chooses an input rod, looks up a recipe for the current
 * mode, and checks rod heat, both fluids, output room and energy before advancing `progress`. On
 * completion it consumes the fluids and one rod, adds the products and waste, and carries any
 * fractional fissile yield into the next rod through per-mode balances that are saved with the
 * block. Item, fluid and energy handlers exist only while `box` is non-null, and the menu reads
 * all state through `data`.
 */
package net.torrorel.arcforge.blockentity.multiblock;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.item.nuclear.FuelRodItem;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.multiblock.PurexMenu;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.multiblock.VesselStructure;
import net.torrorel.arcforge.multiblock.VesselStructures;
import net.torrorel.arcforge.nuclear.FuelRod;
import net.torrorel.arcforge.nuclear.RadiationField;
import net.torrorel.arcforge.nuclear.RadiationSource;
import net.torrorel.arcforge.recipe.MachineRecipes;
import net.torrorel.arcforge.recipe.ReprocessingRecipe;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.SidedResourceHandler;
import net.torrorel.arcforge.transfer.energy.ConsumerEnergyHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;

import org.jspecify.annotations.Nullable;

/**
 * The PUREX / THOREX plant: takes spent rods, nitric acid and a solvent, and
 * recovers heavy metal, a fissile product and high-level waste.
 *
 * <p>PUREX stamps the recovered metal with its U-235 assay and banks plutonium;
 * THOREX banks U-233 instead. Rods still too hot for the dry cask are refused.
 */
public class PurexBlockEntity extends VesselControllerBlockEntity implements RadiationSource {
    /**
     * Slots 0 to 3 take rods and slots 4 to 9 hold products; the insert filters, handlers and
     * output loops all rely on this index split.
     */
    public static final int INPUT_SLOTS = 4;
    public static final int OUTPUT_SLOTS = 6;
    public static final int MACHINE_SLOTS = INPUT_SLOTS + OUTPUT_SLOTS;

    /**
     * Factor applied to the summed radiation in `radiationRate`, so only 2% of the raw rate of the
     * contents is reported.
     */
    public static final double SHIELDING = 0.02;

    /** Modes a face of the plant can be set to. */
    private static final List<SideMode> SIDE_MODES = List.of(
            SideMode.NONE, SideMode.INPUT, SideMode.OUTPUT, SideMode.ENERGY);

    /**
     * Passed to `pushFluids` each tick, so fluid is pushed only through faces set to OUTPUT.
     */
    private static final Set<SideMode> PUSHED = EnumSet.of(SideMode.OUTPUT);

    private final ConsumerEnergyHandler energy;
    private final FilteredFluidTank acid;
    private final FilteredFluidTank solvent;
    private final FilteredFluidTank waste;

    private final ResourceHandler<FluidResource> fluidInput;
    private final ResourceHandler<FluidResource> wasteOutput;
    /**
     * Returned for a null side, combining the fill-only acid and solvent view with the drain-only
     * waste view.
     */
    private final ResourceHandler<FluidResource> allFluids;
    private final ResourceHandler<ItemResource> rodInput;
    private final ResourceHandler<ItemResource> productOutput;

    /**
     * Feeds the menu; every index maps to a live value in `getValue`, so nothing here needs
     * separate syncing.
     */
    private final ContainerData data;

    /**
     * Saved as its ordinal; on load only a stored 1 gives THOREX, and any other value gives PUREX.
     */
    private ReprocessingRecipe.Mode mode = ReprocessingRecipe.Mode.PUREX;
    /**
     * Fractional fissile yield carried between rods, with separate balances so that switching mode
     * keeps each one.
     */
    private double plutoniumOwed;
    private double uranium233Owed;
    /**
     * Counts powered ticks. It resets on completion, on a mode change or when the inputs are
     * empty, but it holds its value while the plant is stalled.
     */
    private int progress;
    /** Ticks the current recipe takes. */
    private int total;

    /**
     * FE drawn during the current tick, cleared at the start of every `work` call.
     */
    private int usage;

    /** Run on every client tick; does nothing by default. */
    public static java.util.function.Consumer<PurexBlockEntity> clientHook = plant -> {};

    public PurexBlockEntity(BlockPos pos, BlockState state) {
        // Automation and players can insert only fuel rods, and only into the four input slots.
        super(ModBlockEntityTypes.PUREX_PLANT.get(), pos, state, MACHINE_SLOTS,
                (slot, resource) -> slot < INPUT_SLOTS && FuelRodItem.isFuelRod(resource.toStack(1)),
                SIDE_MODES);

        // Both energy limits are derived from the configured per-tick draw, floored at 1 so
        // neither limit can be zero: a draw of 40 gives 40000 and 400.
        int fePerTick = Math.max(1, ArcforgeConfig.PUREX_ENERGY.getAsInt());
        energy = new ConsumerEnergyHandler(fePerTick * 1000, fePerTick * 10, this::setChanged);

        // Only nitric acid goes in the acid tank.
        acid = new FilteredFluidTank(16000, r -> r.is(ModFluids.NITRIC_ACID.get()), this::setChanged);
        // Nitric acid is excluded even though it passes the reprocessing-fluid check, so acid can
        // only go to the acid tank. The lambda reads `level` when fluid is offered, not at
        // construction.
        solvent = new FilteredFluidTank(8000,
                r -> MachineRecipes.isReprocessingFluid(level, r)
                        && !r.is(ModFluids.NITRIC_ACID.get()),
                this::setChanged);
        // Only high-level waste fits, so the waste tank can never hold another fluid.
        waste = new FilteredFluidTank(16000, r -> r.is(ModFluids.HIGH_LEVEL_WASTE.get()), this::setChanged);

        // fluidInput takes all the acid/solvent fluids; wasteOutput is only the HLW tank.
        fluidInput = new CombinedResourceHandler<>(
                new SidedResourceHandler<>(acid, true, false, Integer.MAX_VALUE),
                new SidedResourceHandler<>(solvent, true, false, Integer.MAX_VALUE));
        // Drain-only, so pipes can remove waste but cannot fill the waste tank.
        wasteOutput = new SidedResourceHandler<>(waste, false, true, Integer.MAX_VALUE);
        allFluids = new CombinedResourceHandler<>(fluidInput, wasteOutput);
        // The rod view allows insertion only into the input slots and no extraction; the product
        // view below is the reverse for the output slots.
        rodInput = new AutomationResourceHandler<>(items, slot -> slot < INPUT_SLOTS, slot -> false);
        productOutput = new AutomationResourceHandler<>(items, slot -> false,
                slot -> slot >= INPUT_SLOTS && slot < MACHINE_SLOTS);

        // Maps each menu index to a live value, and unknown indices read as 0.
        data = new WideIntContainerData(PurexMenu.DATA_VALUES) {
            @Override
            protected int getValue(int index) {
                return switch (index) {
                    case PurexMenu.DATA_STATUS -> status.ordinal();
                    case PurexMenu.DATA_FORMED -> box != null ? 1 : 0;
                    case PurexMenu.DATA_REDSTONE_MODE -> redstoneMode.ordinal();
                    case PurexMenu.DATA_SIDE_CONFIG -> packedSides();
                    case PurexMenu.DATA_ENERGY -> energy.getAmountAsInt();
                    case PurexMenu.DATA_ENERGY_CAPACITY -> energy.getCapacityAsInt();
                    case PurexMenu.DATA_ACID -> acid.getAmount();
                    case PurexMenu.DATA_ACID_CAPACITY -> acid.getCapacity();
                    case PurexMenu.DATA_SOLVENT -> solvent.getAmount();
                    // Sends the solvent's fluid registry id so the screen can render it, or -1
                    // while the tank is empty.
                    case PurexMenu.DATA_SOLVENT_FLUID -> solvent.getAmount() > 0 ? BuiltInRegistries.FLUID.getId(solvent.getResource(0).getFluid()) : -1;
                    case PurexMenu.DATA_SOLVENT_CAPACITY -> solvent.getCapacity();
                    case PurexMenu.DATA_WASTE -> waste.getAmount();
                    case PurexMenu.DATA_WASTE_CAPACITY -> waste.getCapacity();
                    case PurexMenu.DATA_PROGRESS -> progress;
                    case PurexMenu.DATA_TOTAL -> total;
                    case PurexMenu.DATA_MODE -> mode.ordinal();
                    // Sends the balance for the active mode scaled by 100 and rounded, so a
                    // balance of 0.456 is sent as 46.
                    case PurexMenu.DATA_OWED -> (int) Math.round(
                            (mode == ReprocessingRecipe.Mode.PUREX ? plutoniumOwed : uranium233Owed) * 100);
                    case PurexMenu.DATA_USAGE -> usage;
                    default -> 0;
                };
            }
        };
    }

    /** A bare handler for the client BE so the block reports its inputs correctly. */
    public static net.torrorel.arcforge.transfer.item.MachineItemHandler clientItems() {
        // Client-side inventory that accepts anything in the input slots without the fuel-rod
        // check, because it is only used for display.
        return new net.torrorel.arcforge.transfer.item.MachineItemHandler(
                MACHINE_SLOTS, (slot, resource) -> slot < INPUT_SLOTS, Set.of(), () -> {
                });
    }

    @Override
    public VesselStructure structure() {
        return VesselStructures.PUREX;
    }

    public ReprocessingRecipe.Mode getMode() {
        return mode;
    }

    /** Flip PUREX ⇄ THOREX, resetting any in-flight reaction. */
    public void toggleMode() {
        // Only `progress` is reset. `total` and both owed balances stay, so the fraction owed in
        // each mode survives a switch.
        mode = mode == ReprocessingRecipe.Mode.PUREX
                ? ReprocessingRecipe.Mode.THOREX
                : ReprocessingRecipe.Mode.PUREX;
        progress = 0;
        setChanged();
        sync();
    }

    /** Set the mode directly; resets any in-flight reaction only when it changes. */
    public void setMode(ReprocessingRecipe.Mode mode) {
        // With only two modes, one toggle always reaches the requested mode; setting the current
        // mode leaves progress untouched.
        if (this.mode != mode) {
            toggleMode();
        }
    }

    public int getProgress() {
        return progress;
    }

    public int getUsage() {
        return usage;
    }

    public int getTotal() {
        return total;
    }

    @Override
    protected void work(ServerLevel level) {
        usage = 0;
        // A disabled or redstone-blocked plant reports the stopped status and keeps its progress.
        if (!controlState.isEnabled() || !redstoneMode.canRun(redstone > 0)) {
            status = stoppedStatus();
        } else {
            status = reprocess(level);
        }
        // The block is lit only on ticks that actually advanced a reaction.
        setLit(status == MachineStatus.REPROCESSING);
        // Pushing runs every tick whatever the status, so waste and products drain even while the
        // plant is stopped.
        MultiblockAutomation.pushFluids(level, this, PUSHED, 16000);
        MultiblockAutomation.pushOutputs(level, this);
    }

    /**
     * The first input slot holding a rod that can run in this mode and is cool enough, else the
     * first filled input slot, or -1 if the inputs are empty.
     */
    private int nextRodSlot(ServerLevel level) {
        // Remembers the first filled slot as a fallback so `reprocess` can report why that rod
        // cannot run.
        int first = -1;
        for (int slot = 0; slot < INPUT_SLOTS; slot++) {
            ItemStack stack = items.getStack(slot);
            if (!stack.isEmpty()) {
                if (first < 0) {
                    first = slot;
                }
                // A rod qualifies only if it has a recipe in the current mode and is cool enough.
                // For example, with a hot rod in slot 0 and a usable rod in slot 1, slot 1 is
                // returned; if neither qualifies, slot 0 is returned.
                if (MachineRecipes.reprocessing(level, stack, mode).isPresent()
                        && !tooHot(level, FuelRod.of(stack))) {
                    return slot;
                }
            }
        }
        return first;
    }

    /** A rod at or above the dry cask heat limit is not processed. */
    private static boolean tooHot(ServerLevel level, FuelRod fuel) {
        // Heat exactly at the configured limit counts as too hot.
        return fuel.decayHeat(level.getGameTime()) >= ArcforgeConfig.DRY_CASK_MAX_HEAT.getAsDouble();
    }

    private MachineStatus reprocess(ServerLevel level) {
        int slot = nextRodSlot(level);
        // Empty inputs clear both counters so the menu shows no reaction.
        if (slot < 0) {
            progress = 0;
            total = 0;
            return MachineStatus.IDLE;
        }
        ItemStack rod = items.getStack(slot);

        RecipeHolder<ReprocessingRecipe> holder = MachineRecipes.reprocessing(level, rod, mode).orElse(null);
        if (holder == null) {
            progress = 0;
            total = 0;
            // A rod that only has a recipe in the other mode reports WRONG_MODE.
            return MachineRecipes.reprocessing(level, rod, null).isPresent()
                    ? MachineStatus.WRONG_MODE : MachineStatus.IDLE;
        }
        ReprocessingRecipe recipe = holder.value();
        // Set before the other checks so the menu shows the recipe time even while the plant is
        // stalled.
        total = recipe.time();

        FuelRod fuel = FuelRod.of(rod);
        // Returns without touching `progress`, so a rod resumes where it stopped once it cools.
        if (tooHot(level, fuel)) {
            return MachineStatus.ROD_TOO_HOT;
        }
        // Checks the fluid type and the required amount on every tick, but the fluid is only taken
        // on the completing tick.
        if (!recipe.acid().test(acid.getResource(0), acid.getAmount())) {
            return MachineStatus.NO_ACID;
        }
        if (!recipe.solvent().test(solvent.getResource(0), solvent.getAmount())) {
            return MachineStatus.NO_SOLVENT;
        }

        // Probe the outputs and the waste tank up front, before consuming anything.
        List<ItemStack> products = products(recipe, fuel, false);
        int wasteMade = wasteFor(recipe, fuel);
        // The whole batch and the full waste volume must fit before any energy is drawn, so a full
        // output stalls the plant without using power.
        if (!fitsOutputs(products) || waste.getSpace() < wasteMade) {
            return MachineStatus.OUTPUT_FULL;
        }

        // This is the raw configured value, drawn once per tick; if the buffer cannot cover it,
        // progress does not advance.
        int fe = ArcforgeConfig.PUREX_ENERGY.getAsInt();
        if (!energy.consume(fe)) {
            return MachineStatus.NO_POWER;
        }
        usage = fe;
        progress++;
        if (progress >= total) {
            // Recomputed with commit true on the same tick and state, so the list matches the
            // probe, and the leftover fraction is now stored.
            products = products(recipe, fuel, true);
            take(acid, recipe.acid().amount());
            take(solvent, recipe.solvent().amount());
            if (wasteMade > 0) {
                // Overwrites the tank resource with the recipe's waste fluid and adds the new
                // volume to the existing amount.
                waste.set(0, FluidResource.of(recipe.waste().fluid().value()), waste.getAmount() + wasteMade);
            }
            // Removes one rod; a stack of one becomes a zero-count copy.
            items.setStack(slot, rod.copyWithCount(rod.getCount() - 1));
            for (ItemStack product : products) {
                addOutput(product);
            }
            // Records the products and the waste stack, along with the combined acid and solvent
            // amount of the recipe.
            controlState.completed(new java.util.ArrayList<>(products),
                    java.util.List.of(new net.neoforged.neoforge.fluids.FluidStack(
                            recipe.waste().fluid().value(), wasteMade)),
                    1L, recipe.acid().amount() + recipe.solvent().amount());
            // Reports the last product, which is the fissile stack when one was produced and the
            // heavy metal otherwise.
            net.torrorel.arcforge.advancement.ArcforgeAdvancements.produced(this,
                    products.isEmpty() ? ItemStack.EMPTY : products.get(products.size() - 1),
                    null, mode == ReprocessingRecipe.Mode.PUREX ? "purex" : "thorex");
            progress = 0;
        }
        setChanged();
        return MachineStatus.REPROCESSING;
    }

    /**
     * The heavy-metal stack plus any whole fissile items owed. Fissile product
     * accrues in fractions; {@code commit} stores the leftover fraction for the
     * next rod.
     */
    private List<ItemStack> products(ReprocessingRecipe recipe, FuelRod fuel, boolean commit) {
        List<ItemStack> out = new ArrayList<>();
        ItemStack heavy = recipe.heavyMetal().create();
        if (mode == ReprocessingRecipe.Mode.PUREX) {
            // Stamp the recovered metal's U-235 assay, clamped to 1..20000.
            int pcm = fuel.type() == FuelRod.FuelType.MOX ? fuel.enrichment() : fuel.remainingUranium();
            heavy.set(ModDataComponents.U235_ASSAY.get(), Math.max(1, Math.min(20000, pcm)));
        }
        out.add(heavy);

        // Both modes add `fuel.plutonium()` scaled by the recipe. For example, a balance of 0.7
        // plus 0.3 × 2 gives 1.3, so one whole unit is made and 0.3 is kept when committing.
        double owed = (mode == ReprocessingRecipe.Mode.PUREX ? plutoniumOwed : uranium233Owed)
                + fuel.plutonium() * recipe.perFraction();
        int whole = (int) Math.floor(owed);
        if (whole > 0) {
            ItemStack fissile = recipe.fissile().create();
            // The count is whole units times the recipe stack size, capped at the item's maximum
            // stack size.
            out.add(fissile.copyWithCount(Math.min(fissile.getMaxStackSize(), whole * fissile.getCount())));
        }
        if (commit) {
            if (mode == ReprocessingRecipe.Mode.PUREX) {
                plutoniumOwed = owed - whole;
            } else {
                uranium233Owed = owed - whole;
            }
        }
        return out;
    }

    /** Waste-stream volume: always a little, scaled toward full by rod burnup. */
    private static int wasteFor(ReprocessingRecipe recipe, FuelRod fuel) {
        // Waste ranges from 20% of the recipe amount for a rod without fission products up to
        // 100%. For example, 1000 mB at 0.5 fission products gives 1000 × 0.6 = 600.
        return (int) Math.round(recipe.waste().amount() * (0.2 + 0.8 * Math.min(1.0, fuel.fissionProducts())));
    }

    private boolean fitsOutputs(List<ItemStack> products) {
        // Works on copies of the output slots, so the check never changes the inventory.
        List<ItemStack> slots = new ArrayList<>();
        for (int slot = INPUT_SLOTS; slot < MACHINE_SLOTS; slot++) {
            slots.add(items.getStack(slot).copy());
        }
        for (ItemStack product : products) {
            boolean placed = false;
            // Each product goes to the first slot that is empty or holds the same item and
            // components with room for the whole stack; stacks are never split across slots.
            for (int i = 0; i < slots.size() && !placed; i++) {
                ItemStack in = slots.get(i);
                if (in.isEmpty()) {
                    slots.set(i, product.copy());
                    placed = true;
                } else if (ItemStack.isSameItemSameComponents(in, product)
                        && in.getCount() + product.getCount() <= in.getMaxStackSize()) {
                    in.grow(product.getCount());
                    placed = true;
                }
            }
            if (!placed) { // nothing settles for less than the whole batch
                return false;
            }
        }
        return true;
    }

    /**
     * Prefers topping up a matching stack anywhere in the outputs before using the first empty
     * slot; if neither exists, the method returns without placing the product.
     */
    private void addOutput(ItemStack product) {
        for (int slot = INPUT_SLOTS; slot < MACHINE_SLOTS; slot++) {
            ItemStack in = items.getStack(slot);
            if (!in.isEmpty() && ItemStack.isSameItemSameComponents(in, product)
                    && in.getCount() + product.getCount() <= in.getMaxStackSize()) {
                items.setStack(slot, in.copyWithCount(in.getCount() + product.getCount()));
                return;
            }
        }
        for (int slot = INPUT_SLOTS; slot < MACHINE_SLOTS; slot++) {
            if (items.getStack(slot).isEmpty()) {
                // Stores the given stack itself rather than a copy.
                items.setStack(slot, product);
                return;
            }
        }
    }

    /**
     * Taking 250 from 1000 leaves 750 of the same fluid. Taking 1000 or more leaves 0 with an
     * empty resource, freeing the tank for another accepted fluid.
     */
    private static void take(FilteredFluidTank tank, int amount) {
        int left = tank.getAmount() - amount;
        tank.set(0, left > 0 ? tank.getResource(0) : FluidResource.EMPTY, Math.max(0, left));
    }

    // ---- accessors for the menu/screen/automation ------------------------------

    public FilteredFluidTank getAcid() {
        return acid;
    }

    public FilteredFluidTank getSolvent() {
        return solvent;
    }

    public FilteredFluidTank getWaste() {
        return waste;
    }

    public ConsumerEnergyHandler getEnergy() {
        return energy;
    }

    // ---- radiation --------------------------------------------------------------

    @Override
    public double radiationRate() {
        // Sums the radiation of every slot, inputs and outputs alike, before shielding is applied.
        double rate = 0.0;
        for (int slot = 0; slot < MACHINE_SLOTS; slot++) {
            rate += RadiationField.rate(items.getStack(slot));
        }
        if (waste.getAmount() > 0) {
            // Waste is measured as a stack of its full volume, so a fuller tank raises the rate.
            rate += RadiationField.rate(waste.getResource(0).toStack(waste.getAmount()));
        }
        return rate * SHIELDING;
    }

    @Override
    public Vec3 radiationCentre() {
        // Centres on the structure's bounding box when formed, otherwise on the controller block.
        return box != null ? box.aabb().getCenter() : Vec3.atCenterOf(worldPosition);
    }

    // ---- connections ---------------------------------------------------------------

    @Override
    public @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable SideMode mode) {
        // An unformed plant exposes no handlers, so pipes and conduits see nothing.
        if (box == null) {
            return null;
        }
        if (mode == null) {
            // A null side gets a new combined view of both item handlers on each call.
            return new CombinedResourceHandler<>(rodInput, productOutput);
        }
        return switch (mode) {
            case INPUT -> rodInput;
            case OUTPUT -> productOutput;
            default -> null;
        };
    }

    @Override
    public @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable SideMode mode) {
        if (box == null) {
            return null;
        }
        if (mode == null) {
            return allFluids;
        }
        return switch (mode) {
            case INPUT -> fluidInput;
            case OUTPUT -> wasteOutput;
            default -> null;
        };
    }

    public @Nullable EnergyHandler energyHandlerAt(BlockPos pos, @Nullable Direction side) {
        if (box == null) {
            return null;
        }
        if (side == null) {
            return energy;
        }
        // With a face given, energy is exposed only where that face of the structure is set to
        // ENERGY; a null side always gets the buffer.
        return faceMode(pos, side) == SideMode.ENERGY ? energy : null;
    }

    @Override
    public ConnectionMode getConduitConnection(SideMode mode, ConduitType type) {
        // Items and fluids follow the face mode in the same way, while energy can only flow in.
        return switch (type) {
            case FLUID -> mode == SideMode.INPUT ? ConnectionMode.INPUT
                    : mode == SideMode.OUTPUT ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            case ITEM -> mode == SideMode.INPUT ? ConnectionMode.INPUT
                    : mode == SideMode.OUTPUT ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            case ENERGY -> mode == SideMode.ENERGY ? ConnectionMode.INPUT : ConnectionMode.NONE;
            default -> ConnectionMode.NONE;
        };
    }

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        // Connections are refused until the structure is formed.
        return isFormed() ? conduitConnectionAt(worldPosition, side, type) : ConnectionMode.NONE;
    }

    @Override
    public void clientTick() {
        // Delegates to the static hook, which does nothing unless client code replaces it.
        clientHook.accept(this);
    }

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        // A formed plant includes its size text in the title.
        return box != null
                ? net.minecraft.network.chat.Component.translatable(
                        "container.arcforge.purex_plant.sized", box.sizeText())
                : net.minecraft.network.chat.Component.translatable("container.arcforge.purex_plant");
    }

    @Override
    public net.minecraft.world.inventory.AbstractContainerMenu createMenu(
            int containerId, net.minecraft.world.entity.player.Inventory inventory,
            net.minecraft.world.entity.player.Player player) {
        return new net.torrorel.arcforge.menu.multiblock.PurexMenu(
                containerId, inventory, worldPosition, items, data);
    }

    @Override
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput in) {
        super.loadAdditional(in);
        energy.deserialize(in.childOrEmpty("energy"));
        acid.deserialize(in.childOrEmpty("acid"));
        solvent.deserialize(in.childOrEmpty("solvent"));
        waste.deserialize(in.childOrEmpty("waste"));
        // Only the stored value 1 gives THOREX; a missing or other value gives PUREX.
        mode = in.getIntOr("mode", 0) == 1 ? ReprocessingRecipe.Mode.THOREX : ReprocessingRecipe.Mode.PUREX;
        plutoniumOwed = in.getDoubleOr("plutonium_owed", 0.0);
        uranium233Owed = in.getDoubleOr("uranium_233_owed", 0.0);
        // `total` and `usage` are not saved; the first `reprocess` tick after loading sets them
        // again.
        progress = in.getIntOr("progress", 0);
    }

    @Override
    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput out) {
        super.saveAdditional(out);
        energy.serialize(out.child("energy"));
        acid.serialize(out.child("acid"));
        solvent.serialize(out.child("solvent"));
        waste.serialize(out.child("waste"));
        out.putInt("mode", mode.ordinal());
        out.putDouble("plutonium_owed", plutoniumOwed);
        out.putDouble("uranium_233_owed", uranium233Owed);
        out.putInt("progress", progress);
    }

    /** Whether a fluid is a recognised reprocessing solvent (not the acid). */
    public static boolean isSolvent(net.minecraft.world.level.@Nullable Level level, FluidResource resource) {
        // Uses the same test as the solvent tank's filter, so this agrees with what that tank
        // accepts.
        return MachineRecipes.isReprocessingFluid(level, resource)
                && !resource.is(ModFluids.NITRIC_ACID.get());
    }
}
