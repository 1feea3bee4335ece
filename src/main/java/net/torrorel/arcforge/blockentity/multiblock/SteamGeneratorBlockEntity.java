/*
 * Runs a fluid-only steam generator multiblock on top of the vessel controller base. On each
 * formed server tick, work checks the enable and redstone gates, then exchange turns hot coolant
 * into its cooled form and feed water into steam from a shared heat budget, and pushing is
 * attempted on OUTPUT and STEAM sides. Four filtered tanks hold the fluids, and their capacity
 * scales with the formed interior volume. The tube count sets the per-tick hot coolant limit. Side
 * handlers expose the tanks only while formed, and a container data view feeds the menu live tank,
 * rate and status numbers.
 */
package net.torrorel.arcforge.blockentity.multiblock;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.multiblock.SteamGeneratorMenu;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.multiblock.VesselStructure;
import net.torrorel.arcforge.multiblock.VesselStructures;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.transfer.SidedResourceHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

import org.jspecify.annotations.Nullable;

/**
 * Steam generator multiblock: turns hot coolant and feed water into cooled coolant and steam.
 * Fluids only, no item slots.
 */
public class SteamGeneratorBlockEntity extends VesselControllerBlockEntity {
    /**
     * Side modes offered for this machine; of these, only OUTPUT and STEAM sides are handed to the
     * automatic push each tick, per PUSHED below.
     */
    private static final List<SideMode> SIDE_MODES = List.of(SideMode.NONE, SideMode.INPUT, SideMode.OUTPUT, SideMode.STEAM);
    private static final Set<SideMode> PUSHED = EnumSet.of(SideMode.OUTPUT, SideMode.STEAM);

    /** Ticks after the last steam was made that the block stays lit. */
    private static final int LIT_HOLD = 20;

    /**
     * Tube blocks counted inside the formed box; multiplied by the configured tube rate, this caps
     * how much hot coolant can be spent per tick.
     */
    private int tubes;

    /**
     * All four tanks start at the per-block size from config and are resized once a box forms;
     * steam always gets four times the size of the others.
     */
    private final FilteredFluidTank hot;
    private final FilteredFluidTank feed;
    private final FilteredFluidTank cooled;
    private final FilteredFluidTank steam;

    /**
     * Pipe-facing views: input accepts inserts only, into hot or feed; the two outputs allow
     * extraction only; all combines the three for callers that pass no side mode.
     */
    private final ResourceHandler<FluidResource> input;
    private final ResourceHandler<FluidResource> cooledOutput;
    private final ResourceHandler<FluidResource> steamOutput;
    private final ResourceHandler<FluidResource> all;

    private final ContainerData data;

    /**
     * Heat carried to the next tick when whole millilitres of coolant release a little more heat
     * than the steam made needed; never negative.
     */
    private double heatLeft;
    /**
     * Coolant cooled and steam made on the latest tick, reset to zero at the start of every work
     * call so the menu shows zero on ticks that do not boil.
     */
    private int lastHot;
    private int lastSteam;
    /**
     * Game time of the last tick that made steam; starting at half of Long.MIN_VALUE keeps the
     * block unlit at first, while gameTime minus this value still fits in a long.
     */
    private long lastWorked = Long.MIN_VALUE / 2;

    /** Client-side tick hook, set by client code. */
    public static Consumer<SteamGeneratorBlockEntity> clientHook = be -> {};

    /** Heat cost multiplier for superheated steam. */
    public static final double SUPERHEATED_FACTOR = 1.6D;

    public SteamGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(
                ModBlockEntityTypes.STEAM_GENERATOR.get(),
                pos,
                state,
                0,
                (slot, resource) -> false,
                SIDE_MODES);

        // Tanks are built at the single-block size here; sizeTanks enlarges them once a box forms
        // or saved data loads.
        int per = ArcforgeConfig.STEAM_GENERATOR_TANK_PER_BLOCK.getAsInt();
        this.hot = new FilteredFluidTank(per, SteamGeneratorBlockEntity::isHot, this::setChanged);
        this.feed = new FilteredFluidTank(per, resource -> resource.is(Fluids.WATER), this::setChanged);
        this.cooled = new FilteredFluidTank(per,
                resource -> resource.is(Fluids.WATER)
                        || resource.is(ModFluids.HEAVY_WATER.get())
                        || resource.is(ModFluids.LEAD_BISMUTH.get())
                        || resource.is(ModFluids.FUEL_SALT.get()),
                this::setChanged);
        this.steam = new FilteredFluidTank(per * 4,
                resource -> resource.is(ModFluids.HIGH_PRESSURE_STEAM.get())
                        || resource.is(ModFluids.SUPERHEATED_STEAM.get()),
                this::setChanged);

        // Hot coolant and feed water pipe in; cooled coolant pipes out; steam out
        this.input = new CombinedResourceHandler<>(
                new SidedResourceHandler<>(this.hot, true, false, Integer.MAX_VALUE),
                new SidedResourceHandler<>(this.feed, true, false, Integer.MAX_VALUE));
        this.cooledOutput = new SidedResourceHandler<>(this.cooled, false, true, Integer.MAX_VALUE);
        this.steamOutput = new SidedResourceHandler<>(this.steam, false, true, Integer.MAX_VALUE);
        this.all = new CombinedResourceHandler<>(this.input, this.cooledOutput, this.steamOutput);
        // Values are computed on each call, so the menu sees live tank amounts and status; the
        // tube count reads 0 while unformed even if a count is stored.
        this.data = new WideIntContainerData(SteamGeneratorMenu.DATA_VALUES) {
            @Override
            protected int getValue(int index) {
                return switch (index) {
                    case SteamGeneratorMenu.DATA_STATUS -> SteamGeneratorBlockEntity.this.status.ordinal();
                    case SteamGeneratorMenu.DATA_FORMED -> SteamGeneratorBlockEntity.this.box != null ? 1 : 0;
                    case SteamGeneratorMenu.DATA_REDSTONE_MODE -> SteamGeneratorBlockEntity.this.redstoneMode.ordinal();
                    case SteamGeneratorMenu.DATA_SIDE_CONFIG -> SteamGeneratorBlockEntity.this.packedSides();
                    case SteamGeneratorMenu.DATA_TUBES ->
                            SteamGeneratorBlockEntity.this.box != null ? SteamGeneratorBlockEntity.this.tubes : 0;
                    case SteamGeneratorMenu.DATA_HOT -> SteamGeneratorBlockEntity.this.hot.getAmount();
                    case SteamGeneratorMenu.DATA_FEED -> SteamGeneratorBlockEntity.this.feed.getAmount();
                    case SteamGeneratorMenu.DATA_COOLED -> SteamGeneratorBlockEntity.this.cooled.getAmount();
                    case SteamGeneratorMenu.DATA_STEAM -> SteamGeneratorBlockEntity.this.steam.getAmount();
                    case SteamGeneratorMenu.DATA_CAPACITY -> SteamGeneratorBlockEntity.this.hot.getCapacity();
                    case SteamGeneratorMenu.DATA_STEAM_CAPACITY -> SteamGeneratorBlockEntity.this.steam.getCapacity();
                    case SteamGeneratorMenu.DATA_LAST_HOT -> SteamGeneratorBlockEntity.this.lastHot;
                    case SteamGeneratorMenu.DATA_LAST_STEAM -> SteamGeneratorBlockEntity.this.lastSteam;
                    case SteamGeneratorMenu.DATA_RATE -> SteamGeneratorBlockEntity.this.maxHotPerTick();
                    // Fluid registry ids let the menu show which coolant is present; -1 marks an
                    // empty tank.
                    case SteamGeneratorMenu.DATA_HOT_FLUID -> fluidId(SteamGeneratorBlockEntity.this.hot);
                    case SteamGeneratorMenu.DATA_COOLED_FLUID -> fluidId(SteamGeneratorBlockEntity.this.cooled);
                    default -> 0;
                };
            }
        };
    }

    /** Whether the fluid is a hot coolant this generator accepts. */
    public static boolean isHot(FluidResource resource) {
        return resource.is(ModFluids.HOT_COOLANT.get())
                || resource.is(ModFluids.HOT_HEAVY_WATER.get())
                || resource.is(ModFluids.HOT_LEAD_BISMUTH.get())
                || resource.is(ModFluids.HOT_FUEL_SALT.get());
    }

    /** The cooled form of a hot coolant; anything else cools back to water. */
    public static Fluid cooledFrom(Fluid hot) {
        // Checked in order heavy water, lead-bismuth, fuel salt; hot coolant falls through to
        // water, which the cooled tank filter accepts.
        if (hot.isSame(ModFluids.HOT_HEAVY_WATER.get())) {
            return ModFluids.HEAVY_WATER.get();
        }
        if (hot.isSame(ModFluids.HOT_LEAD_BISMUTH.get())) {
            return ModFluids.LEAD_BISMUTH.get();
        }
        if (hot.isSame(ModFluids.HOT_FUEL_SALT.get())) {
            return ModFluids.FUEL_SALT.get();
        }
        return Fluids.WATER;
    }

    /** Hot lead-bismuth makes superheated steam; every other coolant makes high-pressure steam. */
    public static Fluid steamFrom(Fluid hot) {
        return hot.isSame(ModFluids.HOT_LEAD_BISMUTH.get())
                ? ModFluids.SUPERHEATED_STEAM.get()
                : ModFluids.HIGH_PRESSURE_STEAM.get();
    }

    /** Empty item handler for the client menu; this machine has no slots. */
    public static MachineItemHandler clientItems() {
        return new MachineItemHandler(0, (slot, resource) -> false, Set.of(), () -> {});
    }

    public int maxHotPerTick() {
        // With 12 tubes and a tube rate of 50, up to 600 mB of hot coolant can be spent per tick;
        // zero tubes allow none.
        return tubes * ArcforgeConfig.STEAM_GENERATOR_TUBE_RATE.getAsInt();
    }

    public int getTubes() {
        return this.box == null ? 0 : this.tubes;
    }

    public FilteredFluidTank getHot() {
        return this.hot;
    }

    public FilteredFluidTank getFeed() {
        return this.feed;
    }

    public FilteredFluidTank getCooled() {
        return this.cooled;
    }

    public FilteredFluidTank getSteam() {
        return this.steam;
    }

    public int getLastSteam() {
        return this.lastSteam;
    }

    private static int fluidId(FilteredFluidTank tank) {
        // An empty tank reports -1 rather than an id for whatever resource slot 0 holds.
        return tank.getAmount() > 0
                ? BuiltInRegistries.FLUID.getId(tank.getResource(0).getFluid())
                : -1;
    }

    @Override
    public VesselStructure structure() {
        return VesselStructures.STEAM_GENERATOR;
    }

    @Override
    protected void onShapeChanged(ServerLevel level) {
        // Counts tubes only when a box exists, so unforming resets the count to zero, then resizes
        // the tanks to match.
        this.tubes = this.box == null ? 0 : VesselStructures.count(level, this.box, ModBlocks.STEAM_GENERATOR_TUBES.get());
        this.sizeTanks();
    }

    private void sizeTanks() {
        // Capacity is the per-block value times the interior volume, floored at one block; a
        // per-block value of 1000 and an interior volume of 27 give 27000 mB for hot, feed and
        // cooled and 108000 mB for steam.
        int per = ArcforgeConfig.STEAM_GENERATOR_TANK_PER_BLOCK.getAsInt() * Math.max(1, this.box == null ? 1 : this.box.interiorVolume());

        this.hot.setCapacity(per);
        this.feed.setCapacity(per);
        this.cooled.setCapacity(per);
        this.steam.setCapacity(per * 4);
    }

    @Override
    public void requestCheck() {
        super.requestCheck();
        // Refresh the tube count and tank sizes while formed
        if (this.level instanceof ServerLevel level && this.box != null) {
            this.onShapeChanged(level);
        }
    }

    @Override
    protected void work(ServerLevel level) {
        this.lastHot = 0;
        this.lastSteam = 0;
        // The exchange runs only when the control state is enabled and the redstone mode accepts
        // the current signal; otherwise the status comes from stoppedStatus and no fluid moves.
        this.status = this.controlState.isEnabled() && this.redstoneMode.canRun(this.redstone > 0)
                ? this.exchange()
                : this.stoppedStatus();

        // Steam made this tick refreshes the lit timer and reports production for advancements.
        if (this.lastSteam > 0) {
            this.lastWorked = level.getGameTime();
            ArcforgeAdvancements.produced(this, ItemStack.EMPTY, ModFluids.HIGH_PRESSURE_STEAM.get(), "steam_generator");
        }
        // Stays lit for LIT_HOLD ticks after the last steam: with lastWorked at tick 1000 the
        // block is lit through tick 1019 and goes dark at 1020.
        this.setLit(level.getGameTime() - this.lastWorked < LIT_HOLD);
        // Runs every formed tick, even when the exchange did not run, so pushing from OUTPUT and
        // STEAM sides is still attempted.
        MultiblockAutomation.pushFluids(level, this, PUSHED, 64000);
    }

    /**
     * Turns hot coolant into cooled coolant and feed water into steam from one shared heat
     * budget. Heat left over carries across ticks.
     */
    private MachineStatus exchange() {
        // Both inputs must hold fluid before slot 0 of the hot tank is read for its kind.
        if (this.hot.getAmount() <= 0) {
            return MachineStatus.NO_HEAT;
        }
        if (this.feed.getAmount() <= 0) {
            return MachineStatus.NO_WATER;
        }

        // The hot fluid decides both products; hot lead-bismuth gives lead-bismuth and superheated
        // steam.
        Fluid hotFluid = this.hot.getResource(0).getFluid();
        Fluid back = cooledFrom(hotFluid);
        Fluid made = steamFrom(hotFluid);

        // The cooled tank must hold the matching fluid and have room
        if (this.cooled.getAmount() > 0 && !this.cooled.getResource(0).is(back) || this.cooled.getSpace() <= 0) {
            return MachineStatus.OUTPUT_FULL;
        }

        // Steam grades do not mix
        if (this.steam.getAmount() > 0 && !this.steam.getResource(0).is(made)) {
            return MachineStatus.STEAM_FULL;
        }

        double perHot = ArcforgeConfig.REACTOR_HOT_COOLANT_HEAT.getAsDouble();
        // Superheated steam costs more heat per mB
        double perSteam = ArcforgeConfig.STEAM_GENERATOR_STEAM_HEAT.getAsDouble()
                * (made == ModFluids.SUPERHEATED_STEAM.get() ? SUPERHEATED_FACTOR : 1.0D);

        // Hot coolant offered this tick is limited by the stock, the tube rate and room in the
        // cooled tank, since each mB cooled adds one mB of cooled coolant.
        int amount = Math.min(Math.min(this.hot.getAmount(), this.maxHotPerTick()), this.cooled.getSpace());
        // The budget is the carried heat plus what all of the offered coolant would release.
        double heat = this.heatLeft + amount * perHot;

        // Steam is limited by heat divided by the cost per mB, by the feed water and by steam
        // space; the cast floors it, and each mB of steam uses one mB of feed water.
        int steamMade = (int) Math.min(Math.min(heat / perSteam, this.feed.getAmount()), this.steam.getSpace());
        if (steamMade <= 0) {
            // Nothing is consumed and heatLeft is unchanged on this path; only a full steam tank
            // reports STEAM_FULL, so too little heat for one mB also reports NO_WATER.
            return this.steam.getSpace() <= 0 ? MachineStatus.STEAM_FULL : MachineStatus.NO_WATER;
        }

        // Spend only the hot coolant that actually boiled water - the rest stays in the tank
        double used = steamMade * perSteam - this.heatLeft;
        int cooledMb = (int) Math.min(amount, Math.ceil(Math.max(0D, used) / perHot));
        // Continuing the example, 752 - 750 leaves 2 heat for the next tick; the max guards
        // against a slightly negative result from floating-point rounding.
        this.heatLeft = Math.max(0D, this.heatLeft + cooledMb * perHot - steamMade * perSteam);

        take(this.hot, cooledMb);
        take(this.feed, steamMade);
        // Setting the resource directly is valid because the check above allowed only an empty
        // tank or one already holding this fluid.
        this.cooled.set(0, FluidResource.of(back), this.cooled.getAmount() + cooledMb);
        this.steam.set(0, FluidResource.of(made), this.steam.getAmount() + steamMade);

        this.lastHot = cooledMb;
        this.lastSteam = steamMade;
        return MachineStatus.BOILING;
    }

    /**
     * Resets the resource to EMPTY when the tank drains to zero so it can later take a different
     * fluid; the amount never goes below zero.
     */
    private static void take(FilteredFluidTank tank, int amount) {
        int left = tank.getAmount() - amount;
        tank.set(0, left > 0 ? tank.getResource(0) : FluidResource.EMPTY, Math.max(0, left));
    }

    @Override
    public void clientTick() {
        // Delegates to whatever client code installed in clientHook; the default does nothing.
        clientHook.accept(this);
    }

    @Override
    public @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable SideMode mode) {
        // No item slots, so no side exposes an item handler.
        return null;
    }

    @Override
    public @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable SideMode mode) {
        // Pipes see no fluid handler until a box forms.
        if (this.box == null) {
            return null;
        }
        // A null mode gets the combined handler; NONE and any unlisted mode get nothing.
        return mode == null ? this.all : switch (mode) {
            case INPUT -> this.input;
            case OUTPUT -> this.cooledOutput;
            case STEAM -> this.steamOutput;
            default -> null;
        };
    }

    @Override
    public ConnectionMode getConduitConnection(SideMode mode, ConduitType type) {
        // Liquids use INPUT and OUTPUT sides; steam leaves only through gas conduits on STEAM
        // sides.
        return switch (type) {
            case FLUID -> mode == SideMode.INPUT ? ConnectionMode.INPUT
                    : mode == SideMode.OUTPUT ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            case GAS -> mode == SideMode.STEAM ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            default -> ConnectionMode.NONE;
        };
    }

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        // Unformed controllers refuse conduit links; formed ones defer to the base lookup at the
        // controller position.
        return this.isFormed() ? this.conduitConnectionAt(this.worldPosition, side, type) : ConnectionMode.NONE;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);

        // Missing keys default to no tubes and no carried heat.
        this.tubes = input.getIntOr("tubes", 0);
        this.heatLeft = input.getDoubleOr("heat_left", 0.0D);
        // The base load has already restored the box, so the tanks take their formed size before
        // their saved contents are read back.
        this.sizeTanks();

        this.hot.deserialize(input.childOrEmpty("hot"));
        this.feed.deserialize(input.childOrEmpty("feed"));
        this.cooled.deserialize(input.childOrEmpty("cooled"));
        this.steam.deserialize(input.childOrEmpty("steam"));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The tube count is saved so the rate and menu values are right before the next shape
        // check recounts it.
        output.putInt("tubes", this.tubes);
        output.putDouble("heat_left", this.heatLeft);

        this.hot.serialize(output.child("hot"));
        this.feed.serialize(output.child("feed"));
        this.cooled.serialize(output.child("cooled"));
        this.steam.serialize(output.child("steam"));
    }

    @Override
    public Component getDisplayName() {
        // The formed name includes the box size text.
        return this.box != null
                ? Component.translatable("container.arcforge.steam_generator.sized", this.box.sizeText())
                : Component.translatable("container.arcforge.steam_generator");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // Passes the base item handler, built with zero slots here, along with the live data view.
        return new SteamGeneratorMenu(containerId, playerInventory, this.worldPosition, this.items, this.data);
    }
}
