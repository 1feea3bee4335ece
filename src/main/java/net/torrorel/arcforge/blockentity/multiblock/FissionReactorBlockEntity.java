/*
 * Runs the fission reactor multiblock's controller on the server. Each call to work rebuilds or
 * reuses a ReactorSim model built from the blocks inside the vessel and the rods in the rods map.
 * It then feeds intake coolant into the model, ticks the physics, fills the hot-leg and steam
 * tanks, and runs the containment safety systems. While no model exists, its state lives in the
 * Saved holder: keep copies a dying model into it, restore copies it into a new one, and saving
 * and loading read and write the same holder. Rod moves and most housekeeping run at fixed tick
 * intervals, and a WideIntContainerData exposes numbered values to the menu.
 */
package net.torrorel.arcforge.blockentity.multiblock;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.block.nuclear.ControlRodChannelBlock;
import net.torrorel.arcforge.blockentity.nuclear.DrainTankBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.EccsAccumulatorBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.EccsPumpBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.FreezePlugBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.SaltProcessingUnitBlockEntity;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.item.nuclear.FuelRodItem;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.multiblock.FissionReactorMenu;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.multiblock.VesselStructure;
import net.torrorel.arcforge.multiblock.VesselStructures;
import net.torrorel.arcforge.nuclear.Enrichment;
import net.torrorel.arcforge.nuclear.FuelRod;
import net.torrorel.arcforge.nuclear.RadiationField;
import net.torrorel.arcforge.nuclear.RadiationSource;
import net.torrorel.arcforge.nuclear.reactor.CoreLattice;
import net.torrorel.arcforge.nuclear.reactor.ReactorParams;
import net.torrorel.arcforge.nuclear.reactor.ReactorSim;
import net.torrorel.arcforge.nuclear.safety.Containment;
import net.torrorel.arcforge.nuclear.safety.Containments;
import net.torrorel.arcforge.nuclear.safety.Fallout;
import net.torrorel.arcforge.nuclear.safety.ReactorAlarm;
import net.torrorel.arcforge.nuclear.safety.ReactorExplosions;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.registry.ModSounds;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.SidedResourceHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

import org.jspecify.annotations.Nullable;

/**
 * Controller of the fission reactor multiblock.
 *
 * <p>Simulates the core lattice inside the formed vessel, moves rods between
 * its item slots and the core channels, carries coolant through the intake,
 * hot leg and steam tanks, and runs the containment safety systems around
 * the vessel.
 */
public class FissionReactorBlockEntity extends VesselControllerBlockEntity
        implements RadiationSource {

    /** Input slots for rods waiting to be loaded. */
    public static final int INPUT_SLOTS = 9;

    /** Output slots for unloaded rods. */
    public static final int OUTPUT_SLOTS = 9;

    /** Total item slots. */
    public static final int MACHINE_SLOTS = INPUT_SLOTS + OUTPUT_SLOTS;

    /** Intake and hot-leg tank capacity, in mB. */
    public static final int TANK = 64_000;

    /** Steam tank capacity, in mB. */
    public static final int STEAM_TANK = 256_000;

    /** Trend samples kept, one per second. */
    public static final int HISTORY = 60;

    /** Side modes the controller offers. */
    private static final List<SideMode> SIDE_MODES = List.of(
            SideMode.NONE, SideMode.INPUT, SideMode.OUTPUT,
            SideMode.HOT_LEG, SideMode.STEAM);

    /** Side modes that are pushed outward. */
    private static final Set<SideMode> PUSHED = EnumSet.of(SideMode.HOT_LEG, SideMode.STEAM);

    /** How often rods are moved between the slots and the core, in ticks. */
    private static final int MOVE_INTERVAL = 5;

    /** How often the surroundings of the vessel are rescanned, in ticks. */
    private static final int SCAN_INTERVAL = 100;

    /** Ticks between alarm sounds while something is sounding. */
    private static final int KLAXON_INTERVAL = 40;

    /** Rods in the core, keyed by channel position, separate from the item slots. */
    private final Map<BlockPos, ItemStack> rods = new HashMap<>();

    /** The live core model, or {@code null} while no vessel is formed. */
    private @Nullable ReactorSim sim;

    /** Block position of every lattice cell, by {@link CoreLattice#index}. */
    private BlockPos[] cellPos = new BlockPos[0];

    /** What {@link #sim} was built against; a change means the lattice moved under it. */
    private long layoutKey;

    /** Fuel channels the last lattice build found. */
    private int fuelChannelBlocks;

    /** Control channels the last lattice build found. */
    private int controlChannelBlocks;

    /** Set when the core lattice must be rebuilt. */
    private boolean layoutDirty = true;

    /** Client glow level, stepped so a drifting power does not resync every tick. */
    private static final int GLOW_STEPS = 16;
    /**
     * Current glow step, from 0 for off up to GLOW_STEPS. setGlow syncs only when the step
     * changes, so small drifts in power cause no update.
     */
    private int glow;

    /** Client water level, in steps. */
    private static final int WATER_STEPS = 32;
    /**
     * Current water step, from 0 up to WATER_STEPS. setWater syncs only on change, and
     * loadAdditional clamps it to that range.
     */
    private int water;

    /** Set when this tick destroyed fuel, so core damage is not cleared in the same tick. */
    private boolean failedThisTick;

    /** Everything worth keeping while the core is not being simulated. */
    private final Saved saved = new Saved();

    /**
     * State of the core while no ReactorSim exists. keep fills it from a dying model, restore
     * copies it into a new one, and loadAdditional and saveAdditional read and write it. Its field
     * defaults match the defaults loadAdditional uses.
     */
    private static final class Saved {
        double power;
        double precursors;
        double fuel = 20.0;
        double clad = 20.0;
        double coolantTemp = 20.0;
        double coolant;
        /**
         * Three decay-heat groups, one for each of the three decay times that params builds. keep
         * copies by this array's length, and restore hands it whole to the model.
         */
        final double[] decay = new double[3];
        /**
         * Per-bank insertion and target. 1 is fully in, which is what control drives a disabled
         * controller to, so a new reactor starts with every bank fully inserted.
         */
        final double[] insertion = {1, 1, 1, 1};
        final double[] target = {1, 1, 1, 1};
        final ReactorSim.Trips trips = new ReactorSim.Trips();
        boolean scrammed;
        boolean coreDamaged;
        ReactorSim.Trip trip = ReactorSim.Trip.NONE;
        double pump = 1.0;
        CoreLattice.Coolant coolantType = CoreLattice.Coolant.LIGHT_WATER;
        /** Iodine and xenon per cell, by position. */
        final Map<BlockPos, double[]> xenon = new HashMap<>();
        /**
         * Fraction of cladding oxidised. safety compares it before and after the physics to size
         * the release of fission products.
         */
        double oxidised;
        double coolantActivity;
        /**
         * Whether the vessel has burst. safety uses it to run rupture only once, and work clears
         * it when core damage clears.
         */
        boolean ruptured;
        /** The salt fuel's inventory, kept while the core is not simulated. */
        double saltEnrichment;
        double saltBurnup;
        double saltBred;
        double saltFission;
    }

    /** Operator settings. */
    private ReactorSim.Mode mode = ReactorSim.Mode.NONE;
    /**
     * When set, control turns the redstone signal into a minimum insertion for every bank.
     */
    private boolean redstoneRods;
    /**
     * On by default. moveRods then unloads spent or damaged fuel without being asked.
     */
    private boolean autoUnload = true;
    /**
     * One-shot request set by unloadAll(). moveRods clears it after a pass in which nothing more
     * could be unloaded.
     */
    private boolean unloadAll;

    /** Whether core damage has been marked on the rods, so it happens once. */
    private boolean damageMarked;

    /** Last tick's criticality, so the first-criticality advancement fires on the rising edge. */
    private boolean wasCritical;

    /** The containment around the vessel. */
    private final Containment containment;

    /** Stations found by the last surroundings scan. */
    private final List<BlockPos> reliefValves = new ArrayList<>();
    /**
     * ECCS accumulators, in scan order. safety tries them before the pumps when a water core runs
     * low.
     */
    private final List<BlockPos> accumulators = new ArrayList<>();
    private final List<BlockPos> pumps = new ArrayList<>();
    private final List<BlockPos> processors = new ArrayList<>();
    /**
     * Only the first freeze plug found below the vessel is tracked. The drain tank is tracked only
     * when it sits directly under that plug.
     */
    private @Nullable BlockPos freezePlug;
    private @Nullable BlockPos drainTank;

    /** Whether the station lists above are current. */
    private boolean scanned;

    /** Whether the containment has ever sealed, for the advancement. */
    private boolean everSealed;

    /** Active alarm bits, and which of them the operator has silenced. */
    private int alarms;
    /**
     * After each alarms pass this holds only bits that are also in alarms, because bits that have
     * cleared are masked out.
     */
    private int silenced;

    /** The salt core's one rod, while salt is the coolant. Null for a rod core. */
    private ReactorSim.@Nullable Rod salt;

    /**
     * Takes only fluids accepted by isCoolant. takeCoolant drains it into the core.
     */
    private final FilteredFluidTank intake;
    /**
     * Holds only the four hot coolant forms. work fills it through add from the model's hot-leg
     * output.
     */
    private final FilteredFluidTank hotLeg;
    /**
     * Takes contaminated steam only. It is four times the size of the intake and hot-leg tanks,
     * 256000 mB against 64000.
     */
    private final FilteredFluidTank steam;
    /**
     * Wrappers over the three tanks. The intake wrapper gets flags opposite to those of the two
     * output wrappers. allFluids combines all three for queries with no side mode.
     */
    private final ResourceHandler<FluidResource> intakeInput;
    private final ResourceHandler<FluidResource> hotLegOutput;
    private final ResourceHandler<FluidResource> steamOutput;
    private final ResourceHandler<FluidResource> allFluids;
    /**
     * Item views for automation over the shared item handler. They split the slots into input and
     * output halves.
     */
    private final ResourceHandler<ItemResource> rodInput;
    private final ResourceHandler<ItemResource> rodOutput;
    /**
     * Reads through dataValue on every request, so the menu sees current values without a copy
     * being kept.
     */
    private final ContainerData data;

    /** Trend channels, one per plotted quantity, written by the server, read by the screen. */
    private final int[][] history = new int[3][HISTORY];
    /**
     * Index of the newest trend sample. record advances it before writing, so it wraps from 59
     * back to 0.
     */
    private int historyHead;

    public FissionReactorBlockEntity(BlockPos pos, BlockState state) {
        // The base gets 18 slots. Its insert rule admits only loadable rods, and only into the
        // first nine.
        super(ModBlockEntityTypes.FISSION_REACTOR.get(), pos, state, MACHINE_SLOTS,
                (slot, resource) -> slot < INPUT_SLOTS && isLoadable(resource.toStack(1)),
                SIDE_MODES);

        // The intake takes any known coolant.
        this.intake = new FilteredFluidTank(TANK, FissionReactorBlockEntity::isCoolant, this::setChanged);
        // One hot form for each coolant, so the tank accepts whatever hotFluid returns. work still
        // gives the model no room while the tank holds a different hot fluid.
        this.hotLeg = new FilteredFluidTank(TANK,
                f -> f.is(ModFluids.HOT_COOLANT.get())
                        || f.is(ModFluids.HOT_HEAVY_WATER.get())
                        || f.is(ModFluids.HOT_LEAD_BISMUTH.get())
                        || f.is(ModFluids.HOT_FUEL_SALT.get()), this::setChanged);
        // Created empty. scan fills it from the world and registers it with Containments.
        this.containment = new Containment(pos);
        this.steam = new FilteredFluidTank(STEAM_TANK,
                f -> f.is(ModFluids.CONTAMINATED_STEAM.get()), this::setChanged);

        // None of the three wrappers sets a transfer cap below Integer.MAX_VALUE.
        this.intakeInput = new SidedResourceHandler<>(this.intake, true, false, Integer.MAX_VALUE);
        this.hotLegOutput = new SidedResourceHandler<>(this.hotLeg, false, true, Integer.MAX_VALUE);
        this.steamOutput = new SidedResourceHandler<>(this.steam, false, true, Integer.MAX_VALUE);
        this.allFluids = new CombinedResourceHandler<>(intakeInput, hotLegOutput, steamOutput);

        // The first predicate opens input slots 0 to 8 and the second opens output slots 9 to 17.
        // Each handler enables one side and returns false for the other, so automation can only
        // insert rods and only extract finished ones.
        this.rodInput = new AutomationResourceHandler<>(this.items,
                slot -> slot < INPUT_SLOTS, slot -> false);
        this.rodOutput = new AutomationResourceHandler<>(this.items,
                slot -> false, slot -> slot >= INPUT_SLOTS && slot < MACHINE_SLOTS);

        // Values are computed on demand by index through dataValue. Nothing is cached here.
        this.data = new WideIntContainerData(FissionReactorMenu.DATA_VALUES) {
            @Override
            protected int getValue(int index) {
                return dataValue(index);
            }
        };
    }

    /** {@code true} if a fluid may enter the intake: water, heavy water, lead bismuth or fuel salt. */
    public static boolean isCoolant(FluidResource fluid) {
        // This is the filter the intake tank was built with, so coolantOf only ever sees these
        // four fluids when called through takeCoolant.
        return fluid.is(Fluids.WATER) || fluid.is(ModFluids.HEAVY_WATER.get())
                || fluid.is(ModFluids.LEAD_BISMUTH.get()) || fluid.is(ModFluids.FUEL_SALT.get());
    }

    /** The coolant a fluid represents. */
    public static CoreLattice.Coolant coolantOf(FluidResource fluid) {
        // Anything not matched, including plain water, maps to light water.
        if (fluid.is(ModFluids.HEAVY_WATER.get())) {
            return CoreLattice.Coolant.HEAVY_WATER;
        }
        if (fluid.is(ModFluids.LEAD_BISMUTH.get())) {
            return CoreLattice.Coolant.LEAD_BISMUTH;
        }
        if (fluid.is(ModFluids.FUEL_SALT.get())) {
            return CoreLattice.Coolant.FUEL_SALT;
        }
        return CoreLattice.Coolant.LIGHT_WATER;
    }

    /** What the hot leg carries when this coolant comes through. */
    public static Fluid hotFluid(CoreLattice.Coolant coolant) {
        // The default branch covers light water and any other Coolant value, which all get the
        // plain hot coolant.
        return switch (coolant) {
            case HEAVY_WATER -> ModFluids.HOT_HEAVY_WATER.get();
            case LEAD_BISMUTH -> ModFluids.HOT_LEAD_BISMUTH.get();
            case FUEL_SALT -> ModFluids.HOT_FUEL_SALT.get();
            default -> ModFluids.HOT_COOLANT.get();
        };
    }

    /** {@code true} if {@code stack} is a control rod or an undamaged fuel rod. */
    public static boolean isLoadable(ItemStack stack) {
        if (stack.is(ModItems.CONTROL_ROD.get())) {
            return true;
        }
        // A fuel rod with no FUEL_ROD component counts as fresh and loadable. moveRods gives it
        // the component when it goes into a channel.
        FuelRod rod = stack.get(ModDataComponents.FUEL_ROD.get());
        return FuelRodItem.isFuelRod(stack) && (rod == null || !rod.damaged());
    }

    // -------------------------------------------------------------------------
    // Multiblock
    // -------------------------------------------------------------------------

    /** An item handler for the client side of the menu. */
    public static MachineItemHandler clientItems() {
        // Mirrors the server's 18 slots and its input-slot rule, so the menu's slot indices line
        // up. Its change callback does nothing.
        return new MachineItemHandler(
                MACHINE_SLOTS, (slot, s) -> slot < INPUT_SLOTS, Set.of(), () -> {});
    }

    @Override
    public VesselStructure structure() {
        return VesselStructures.REACTOR;
    }

    /** Reactor parameters, read from the config. */
    public static ReactorParams params() {
        // Starts from the defaults and overrides only the config-backed fields. Every other field
        // keeps its default, and work adds relief capacity per valve on top of the base figure.
        var p = ReactorParams.defaults();
        p.channelHeat = ArcforgeConfig.REACTOR_CHANNEL_HEAT.getAsDouble();
        p.hotCoolantHeat = ArcforgeConfig.REACTOR_HOT_COOLANT_HEAT.getAsDouble();
        p.boilingHeat = ArcforgeConfig.REACTOR_BOILING_HEAT.getAsDouble();
        p.coolantPerBlock = ArcforgeConfig.REACTOR_COOLANT_PER_BLOCK.getAsDouble();
        p.vesselCapacity = ArcforgeConfig.REACTOR_VESSEL_HEAT_CAPACITY.getAsDouble();
        p.rodLifeTicks = ArcforgeConfig.REACTOR_ROD_LIFE.getAsDouble();
        p.rodSpeed = ArcforgeConfig.REACTOR_ROD_SPEED.getAsDouble();
        p.scramTicks = ArcforgeConfig.REACTOR_SCRAM_TICKS.getAsInt();
        p.iodineHalfLife = ArcforgeConfig.REACTOR_IODINE_HALF_LIFE.getAsDouble();
        p.xenonHalfLife = ArcforgeConfig.REACTOR_XENON_HALF_LIFE.getAsDouble();
        p.decayFraction = ArcforgeConfig.REACTOR_DECAY_FRACTION.getAsDouble();
        double dt = ArcforgeConfig.REACTOR_DECAY_TIME.getAsDouble();
        // Three decay groups at one, ten and sixty times the configured time. For example, a
        // configured 100 gives 100, 1000 and 6000 ticks.
        p.decayTicks = new double[]{dt, dt * 10, dt * 60};
        p.generationTime = ArcforgeConfig.REACTOR_PROMPT_GENERATION.getAsDouble();
        p.cladFail = ArcforgeConfig.REACTOR_CLAD_FAILURE.getAsDouble();
        p.fuelMelt = ArcforgeConfig.REACTOR_FUEL_MELT.getAsDouble();
        p.zrHydrogen = ArcforgeConfig.ZIRCONIUM_HYDROGEN.getAsDouble();
        p.burstFactor = ArcforgeConfig.VESSEL_BURST_FACTOR.getAsDouble();
        p.excursionPower = ArcforgeConfig.EXCURSION_POWER.getAsDouble();
        p.reliefPerValve = ArcforgeConfig.RELIEF_PER_VALVE.getAsDouble();
        return p;
    }

    @Override
    protected void onShapeChanged(ServerLevel level) {
        // Only flags the rebuild. ensureCore reads the new shape on the next tick.
        layoutDirty = true;
    }

    @Override
    public void requestCheck() {
        super.requestCheck();
        // A structure recheck may change the interior, so the lattice is rebuilt as well.
        layoutDirty = true;
    }

    // -------------------------------------------------------------------------
    // Core construction
    // -------------------------------------------------------------------------

    private CoreLattice.Cell cellOf(BlockState state, BlockPos pos, boolean saltCore) {
        // In a salt core the salt fills every channel and free space. A control channel without a
        // control rod, and any block other than graphite or steel, is therefore fuel.
        if (saltCore) {
            if (state.is(ModBlocks.CONTROL_ROD_CHANNEL.get())) {
                ItemStack rod = rods.get(pos);
                return rod != null && rod.is(ModItems.CONTROL_ROD.get())
                        ? CoreLattice.Cell.CONTROL : CoreLattice.Cell.FUEL;
            }
            if (state.is(ModBlocks.GRAPHITE_MODERATOR.get())) {
                return CoreLattice.Cell.GRAPHITE;
            }
            if (state.is(ModBlocks.STEEL_REFLECTOR.get())) {
                return CoreLattice.Cell.STEEL;
            }
            // everything else in a salt core is fuel
            return CoreLattice.Cell.FUEL;
        }
        // In a rod core a fuel channel is fuel only with an undamaged fuel rod. An empty channel
        // or one holding a damaged rod counts as coolant and adds no fission.
        if (state.is(ModBlocks.FUEL_CHANNEL.get())) {
            ItemStack rod = rods.get(pos);
            return rod != null && FuelRodItem.isFuelRod(rod)
                    && !FuelRod.of(rod).damaged()
                    ? CoreLattice.Cell.FUEL : CoreLattice.Cell.COOLANT;
        }
        // A control channel acts as control only with a control rod in it. Otherwise it is plain
        // coolant.
        if (state.is(ModBlocks.CONTROL_ROD_CHANNEL.get())) {
            ItemStack rod = rods.get(pos);
            return rod != null && rod.is(ModItems.CONTROL_ROD.get())
                    ? CoreLattice.Cell.CONTROL : CoreLattice.Cell.COOLANT;
        }
        if (state.is(ModBlocks.GRAPHITE_MODERATOR.get())) {
            return CoreLattice.Cell.GRAPHITE;
        }
        if (state.is(ModBlocks.STEEL_REFLECTOR.get())) {
            return CoreLattice.Cell.STEEL;
        }
        return CoreLattice.Cell.COOLANT;
    }

    /** Drops any rod held at a position that no longer holds a matching channel. */
    private void dropOrphans(ServerLevel level) {
        // Positions are collected first and removed afterwards, because removing from rods while
        // iterating its entry set would throw.
        List<BlockPos> gone = new ArrayList<>();
        for (var entry : rods.entrySet()) {
            var pos = entry.getKey();
            // A rod in an unloaded chunk is kept until its chunk loads and the block can be read.
            if (!level.isLoaded(pos)) {
                continue;
            }
            var state = level.getBlockState(pos);
            // A fuel rod must sit in a fuel channel. Anything else, such as a control rod, must
            // sit in a control channel.
            boolean fits = FuelRodItem.isFuelRod(entry.getValue())
                    ? state.is(ModBlocks.FUEL_CHANNEL.get())
                    : state.is(ModBlocks.CONTROL_ROD_CHANNEL.get());
            if (!fits) {
                gone.add(pos);
            }
        }
        if (!gone.isEmpty()) {
            // The live state is written into the rod items before they are popped, so dropped rods
            // carry their simulated state.
            writeBack(level.getGameTime());
            for (var pos : gone) {
                Block.popResource(level, pos, rods.remove(pos));
            }
            // The lattice must be rebuilt without the dropped rods.
            layoutDirty = true;
            setChanged();
        }
    }

    /**
     * Rebuilds the core model when the vessel or its loaded rods have changed.
     *
     * <p>The layout key hashes every cell's kind, bank and rod identity, so
     * swapping one rod for another rebuilds the model too.
     */
    private void ensureCore(ServerLevel level) {
        // On layout changes and once a second.
        if (layoutDirty || level.getGameTime() % 20 == 0) {
            // This also runs without a box, so rods whose channels were broken with the vessel
            // still drop.
            dropOrphans(level);
        }

        // With no formed box, the model is copied into saved and dropped. Everything needed to
        // rebuild it later now lives in saved.
        if (box == null) {
            if (sim != null) {
                keep(level.getGameTime());
                sim = null;
            }
            return;
        }
        // A clean layout with a live model skips the full interior read. Anything dirty reads
        // every cell again.
        if (!layoutDirty && sim != null) {
            return;
        }
        layoutDirty = false;

        // The lattice is the box interior, so each axis loses its two wall layers. For example, a
        // 5 by 6 by 5 box gives a 3 by 4 by 3 core, and the loops below offset by one to skip the
        // walls.
        int nx = box.size(Direction.Axis.X) - 2;
        int ny = box.size(Direction.Axis.Y) - 2;
        int nz = box.size(Direction.Axis.Z) - 2;
        var lattice = new CoreLattice(nx, ny, nz);
        // The salt flag comes from the live model's coolant when there is one, and otherwise from
        // saved. A switch to or from salt in takeCoolant therefore takes effect at this rebuild.
        boolean saltCore = (sim != null ? sim.coolantType : saved.coolantType)
                == CoreLattice.Coolant.FUEL_SALT;
        lattice.saltCore = saltCore;
        var positions = new BlockPos[lattice.size];
        int channels = 0;
        int control = 0;
        // Seed of a running hash over the layout. For each cell, its kind and bank and then its
        // rod's identity are XORed in and multiplied by a constant.
        long key = 1469598103934665603L;
        for (int y = 0; y < ny; y++) {
            for (int z = 0; z < nz; z++) {
                for (int x = 0; x < nx; x++) {
                    var pos = box.min().offset(x + 1, y + 1, z + 1);
                    var state = level.getBlockState(pos);
                    if (state.is(ModBlocks.FUEL_CHANNEL.get())) {
                        channels++;
                    } else if (state.is(ModBlocks.CONTROL_ROD_CHANNEL.get())) {
                        control++;
                    }
                    var cell = cellOf(state, pos, saltCore);
                    // Only control channels carry a bank. Every other cell gets -1, which the plus
                    // one in the hash turns into 0.
                    int bank = state.is(ModBlocks.CONTROL_ROD_CHANNEL.get())
                            ? state.getValue(ControlRodChannelBlock.BANK)
                            : -1;
                    int i = lattice.index(x, y, z);
                    lattice.set(i, cell, bank);
                    positions[i] = pos;
                    // The term cell.ordinal() * 8 + bank + 1 keeps kind and bank apart while banks
                    // stay below 7. For example, an ordinal of 3 in bank 2 mixes in 3 * 8 + 2 + 1
                    // = 27.
                    key = (key ^ (cell.ordinal() * 8 + bank + 1)) * 0x100000001b3L;
                    var rod = rods.get(pos);
                    // identityHashCode tells stack objects apart, so swapping in a different
                    // stack, even an equal one, changes the key. A stack mutated in place keeps
                    // its identity and does not change the key.
                    key = (key ^ (rod != null ? System.identityHashCode(rod) : 0)) * 0x100000001b3L;
                }
            }
        }
        fuelChannelBlocks = channels;
        controlChannelBlocks = control;
        // Mixing in the box corners and the salt flag makes a moved box or a coolant switch
        // rebuild, even when every cell reads the same.
        key ^= box.min().asLong() * 31 + box.max().asLong() + (saltCore ? 7 : 0);

        // Same key with a live model means nothing that shapes the model changed. The running
        // model and all of its state are kept.
        if (sim != null && key == layoutKey) {
            return;
        }
        // The old model's state goes into saved first, because restore below reads only from
        // saved.
        if (sim != null) {
            keep(level.getGameTime());
        }
        layoutKey = key;
        cellPos = positions;
        var p = params();
        // A salt core has no solid fuel. alarms checks this flag before raising the core-melt
        // alarm.
        p.solidFuel = !saltCore;
        var next = new ReactorSim(p, lattice);
        if (saltCore) {
            // Every fuel cell of a salt core shares one rod carrying the salt's state.
            salt = saltRod();
            for (int c : next.fuelCells()) {
                next.setRod(c, salt);
            }
        } else {
            salt = null;
            for (int c : next.fuelCells()) {
                // Each rod item's component is turned into the model's rod form. Per-cell iodine
                // and xenon are added by restore from saved.
                next.setRod(c, FuelRod.of(rods.get(positions[c])).toSim());
            }
        }
        // restore runs before the model is stored in sim, so nothing reads a partly set model.
        restore(next);
        sim = next;
    }

    /** Carries a dying core's state into the saved fields, for a later core to rebuild from. */
    private void keep(long now) {
        if (sim == null) {
            return;
        }
        // writeBack runs first so the rod items hold the same state that is being saved.
        writeBack(now);
        saved.power = sim.power;
        saved.precursors = sim.precursors();
        saved.fuel = sim.fuelTemp;
        saved.clad = sim.cladTemp;
        saved.coolantTemp = sim.coolantTemp;
        saved.coolant = sim.coolant;
        System.arraycopy(sim.decay, 0, saved.decay, 0, saved.decay.length);
        System.arraycopy(sim.insertion, 0, saved.insertion, 0, saved.insertion.length);
        System.arraycopy(sim.target, 0, saved.target, 0, saved.target.length);
        copyTrips(sim.trips, saved.trips);
        saved.scrammed = sim.scrammed;
        saved.trip = sim.trip;
        saved.coreDamaged = sim.coreDamaged;
        saved.pump = sim.pumpSetting;
        saved.coolantType = sim.coolantType;
        saved.oxidised = sim.oxidised;
        saved.coolantActivity = sim.coolantActivity;
        saved.ruptured = sim.ruptured;
        // Salt values are copied only while a salt rod exists. For a rod core the saved salt
        // fields keep their last values.
        if (salt != null) {
            saved.saltEnrichment = salt.enrichment;
            saved.saltBurnup = salt.burnup;
            saved.saltBred = salt.plutonium;
            saved.saltFission = salt.fissionProducts;
        }
        // Xenon is keyed by block position, not cell index, so it survives a rebuild that
        // renumbers cells. Cells with no rod are not stored.
        saved.xenon.clear();
        for (int cell : sim.fuelCells()) {
            if (sim.rod(cell) != null) {
                saved.xenon.put(cellPos[cell],
                        new double[]{sim.iodine(cell), sim.lattice.xenon(cell)});
            }
        }
    }

    /** Rebuilds {@code next} from the saved state. */
    private void restore(ReactorSim next) {
        // Restores power, precursors, temperatures, coolant and decay groups through the model's
        // own restore. The arrays and flags below are copied one by one.
        next.restore(saved.power, saved.precursors, saved.fuel, saved.clad,
                saved.coolantTemp, saved.coolant, saved.decay);
        System.arraycopy(saved.insertion, 0, next.insertion, 0, saved.insertion.length);
        System.arraycopy(saved.target, 0, next.target, 0, saved.target.length);
        copyTrips(saved.trips, next.trips);
        next.scrammed = saved.scrammed;
        next.trip = saved.trip;
        next.coreDamaged = saved.coreDamaged;
        next.pumpSetting = saved.pump;
        next.coolantType = saved.coolantType;
        next.oxidised = saved.oxidised;
        next.coolantActivity = saved.coolantActivity;
        next.ruptured = saved.ruptured;
        // Mode is the operator setting worked out from the ports, not a field kept in saved.
        next.mode = mode;
        for (int cell : next.fuelCells()) {
            // A fuel cell with no saved entry keeps the iodine and xenon the new model starts
            // with.
            double[] xe = saved.xenon.get(cellPos[cell]);
            if (xe != null) {
                next.restoreCell(cell, xe[0], xe[1]);
            }
        }
        // Power without precursors gets them settled to match.
        if (next.precursors() <= 0 && next.power > 0) {
            // For example, a save holding power but zero precursors would otherwise start the
            // model with no delayed neutrons behind its power.
            next.settlePrecursors();
        }
    }

    /** A Rod carrying the salt's state, built from what was saved. */
    private ReactorSim.Rod saltRod() {
        // Enrichment, burnup, bred plutonium and fission products all come from saved. The rod is
        // also marked as thorium fuel.
        var rod = new ReactorSim.Rod(saved.saltEnrichment);
        rod.burnup = saved.saltBurnup;
        rod.plutonium = saved.saltBred;
        rod.fissionProducts = saved.saltFission;
        rod.thorium = true;
        return rod;
    }

    /**
     * Copies every trip switch and setpoint field by field. The live and saved Trips objects are
     * copied between rather than shared, so editing one leaves the other alone.
     */
    private static void copyTrips(ReactorSim.Trips from, ReactorSim.Trips to) {
        to.highPower = from.highPower;
        to.highPowerPercent = from.highPowerPercent;
        to.shortPeriod = from.shortPeriod;
        to.shortPeriodSeconds = from.shortPeriodSeconds;
        to.highFuelTemperature = from.highFuelTemperature;
        to.highFuelCelsius = from.highFuelCelsius;
        to.highPressure = from.highPressure;
        to.highPressureMargin = from.highPressureMargin;
        to.lowFlow = from.lowFlow;
        to.lowFlowPercent = from.lowFlowPercent;
    }

    /**
     * Writes each fuel cell's simulated state back to its rod item. A salt core
     * holds no fuel rod items.
     */
    private void writeBack(long now) {
        // Skipped for a salt core, whose fuel cells share one rod with no item behind it.
        if (sim == null || sim.lattice.saltCore) {
            return;
        }
        for (int cell : sim.fuelCells()) {
            var rod = sim.rod(cell);
            var stack = rods.get(cellPos[cell]);
            // Cells without a rod, positions without a stack, and non-fuel stacks are all skipped.
            if (rod == null || stack == null || !FuelRodItem.isFuelRod(stack)) {
                continue;
            }
            var was = FuelRod.of(stack);
            // Discharge heat and discharge time are carried over from the existing component, so
            // only unload sets them. coreDamaged is passed along so the item records a damaged
            // core.
            stack.set(ModDataComponents.FUEL_ROD.get(),
                    FuelRod.fromSim(was, rod, was.dischargeHeat(),
                            was.discharged(), sim.coreDamaged));
        }
    }

    // -------------------------------------------------------------------------
    // Work
    // -------------------------------------------------------------------------

    @Override
    protected void idle(ServerLevel level) {
        // Without a formed vessel the glow goes off, and ensureCore copies any model into saved
        // and drops it. The status is set last so nothing later overwrites it.
        super.idle(level);
        setGlow(0);
        ensureCore(level);
        status = MachineStatus.NOT_FORMED;
    }

    @Override
    protected void work(ServerLevel level) {
        // ensureCore may drop or rebuild the model, so sim is read into a local only after it
        // runs.
        ensureCore(level);
        var core = sim;
        if (core == null) {
            setGlow(0);
            setWater(0);
            return;
        }
        long now = level.getGameTime();

        // ---- Ports and surroundings ---------------------------------------
        if (now % 20 == 0) {
            // Port modes are re-read once a second, and mode is what restore hands to any later
            // model.
            mode = modeFromPorts(level);
        }
        // The stations are rescanned on the first tick after a load, after any event that clears
        // scanned, and then every 100 ticks.
        if (!scanned || now % SCAN_INTERVAL == 0) {
            scan(level);
        }

        // Only a water core can boil.
        core.mode = !core.coolantType.isWater() && mode == ReactorSim.Mode.BOILING
                ? ReactorSim.Mode.NONE : mode;
        // Relief capacity is rebuilt every tick from the base figure and the valves of the last
        // scan. For example, three valves add three times reliefPerValve.
        core.reliefCapacity = core.p.reliefCapacity
                + reliefValves.size() * core.p.reliefPerValve;
        // Control runs before takeCoolant and the physics, so a redstone scram or a disabled
        // controller applies in this same tick.
        control(core);
        takeCoolant(core);

        // ---- Physics and outputs ----------------------------------------
        //
        // The hot leg only takes the hot form of the current coolant.
        var hotFluid = hotFluid(core.coolantType);
        // The model is given no hot-leg room if the vessel is ruptured or the tank holds a
        // different hot fluid. Otherwise it gets the tank's free space.
        double hotRoom = core.ruptured ? 0.0 : hotLeg.getAmount() > 0
                && !hotLeg.getResource(0).is(hotFluid) ? 0.0 : hotLeg.getSpace();
        failedThisTick = false;
        double oxidisedBefore = core.oxidised;
        // Only a water core is offered steam room. Every other coolant is offered zero.
        core.tick(hotRoom, core.coolantType.isWater() ? steam.getSpace() : 0.0);
        // add floors each amount to whole mB, so any fraction of a mB produced this tick is not
        // added.
        add(hotLeg, FluidResource.of(hotFluid), core.hotLeg);
        add(steam, FluidResource.of(ModFluids.CONTAMINATED_STEAM.get()), core.steamMade);
        // Hot leg and steam are pushed out through their ports, and then the output items.
        MultiblockAutomation.pushFluids(level, this, PUSHED, TANK);
        MultiblockAutomation.pushOutputs(level, this);

        // oxidisedBefore lets safety measure how much cladding oxidised during this tick's
        // physics.
        safety(level, core, oxidisedBefore);
        if (sim != core || isRemoved()) {
            // The safety systems replaced or removed the core this tick.
            return;
        }

        // ---- State write-back -------------------------------------------
        //
        // Every fuel rod is marked damaged once, when the core is first damaged.
        if (core.coreDamaged && !damageMarked) {
            // writeBack runs first so the damage mark lands on current rod state. damageMarked
            // stops this from repeating until the damage clears.
            damageMarked = true;
            writeBack(now);
            for (ItemStack rod : rods.values()) {
                if (FuelRodItem.isFuelRod(rod)) {
                    rod.set(ModDataComponents.FUEL_ROD.get(), FuelRod.of(rod).damage());
                }
            }
        }

        // ---- Housekeeping -----------------------------------------------
        //
        // A rod core with no fuel has no oxidised cladding left.
        if (!core.lattice.saltCore && loadedFuel() == 0) {
            // Both conditions are checked every tick, after the failures have run.
            core.oxidised = 0.0;
        }

        // No coolant, no coolant activity.
        if (core.coolant < 1.0) {
            core.coolantActivity = 0.0;
        }

        // Damage clears once the fuel rods are out, or for a salt core once
        // the salt has drained.
        boolean drained = core.lattice.saltCore
                ? core.coolant < 1.0 : loadedFuel() == 0;
        // failedThisTick keeps damage from clearing in the tick a meltdown or excursion removed
        // the fuel. Without it, loadedFuel would already be zero and the damage would clear at
        // once.
        if (core.coreDamaged && !failedThisTick && drained) {
            core.clearDamage();
            saved.ruptured = false;
            damageMarked = false;
        }

        if (now % MOVE_INTERVAL == 0) {
            // Rods move only every 5 ticks, and each pass moves at most one rod out or one rod in.
            moveRods(level, core);
        }
        if (now % 20 == 0) {
            // Trend samples are taken once a second, so the 60 samples of HISTORY span a minute.
            // setChanged also runs on this cadence.
            record(core);
            setChanged();
        }

        // The status is set after moves and safety, so it reflects this tick's final state.
        status = statusOf(core);
        // Critical here means power above 1 percent. The first advancement fires only on the
        // rising edge against wasCritical.
        boolean critical = core.power > 0.01;
        setGlow(glowOf(core.power));
        setWater(waterOf(core.level()));

        // Advancements.
        if (critical && !wasCritical) {
            ArcforgeAdvancements.produced(
                    this, ItemStack.EMPTY, ModFluids.HOT_COOLANT.get(), "critical");
        }
        // The coolant-specific advancements are offered again once a second while the core stays
        // critical.
        if (critical && now % 20 == 0) {
            if (core.coolantType == CoreLattice.Coolant.LEAD_BISMUTH) {
                ArcforgeAdvancements.produced(
                        this, ItemStack.EMPTY, ModFluids.HOT_LEAD_BISMUTH.get(),
                        "fast_reactor");
            } else if (core.coolantType == CoreLattice.Coolant.FUEL_SALT) {
                ArcforgeAdvancements.produced(
                        this, ItemStack.EMPTY, ModFluids.HOT_FUEL_SALT.get(),
                        "molten_salt_reactor");
            }
        }
        // Full power means at least 0.95 of rated, and the check repeats once a second.
        if (core.power >= 0.95 && now % 20 == 0) {
            ArcforgeAdvancements.produced(
                    this, ItemStack.EMPTY, ModFluids.HOT_COOLANT.get(), "full_power");
        }
        wasCritical = critical;
    }

    // -------------------------------------------------------------------------
    // Containment: scanning, safety functions, and failures
    // -------------------------------------------------------------------------

    /**
     * Scans the containment and finds the stations on the vessel's outer faces:
     * relief valves, ECCS accumulators and pumps, salt processing units, and a
     * freeze plug below the vessel with an optional drain tank beneath it.
     */
    private void scan(ServerLevel level) {
        // scanned is set first, so a scan without a box also counts as done. The lists are cleared
        // so that stations that no longer exist drop out.
        scanned = true;
        reliefValves.clear();
        accumulators.clear();
        pumps.clear();
        processors.clear();
        freezePlug = null;
        drainTank = null;
        if (box == null) {
            return;
        }

        // The containment scan is bounded by the configured maximum volume. The result is
        // registered with Containments and can grant the sealing advancement once.
        containment.scan(level, box.min(), box.max(),
                ArcforgeConfig.CONTAINMENT_MAX_VOLUME.getAsInt());
        Containments.put(level, containment);
        if (containment.sealed() && !everSealed) {
            everSealed = true;
            ArcforgeAdvancements.produced(
                    this, ItemStack.EMPTY, null, "containment");
        }

        var min = box.min();
        var max = box.max();
        // Walks the box grown by one block on every side and skips the box itself, leaving the
        // one-block shell around it.
        for (var pos : BlockPos.betweenClosed(min.offset(-1, -1, -1), max.offset(1, 1, 1))) {
            if (box.contains(pos)) {
                continue;
            }
            // Face neighbours only, not edges or corners.
            int off = (pos.getX() < min.getX() || pos.getX() > max.getX() ? 1 : 0)
                    + (pos.getY() < min.getY() || pos.getY() > max.getY() ? 1 : 0)
                    + (pos.getZ() < min.getZ() || pos.getZ() > max.getZ() ? 1 : 0);
            // Counts the axes on which pos lies outside the box: 1 is a face neighbour, 2 an edge
            // and 3 a corner. For example, a block one below the middle of the floor scores 1.
            if (off != 1) {
                continue;
            }
            var state = level.getBlockState(pos);
            var be = level.getBlockEntity(pos);
            // The first matching branch wins, so one block counts as one kind of station only.
            if (state.is(ModBlocks.RELIEF_VALVE.get())) {
                reliefValves.add(pos.immutable());
            } else if (be instanceof EccsAccumulatorBlockEntity) {
                accumulators.add(pos.immutable());
            } else if (be instanceof EccsPumpBlockEntity) {
                pumps.add(pos.immutable());
            } else if (be instanceof SaltProcessingUnitBlockEntity) {
                processors.add(pos.immutable());
            } else if (be instanceof FreezePlugBlockEntity && pos.getY() < min.getY()
                    && freezePlug == null) {
                // Only the first freeze plug found counts.
                freezePlug = pos.immutable();
                // The drain tank must sit directly below the plug.
                if (level.getBlockEntity(pos.below()) instanceof DrainTankBlockEntity) {
                    drainTank = pos.below().immutable();
                }
            }
        }
    }

    /** Everything that happens as a consequence of the physics this tick. */
    private void safety(ServerLevel level, ReactorSim core, double oxidisedBefore) {
        long now = level.getGameTime();
        // Releases and fallout centre on the box, or on the controller block when the box is gone.
        var centre = box != null ? box.aabb().getCenter() : Vec3.atCenterOf(worldPosition);
        // Uses at least one channel, so releases scaled by the channel count are never zero for a
        // core without fuel.
        int channels = Math.max(1, core.fuelChannels());
        double perChannel = ArcforgeConfig.FALLOUT_PER_CHANNEL.getAsDouble();

        // ---- ECCS ---------------------------------------------------------
        //
        // Below the ECCS level a water core is refilled from accumulators,
        // then pumps.
        if (core.coolantType.isWater() && !core.ruptured
                && core.level() < ArcforgeConfig.ECCS_LEVEL.getAsDouble()) {
            // Refill room is the core's free coolant space. Each station is offered the remaining
            // room, cut to whole mB, until less than 1 mB is left. For example, with 5000 free, an
            // accumulator whose injection takes 3000 leaves 2000 for the next station.
            double room = core.coolantCapacity - core.coolant;
            for (var pos : accumulators) {
                if (room > 1.0 && level.getBlockEntity(pos) instanceof EccsAccumulatorBlockEntity acc) {
                    // Accumulators are tried before pumps. What inject returns is subtracted from
                    // the room.
                    room -= core.inject(acc.discharge((int) room), 20.0);
                }
            }
            for (var pos : pumps) {
                if (room > 1.0 && level.getBlockEntity(pos) instanceof EccsPumpBlockEntity pump) {
                    // The pump is given the nearest point of the vessel wall and the containment.
                    room -= core.inject(
                            pump.pump(level, (int) room, nearestWall(pos), containment), 20.0);
                }
            }
        }

        // ---- Hydrogen production ----------------------------------------
        if (core.hydrogenMade > 0.0 && containment.sealed()) {
            // Hydrogen collects only in a sealed containment. Otherwise this tick's hydrogen is
            // not kept.
            containment.hydrogen += core.hydrogenMade;
        }

        // ---- Oxidation --------------------------------------------------
        //
        // Newly oxidised cladding releases fission products.
        if (core.oxidised > oxidisedBefore) {
            // The release scales with the oxidation gained this tick, the channel count and the
            // per-channel fallout. For example, 0.01 more oxidised over 10 channels at 100 per
            // channel releases 0.01 * 10 * 100 * 0.05 = 0.5.
            double released = (core.oxidised - oxidisedBefore) * channels * perChannel * 0.05;
            release(level, centre, released);
        }

        // ---- Venting ------------------------------------------------------
        //
        // Vented steam heats the suppression pool when relief valves can route
        // it there; otherwise, or once the pool boils, its activity escapes.
        if (core.vented > 0.0) {
            // Vented amount times the boiling heat is the fluid that goes to heat the pool.
            double fluid = core.vented * core.p.boilingHeat;
            boolean reachesPool = !reliefValves.isEmpty()
                    && containment.sealed() && containment.poolBlocks() > 0;
            if (reachesPool) {
                // Each pool block takes 4000 of fluid per degree, and the pool is capped at 100.
                // For example, 8000 vented into a 2-block pool raises it by 1 degree.
                double capacity = containment.poolBlocks() * 4000.0;
                containment.poolTemp = Math.min(100.0, containment.poolTemp + fluid / capacity);
            }
            // Activity escapes when the steam cannot reach the pool or the pool has already
            // reached 100.
            if (!reachesPool || containment.poolTemp >= 100.0) {
                release(level, centre,
                        core.vented * core.coolantActivity * perChannel * 0.0002);
            }
        }

        // ---- Suppression pool ---------------------------------------------
        //
        // The pool slowly cools back towards 20 degrees.
        if (containment.poolBlocks() > 0) {
            // Each tick closes 0.05 percent of the gap to 20. For example, a pool at 100 drops by
            // 0.04 on the first tick.
            containment.poolTemp -= (containment.poolTemp - 20.0) * 0.0005;
        }

        // ---- Hydrogen and recombination -----------------------------------
        //
        // Hydrogen only gathers in a sealed containment; recombiners remove it.
        if (containment.hydrogen > 0) {
            if (!containment.sealed()) {
                // Hydrogen does not persist outside a sealed containment.
                containment.hydrogen = 0;
            } else {
                // Each recombiner removes RECOMBINER_RATE per tick, and the total never goes below
                // zero.
                containment.hydrogen = Math.max(0, containment.hydrogen
                        - containment.recombiners().size()
                                * ArcforgeConfig.RECOMBINER_RATE.getAsDouble());
            }
        }

        // ---- Containment leakage ------------------------------------------
        //
        // Airborne activity decays, and leaks out of an unsealed containment
        // as fallout.
        if (containment.activity > 0) {
            // The half-life is in game hours, and ticks per hour turns it into ticks. Each tick
            // multiplies the activity by 0.5 to the power 1 / (halfLife * ticksPerHour). For
            // example, a 1-hour half-life at 1000 ticks per hour halves the activity over 1000
            // ticks.
            double hours = ArcforgeConfig.RADIATION_TICKS_PER_HOUR.getAsInt();
            containment.activity *= Math.pow(0.5,
                    1.0 / (ArcforgeConfig.AIR_ACTIVITY_HALF_LIFE.getAsDouble() * hours));
            if (!containment.sealed() && now % 20 == 0) {
                // Once a second an unsealed containment bleeds 5 percent of its activity as
                // fallout, scaled by air volume over 64 with a floor of 64. For example, 1000
                // activity in 128 blocks of air settles 50 * 2 = 100.
                double bled = containment.activity * 0.05;
                containment.activity -= bled;
                Fallout.settle(
                        level, centre, bled * Math.max(64, containment.airVolume()) / 64.0);
            }
            // Tiny activity snaps to zero so it does not decay forever.
            if (containment.activity < 1e-3) {
                containment.activity = 0;
            }
        }

        // ---- Ignition -----------------------------------------------------
        //
        // Hydrogen above the ignition limit burns if there is an igniter or
        // hot, uncovered cladding.
        boolean hot = core.hottestCladding() > 900.0
                && (core.ruptured || core.level() < 0.5);
        // Hot here means cladding above 900 with the core ruptured or less than half full.
        if (containment.sealed()
                && containment.hydrogenPercent()
                        >= ArcforgeConfig.HYDROGEN_IGNITION.getAsDouble()
                && (containment.hasIgniter() || hot)) {
            // The radius is read from the hydrogen before the hydrogen is zeroed.
            double scale = ReactorExplosions.hydrogenRadius(containment.hydrogen);
            containment.hydrogen = 0;
            // The blast is placed one and a half blocks above the vessel top.
            var at = box != null ? new Vec3(centre.x, box.max().getY() + 1.5, centre.z) : centre;
            if (!ReactorExplosions.explode(level, at, scale, containment)) {
                // Not held: the airborne activity falls out around the vessel.
                Fallout.settle(level, at,
                        containment.activity * Math.max(64, containment.airVolume()) / 64.0);
                containment.activity = 0;
            }
            // Clearing scanned forces a rescan next tick, since the blast may have changed the
            // containment and stations.
            scanned = false;
        }

        // ---- Salt processing and the freeze plug --------------------------

        if (core.lattice.saltCore && salt != null) {
            // Processing units strip fission products from the salt.
            for (var pos : processors) {
                // Each unit returns an amount that is taken off the fission products, never going
                // below zero.
                if (level.getBlockEntity(pos) instanceof SaltProcessingUnitBlockEntity unit) {
                    salt.fissionProducts = Math.max(0,
                            salt.fissionProducts - unit.process(salt.fissionProducts));
                }
            }
        }
        if (freezePlug != null && core.coolantType == CoreLattice.Coolant.FUEL_SALT
                && level.getBlockEntity(freezePlug) instanceof FreezePlugBlockEntity plug) {
            // The plug is told the coolant temperature, or -1 while the core holds less than 1 mB.
            plug.watch(level, core.coolant >= 1.0 ? core.coolantTemp : -1.0);
            // A melted plug drains salt from the core, into the drain tank if
            // there is one.
            if (plug.isMelted() && core.coolant >= 1.0) {
                // At most 4000 mB drain per tick. With a drain tank, what fill accepts replaces
                // that amount. For example, 10000 mB of salt and a tank taking 1500 removes only
                // 1500; without a tank the full 4000 leaves.
                int poured = (int) Math.min(core.coolant, 4000.0);
                if (drainTank != null
                        && level.getBlockEntity(drainTank) instanceof DrainTankBlockEntity tank) {
                    poured = tank.fill(poured);
                }
                core.coolant -= poured;
                // The advancement is offered every two seconds while salt drains.
                if (poured > 0 && now % 40 == 0) {
                    ArcforgeAdvancements.produced(
                            this, ItemStack.EMPTY, ModFluids.FUEL_SALT.get(), "freeze_plug");
                }
            }
        }

        // ---- Failures -----------------------------------------------------

        if (core.melted) {
            // melted is a one-shot flag from the model. It is cleared before handling so each melt
            // is handled once.
            core.melted = false;
            meltdown(level, core, centre, channels, perChannel);
        }
        // saved.ruptured records that the rupture was handled, so the explosion runs once. It is
        // reset when the damage clears.
        if (core.ruptured && !saved.ruptured) {
            saved.ruptured = true;
            rupture(level, core, centre, channels, perChannel);
        }
        if (core.excursion) {
            core.excursion = false;
            if (core.lattice.saltCore && freezePlug != null
                    && level.getBlockEntity(freezePlug) instanceof FreezePlugBlockEntity plug) {
                // A salt core with a freeze plug dumps its salt instead of exploding.
                plug.melt(level);
                // The scram is recorded as a high-power trip.
                core.scram(ReactorSim.Trip.HIGH_POWER);
            } else {
                excursion(level, core, centre, channels, perChannel);
                // excursion may have removed the controller, so the alarms are not evaluated.
                return;
            }
        }

        alarms(level, core, now);
    }

    /** The point of the vessel box nearest to {@code pos}. */
    private @Nullable BlockPos nearestWall(BlockPos pos) {
        // Clamping each coordinate into the box gives the box point closest to pos. For example, a
        // pump two blocks east of the east face maps to that face at the same y and z.
        if (box == null) {
            return null;
        }
        var min = box.min();
        var max = box.max();
        return new BlockPos(
                Mth.clamp(pos.getX(), min.getX(), max.getX()),
                Mth.clamp(pos.getY(), min.getY(), max.getY()),
                Mth.clamp(pos.getZ(), min.getZ(), max.getZ()));
    }

    /** Releases activity into the containment air if sealed, otherwise into the world. */
    private void release(ServerLevel level, Vec3 centre, double amount) {
        // Zero or negative amounts are ignored.
        if (amount <= 0) {
            return;
        }
        if (containment.sealed()) {
            // While sealed, the amount is turned into an air dose and kept inside the containment.
            containment.activity += Fallout.airDose(containment, amount);
        } else {
            Fallout.release(level, centre, amount);
        }
    }

    /**
     * A meltdown: releases fission products and, if configured, replaces a rod
     * core's fuel with corium on the vessel floor.
     */
    private void meltdown(ServerLevel level, ReactorSim core, Vec3 centre,
            int channels, double perChannel) {
        // 15 percent of the channel inventory is released whether or not blocks melt.
        release(level, centre, channels * perChannel * 0.15);
        if (box != null && ArcforgeConfig.MELTDOWN_MELTS_BLOCKS.getAsBoolean()
                && !core.lattice.saltCore) {
            // The fuel count is taken before the rods are removed, to size the corium.
            int fuel = loadedFuel();
            writeBack(level.getGameTime());
            // The fuel rod items are destroyed rather than dropped. Control rods stay in their
            // channels.
            rods.entrySet().removeIf(entry -> FuelRodItem.isFuelRod(entry.getValue()));
            // One corium block per two rods, rounded up, and at least one. For example, 5 rods
            // give 3 blocks and 0 rods give 1.
            int pours = Math.max(1, (fuel + 1) / 2);
            pourCorium(level, pours, ModBlocks.CORIUM.get().defaultBlockState());
            layoutDirty = true;
            // failedThisTick stops work from clearing the damage now that loadedFuel is zero.
            failedThisTick = true;
            setChanged();
        }
    }

    /** Places {@code count} blocks on the vessel floor, nearest the middle first. */
    private void pourCorium(ServerLevel level, int count, BlockState state) {
        if (box == null) return;
        var min = box.min();
        var max = box.max();
        // The floor is the interior layer just above the bottom wall, inside the side walls.
        int y = min.getY() + 1;
        var floor = new ArrayList<BlockPos>();
        for (int x = min.getX() + 1; x < max.getX(); x++) {
            for (int z = min.getZ() + 1; z < max.getZ(); z++) {
                floor.add(new BlockPos(x, y, z));
            }
        }
        var centre = new BlockPos((min.getX() + max.getX()) / 2, y, (min.getZ() + max.getZ()) / 2);
        // Sorting by squared distance to the middle makes the corium spread outward. A count
        // larger than the floor is capped at the floor size.
        floor.sort(Comparator.comparingDouble(p -> p.distSqr(centre)));
        for (int i = 0; i < Math.min(count, floor.size()); i++) {
            level.setBlock(floor.get(i), state, Block.UPDATE_ALL);
        }
    }

    /** The vessel bursting under pressure. */
    private void rupture(ServerLevel level, ReactorSim core, Vec3 centre,
            int channels, double perChannel) {
        // The blast radius comes from the model's stored energy. explode's result says whether the
        // containment held.
        double radius = ReactorExplosions.vesselRadius(core.storedEnergy());
        boolean contained = ReactorExplosions.explode(level, centre, radius, containment);

        // The fuel inventory, scaled by oxidation, and the coolant's own activity.
        double loss = channels * perChannel * (0.1 + 0.3 * core.oxidised)
                + core.coolant * core.coolantActivity * perChannel * 0.0002;
        // The loss is 10 percent of the inventory plus up to 30 percent more with oxidation, plus
        // the coolant's activity. For example, 10 channels at 100 each, half oxidised, give 1000 *
        // 0.25 = 250 before the coolant term.
        if (contained) {
            containment.activity += Fallout.airDose(containment, loss);
        } else {
            Fallout.settle(level, centre, loss);
        }
        // The coolant is lost and the core is scrammed as a high-pressure trip.
        core.coolant = 0;
        core.coreDamaged = true;
        core.scram(ReactorSim.Trip.HIGH_PRESSURE);

        // Rescanned next tick, as the blast may have changed the surroundings.
        scanned = false;
        setChanged();
    }

    /**
     * Prompt criticality: the vessel explodes, the fuel is lost, and if
     * configured the whole structure is replaced by debris.
     */
    private void excursion(ServerLevel level, ReactorSim core, Vec3 centre,
            int channels, double perChannel) {
        double radius = ReactorExplosions.vesselRadius(core.storedEnergy());
        boolean contained = ReactorExplosions.explode(level, centre, radius, containment);

        // The full channel inventory is spread, with no scaling for oxidation.
        double spread = channels * perChannel;
        if (contained) {
            containment.activity += Fallout.airDose(containment, spread);
        } else {
            Fallout.settle(level, centre, spread);
        }
        core.coreDamaged = true;
        core.ruptured = true;
        // saved.ruptured is set as well, so safety does not also run rupture for this event on the
        // next tick.
        saved.ruptured = true;
        core.coolant = 0;
        core.scram(ReactorSim.Trip.HIGH_POWER);
        // The fuel count is taken before the rods go, to size the debris.
        int fuel = loadedFuel();
        rods.entrySet().removeIf(entry -> FuelRodItem.isFuelRod(entry.getValue()));
        layoutDirty = true;
        failedThisTick = true;

        if (box != null && ArcforgeConfig.EXPLOSIONS_BREAK_BLOCKS.getAsBoolean()) {
            // The whole box goes; debris is scattered over its floor layer.
            var was = box;
            // The debris is corium when melting is enabled, and solidified corium otherwise.
            var corium = ArcforgeConfig.MELTDOWN_MELTS_BLOCKS.getAsBoolean()
                    ? ModBlocks.CORIUM.get().defaultBlockState()
                    : ModBlocks.SOLIDIFIED_CORIUM.get().defaultBlockState();
            for (var pos : was.positions()) {
                // Every block but the controller is cleared here, so removing the controller stays
                // the last step.
                if (!pos.equals(worldPosition)) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 35);
                }
            }
            var floor = new ArrayList<BlockPos>();
            for (var pos : BlockPos.betweenClosed(was.min(),
                    new BlockPos(was.max().getX(), was.min().getY(), was.max().getZ()))) {
                floor.add(pos.immutable());
            }
            // The shuffle is seeded from the level's random source.
            Collections.shuffle(floor, new Random(level.getRandom().nextLong()));
            // As in meltdown, one block per two rods rounded up and at least one. For example, 7
            // rods scatter 4 blocks.
            int strands = Math.max(1, (fuel + 1) / 2);
            for (int i = 0; i < Math.min(floor.size(), strands); i++) {
                level.setBlock(floor.get(i), corium, Block.UPDATE_ALL);
            }
            // The containment entry is unregistered before the controller block itself is cleared.
            Containments.remove(level, worldPosition);
            // The controller is removed last.
            level.setBlock(worldPosition, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            // The controller is gone, so nothing more is done to its state.
            return;
        }

        // Without block breaking the core stays, damaged and empty of fuel. damageMarked resets
        // because the rods it marked are gone.
        damageMarked = false;
        setChanged();
    }

    /** Sets the alarm bits and sounds the klaxon for whatever is active and unsilenced. */
    private void alarms(ServerLevel level, ReactorSim core, long now) {
        // The bits are rebuilt from zero on each call, so an alarm drops as soon as its condition
        // clears.
        int bits = 0;
        double cladFail = core.p.cladFail;
        double melt = core.p.fuelMelt;
        double clad = core.hottestCladding();
        double fuel = core.hottestFuel();
        if (core.lattice.saltCore) {
            // A melted freeze plug means the salt is draining or has drained.
            if (freezePlug != null && level.getBlockEntity(freezePlug)
                    instanceof FreezePlugBlockEntity plug && plug.isMelted()) {
                bits |= ReactorAlarm.SALT_DRAINED.bit();
            }
            // Salt is reported hot within 50 degrees of the freeze plug's melt temperature.
            if (core.coolantTemp > ArcforgeConfig.FREEZE_PLUG_MELT.getAsDouble() - 50.0) {
                bits |= ReactorAlarm.FUEL_HOT.bit();
            }
        } else {
            // Rod-core alarms trip at fixed margins below the limits: 200 for cladding, 400 for
            // fuel heat and 100 for core melt.
            if (clad > cladFail - 200.0) {
                bits |= ReactorAlarm.CLADDING_HOT.bit();
            }
            if (core.oxidised > 0.0) {
                bits |= ReactorAlarm.CLADDING_FAILED.bit();
            }
            if (fuel > melt - 400.0) {
                bits |= ReactorAlarm.FUEL_HOT.bit();
            }
            // Core melt also needs a damaged core with solid fuel.
            if (core.coreDamaged && core.p.solidFuel && fuel > melt - 100.0) {
                bits |= ReactorAlarm.CORE_MELT.bit();
            }
        }
        if (core.pressure > core.reliefPressure()) {
            bits |= ReactorAlarm.HIGH_PRESSURE.bit();
        }
        if (core.pressure > core.burstPressure() * 0.9) {
            bits |= ReactorAlarm.OVERPRESSURE.bit();
        }
        // Power rise needs more than 5 percent power and a positive period under 5.
        if (core.power > 0.05 && core.period > 0 && core.period < 5) {
            bits |= ReactorAlarm.POWER_RISE.bit();
        }
        // A quarter of the excursion power (at most 200%), or prompt critical.
        if (core.power > Math.min(2.0, core.p.excursionPower * 0.25)
                || core.rho > core.p.beta) {
            // For example, an excursion power of 4 raises this alarm above 1.0, while one of 10 is
            // capped at 2.0.
            bits |= ReactorAlarm.EXCURSION.bit();
        }
        // Low coolant applies only to water cores that hold rods.
        if (core.coolantType.isWater()
                && core.loadedRods() > 0
                && core.level() < ArcforgeConfig.ECCS_LEVEL.getAsDouble()) {
            bits |= ReactorAlarm.LOW_COOLANT.bit();
        }
        if (core.coolantActivity > 0) {
            bits |= ReactorAlarm.COOLANT_ACTIVITY.bit();
        }
        // Hydrogen warns at half the ignition limit.
        if (containment.sealed() && containment.hydrogenPercent()
                >= ArcforgeConfig.HYDROGEN_IGNITION.getAsDouble() * 0.5) {
            bits |= ReactorAlarm.HYDROGEN.bit();
        }
        if (containment.activity > 0.01) {
            bits |= ReactorAlarm.AIR_ACTIVITY.bit();
        }
        if (!containment.sealed()) {
            bits |= ReactorAlarm.NO_CONTAINMENT.bit();
        }
        if (core.ruptured) {
            bits |= ReactorAlarm.RUPTURED.bit();
        }
        alarms = bits;
        // A silenced alarm that clears is no longer silenced.
        silenced &= bits;
        // Only bits in the klaxon mask that are not silenced can sound. For example, with HYDROGEN
        // and AIR_ACTIVITY set and HYDROGEN silenced, only AIR_ACTIVITY can sound, and only if it
        // is in the mask.
        int loud = bits & ReactorAlarm.klaxonMask() & ~silenced;
        // The klaxon sounds every 40 ticks rather than every tick.
        if (loud != 0 && now % KLAXON_INTERVAL == 0) {
            level.playSound(null, worldPosition, ModSounds.REACTOR_ALARM.get(),
                    SoundSource.BLOCKS, 2.0f, 1.0f);
        }
    }

    /** Silences the alarms active now; a new alarm sounds again. */
    public void silence() {
        // Copies the current bits. alarms keeps only those still set, so an alarm that clears and
        // returns sounds again.
        silenced = alarms;
        setChanged();
    }

    public int getAlarms() {
        return alarms;
    }

    public int getSilenced() {
        return silenced;
    }

    public Containment getContainment() {
        return containment;
    }

    /** How many relief valves the last scan found. */
    public int reliefValves() {
        return reliefValves.size();
    }

    public int eccsUnits() {
        // Counts the accumulators and pumps from the last scan.
        return accumulators.size() + pumps.size();
    }

    /** Water held in the ECCS accumulators. */
    public int eccsWater() {
        int w = 0;
        // Returns 0 before a level is attached. Stations whose block entity has gone are skipped.
        if (level != null) {
            for (var pos : accumulators) {
                if (level.getBlockEntity(pos) instanceof EccsAccumulatorBlockEntity acc) {
                    w += acc.getTank().getAmount();
                }
            }
        }
        return w;
    }

    /** The freeze plug under the vessel: 0 absent, 1 intact, 2 melted. */
    public int freezePlugState() {
        // Also 0 when the tracked position no longer holds a freeze plug.
        if (freezePlug == null || level == null
                || !(level.getBlockEntity(freezePlug) instanceof FreezePlugBlockEntity plug)) {
            return 0;
        }
        return plug.isMelted() ? 2 : 1;
    }

    public ReactorSim.@Nullable Rod salt() {
        return salt;
    }

    @Override
    public void setRemoved() {
        if (level != null) {
            // Unregisters the containment so its entry does not outlive the controller.
            Containments.remove(level, worldPosition);
        }
        super.setRemoved();
    }

    private MachineStatus statusOf(ReactorSim core) {
        // Checked worst first, so a ruptured core reports DESTROYED even if it is also damaged and
        // scrammed.
        if (core.ruptured) {
            return MachineStatus.DESTROYED;
        }
        if (core.coreDamaged) {
            return MachineStatus.CORE_DAMAGED;
        }
        if (core.scrammed) {
            return MachineStatus.SCRAMMED;
        }
        if (core.loadedRods() == 0) {
            return MachineStatus.NO_FUEL;
        }
        if (core.level() < 0.5) {
            return MachineStatus.NO_WATER;
        }
        // Critical when power is above 1 percent, or when k is at least 1 before any power shows.
        return core.power > 0.01 || core.k >= 1.0
                ? MachineStatus.CRITICAL : MachineStatus.SUBCRITICAL;
    }

    /** A hot-leg port makes the core pressurised, which wins over a steam port. */
    private ReactorSim.Mode modeFromPorts(ServerLevel level) {
        boolean pressurized = false;
        boolean boiling = false;
        // Any single port sets its flag, so one hot-leg port anywhere on the vessel makes the
        // whole core pressurised.
        for (var port : MultiblockPorts.list(level, this)) {
            pressurized |= port.mode() == SideMode.HOT_LEG;
            boiling |= port.mode() == SideMode.STEAM;
        }
        return pressurized ? ReactorSim.Mode.PRESSURIZED
                : boiling ? ReactorSim.Mode.BOILING : ReactorSim.Mode.NONE;
    }

    /** Applies redstone, the enabled state, and the redstone rod floor to the core. */
    private void control(ReactorSim core) {
        // A redstone state that forbids running scrams the core.
        if (level != null && !redstoneMode.canRun(redstone > 0) && !core.scrammed) {
            // A core that is already scrammed is left alone, so the cause of its trip is kept.
            core.scram(ReactorSim.Trip.REDSTONE);
        }
        // A disabled controller drives every bank fully in.
        if (!controlState.isEnabled()) {
            // Targets are forced every tick while disabled, so bank changes from the menu do not
            // hold.
            for (int b = 0; b < ReactorSim.BANKS; b++) {
                core.target[b] = 1;
            }
        }
        // With redstone rods on, the signal strength sets a minimum insertion.
        core.redstoneFloor = redstoneRods ? redstone / 15.0 : 0;
    }

    /**
     * Moves coolant from the intake into the core. A different coolant only
     * enters an empty core; switching to or from fuel salt rebuilds the lattice.
     */
    private void takeCoolant(ReactorSim core) {
        // A ruptured vessel takes no coolant.
        if (intake.getAmount() <= 0 || core.ruptured) {
            return;
        }
        var fluid = intake.getResource(0);
        var kind = coolantOf(fluid);

        // With at least 1 mB in the core, a different coolant waits in the intake until the core
        // has drained.
        if (core.coolant >= 1.0 && kind != core.coolantType) {
            return;
        }
        if (kind != core.coolantType) {
            // Only a change involving fuel salt alters the lattice. Moving among light water,
            // heavy water and lead bismuth just relabels the coolant.
            boolean chemically = kind == CoreLattice.Coolant.FUEL_SALT
                    || core.coolantType == CoreLattice.Coolant.FUEL_SALT;
            core.coolantType = kind;
            saved.coolantType = kind;
            // Synced because coolantTexture and coolantColor read saved.coolantType.
            sync();
            if (chemically) {
                if (kind == CoreLattice.Coolant.FUEL_SALT) {
                    // A fresh salt core starts with an empty fuel inventory.
                    saved.saltFission = saved.saltBred = saved.saltBurnup = saved.saltEnrichment = 0;
                }
                layoutDirty = true;
                // Returns without filling, so the lattice rebuild happens before any salt enters
                // the core.
                return;
            }
        }

        // Room is cut down to whole mB, and moved is the smaller of the room and the intake
        // amount.
        int room = (int) Math.floor(core.coolantCapacity - core.coolant);
        int moved = Math.min(room, intake.getAmount());
        if (moved > 0) {
            // Fresh salt with a known assay is mixed into the salt already in the core.
            Integer assay = kind == CoreLattice.Coolant.FUEL_SALT
                    ? Enrichment.saltAssay(fluid) : null;
            if (assay != null && salt != null) {
                double had = Math.max(0, core.coolant);
                double total = had + moved;
                // used is the salt's remaining fissile fraction after burnup, and the mix weighs
                // it by the old volume against the fresh assay in units of 1/100000. For example,
                // 1000 mB with used 0.02 plus 1000 mB of assay 3000, which is 0.03, gives 0.025.
                double used = salt.enrichment * (1 - core.p.u235Use * salt.burnup);
                salt.enrichment = (used * had + assay / 100_000.0 * moved) / total;
                // Plutonium and fission products are diluted by the same volume ratio. Burnup
                // resets because the used fraction is now folded into enrichment.
                salt.plutonium = salt.plutonium * had / total;
                salt.fissionProducts = salt.fissionProducts * had / total;
                salt.burnup = 0;
            }
            core.coolant += moved;
            int left = intake.getAmount() - moved;
            // An emptied intake is set to EMPTY so it can accept another fluid.
            intake.set(0, left > 0 ? fluid : FluidResource.EMPTY, left);
        }
    }

    private static void add(FilteredFluidTank tank, FluidResource fluid, double amount) {
        // Only whole mB are added. No capacity check is made here; work offers the model only the
        // tanks' free space.
        int mb = (int) Math.floor(amount);
        if (mb > 0) {
            tank.set(0, fluid, tank.getAmount() + mb);
        }
    }

    /**
     * Unloads spent or damaged fuel, or everything when asked, then loads one
     * rod from the input slots. Only runs while the core may be refuelled.
     */
    private void moveRods(ServerLevel level, ReactorSim core) {
        if (!canRefuel()) {
            return;
        }
        // A salt core holds no fuel rods.
        boolean salt = core.lattice.saltCore;
        long now = level.getGameTime();

        // A salt core skips the unload pass over fuel cells.
        int[] cells = salt ? new int[0] : core.fuelCells();
        for (int cell : cells) {
            var stack = rods.get(cellPos[cell]);
            if (stack == null) {
                continue;
            }
            var rod = FuelRod.of(stack);
            var live = core.rod(cell);
            // A rod is depleted if its item is damaged or spent, or the model's rod for the cell
            // is spent.
            boolean depleted = rod.damaged() || live != null && live.isSpent()
                    || rod.isSpent();
            // unloadAll takes every fuel rod. Otherwise only depleted rods go, and only with auto
            // unload on.
            if (unloadAll || autoUnload && depleted) {
                if (unload(cellPos[cell], stack, live, core, now)) {
                    // A successful unload ends the pass, keeping to one move per pass.
                    return;
                }
                break; // No room in the output slots.
            }
        }
        if (autoUnload) {
            // This second sweep finds damaged rods that the first pass cannot see. cellOf makes a
            // channel with a damaged rod coolant, so fuelCells does not list it. It iterates a
            // copy because unload removes entries.
            for (var entry : List.copyOf(rods.entrySet())) {
                var stack = entry.getValue();
                if (FuelRodItem.isFuelRod(stack) && FuelRod.of(stack).damaged()) {
                    if (unload(entry.getKey(), stack, null, core, now)) {
                        return;
                    }
                    break; // No room in the output slots.
                }
            }
        }

        // Unloading everything takes out control rods too, then anything left.
        if (unloadAll) {
            // Control rods come out next, one per pass.
            for (int cell : core.controlCells()) {
                var stack = rods.get(cellPos[cell]);
                if (stack != null && unload(cellPos[cell], stack, null, core, now)) {
                    return;
                }
            }
            // Then anything left, iterating a copy because unload removes entries.
            for (var pos : List.copyOf(rods.keySet())) {
                var rod = rods.get(pos);
                if (rod != null && unload(pos, rod, null, core, now)) {
                    return;
                }
            }
            // Reached only when this pass unloaded nothing, which ends the request.
            unloadAll = false;
        }

        // Loads one rod per pass.
        for (int slot = 0; slot < INPUT_SLOTS; slot++) {
            var stack = items.getStack(slot);
            // isLoadable rejects damaged fuel, so such a rod stays in its input slot.
            if (stack.isEmpty() || !isLoadable(stack)) {
                continue;
            }
            boolean fuel = FuelRodItem.isFuelRod(stack);
            // Only control rods are loaded into a salt core.
            if (fuel && salt) {
                continue; // a salt core takes its fuel through the coolant
            }

            var channel = fuel ? ModBlocks.FUEL_CHANNEL.get() : ModBlocks.CONTROL_ROD_CHANNEL.get();
            for (int i = 0; i < cellPos.length; i++) {
                // Fuel fills in cell order, control rods from the other end.
                var pos = cellPos[fuel ? i : cellPos.length - 1 - i];
                // Skips positions without a cell, channels already holding a rod, and channels of
                // the other kind.
                if (pos == null || rods.containsKey(pos)
                        || !level.getBlockState(pos).is(channel)) {
                    continue;
                }
                // One item is taken from the stack, and the rest stays in the slot.
                var loaded = stack.copyWithCount(1);
                if (fuel && !loaded.has(ModDataComponents.FUEL_ROD.get())) {
                    // Fresh fuel rods get their component before anything reads it.
                    loaded.set(ModDataComponents.FUEL_ROD.get(), FuelRod.of(loaded));
                }
                rods.put(pos, loaded);
                items.setStack(slot, stack.copyWithCount(stack.getCount() - 1));
                // layoutDirty makes ensureCore rebuild, so the new rod joins the model on the next
                // tick.
                layoutDirty = true;
                setChanged();
                return;
            }
        }
    }

    private boolean unload(BlockPos pos, ItemStack stack, ReactorSim.@Nullable Rod live,
            ReactorSim core, long now) {
        // Returns false with nothing changed when no output slot can take the rod.
        int slot = freeOutput(stack);
        if (slot < 0) {
            return false;
        }
        var out = stack.copy();
        if (live != null && FuelRodItem.isFuelRod(stack)) {
            // The rod leaves with its share of the core's decay heat.
            double total = 0;
            for (int cell : core.fuelCells()) {
                var other = core.rod(cell);
                // Each rod's power gets 1e-6 added so rods at zero power still get a share. For
                // example, rods at 0.3 and 0.1 give the first about 0.75 of decayPower.
                total += other != null ? other.power + 1e-6 : 0;
            }
            double share = total > 0 ? (live.power + 1e-6) / total : 0;
            var was = FuelRod.of(stack);
            // Discharge heat and the current tick are set here. writeBack later carries them
            // forward unchanged.
            out.set(ModDataComponents.FUEL_ROD.get(),
                    FuelRod.fromSim(was, live, core.decayPower * share, now, core.coreDamaged));
        }
        rods.remove(pos);
        var held = items.getStack(slot);
        // Fills an empty slot or adds one to a matching stack; freeOutput has already checked for
        // room.
        items.setStack(slot, held.isEmpty() ? out : held.copyWithCount(held.getCount() + 1));
        layoutDirty = true;
        setChanged();
        return true;
    }

    /** First output slot that will take the rod: empty, or stacking with it. */
    private int freeOutput(ItemStack stack) {
        for (int slot = INPUT_SLOTS; slot < MACHINE_SLOTS; slot++) {
            var held = items.getStack(slot);
            // A slot matches only with the same item and components and below the maximum stack
            // size, so rods with different state never merge.
            if (held.isEmpty() || ItemStack.isSameItemSameComponents(held, stack)
                    && held.getCount() < held.getMaxStackSize()) {
                return slot;
            }
        }
        return -1;
    }

    /** {@code true} while rods may be moved: no core, or a shut-down one. */
    public boolean canRefuel() {
        // A core that is shut down, or no core at all, lets rods move.
        return sim == null || sim.isShutDown();
    }

    private void record(ReactorSim core) {
        // The head advances first, so after the call it points at the newest sample.
        historyHead = (historyHead + 1) % HISTORY;
        // Power is stored as log10 times 1000. For example, 0.5 gives -301, and the 1e-9 floor
        // gives -9000.
        history[0][historyHead] = (int) Math.round(
                Math.log10(Math.max(core.power, 1e-9)) * 1000);
        // Coolant temperature in tenths of a degree. k is in units of 1/100000, so 1.0025 is
        // stored as 100250.
        history[1][historyHead] = (int) Math.round(core.coolantTemp * 10);
        history[2][historyHead] = (int) Math.round(core.k * 100_000);
    }

    // -------------------------------------------------------------------------
    // Interface
    // -------------------------------------------------------------------------

    /** The live model, or {@code null} while no vessel is formed. */
    public @Nullable ReactorSim sim() {
        return sim;
    }

    public void moveBank(int bank, double by) {
        // Adjusts the live target when a model exists and the saved one otherwise. Banks out of
        // range are ignored. For example, a target of 0.9 moved by 0.2 clamps to 1.
        if (sim != null && bank >= 0 && bank < ReactorSim.BANKS) {
            sim.target[bank] = Mth.clamp(sim.target[bank] + by, 0, 1);
            setChanged();
        } else if (bank >= 0 && bank < ReactorSim.BANKS) {
            saved.target[bank] = Mth.clamp(saved.target[bank] + by, 0, 1);
            setChanged();
        }
    }

    public int getBankTarget(int bank) {
        double[] targets = sim != null ? sim.target : saved.target;
        // Targets are read as whole percent, so 0.456 reads 46.
        return (int) Math.round(targets[bank] * 100);
    }

    public void setBankTarget(int bank, int percent) {
        if (sim != null) {
            // Percent is turned into a fraction and clamped, so 150 becomes 1.0.
            sim.target[bank] = Mth.clamp(percent / 100.0, 0, 1);
        } else {
            saved.target[bank] = Mth.clamp(percent / 100.0, 0, 1);
        }
        setChanged();
    }

    public int getBankInsertion(int bank) {
        // Insertion is the rods' actual position, which the model moves toward the target.
        double[] insertion = sim != null ? sim.insertion : saved.insertion;
        return (int) Math.round(insertion[bank] * 100);
    }

    public void scram() {
        if (sim != null) {
            sim.scram(ReactorSim.Trip.MANUAL);
        } else {
            // Without a model, the scram is written into saved with every target fully in, so the
            // next model starts scrammed.
            saved.scrammed = true;
            saved.trip = ReactorSim.Trip.MANUAL;
            Arrays.fill(saved.target, 1.0);
        }
        setChanged();
    }

    public boolean isScrammed() {
        return sim != null ? sim.scrammed : saved.scrammed;
    }

    /** Clears a scram; without a live core, only if the core is undamaged. */
    public void resetTrip() {
        if (sim != null) {
            sim.reset();
        } else if (!saved.coreDamaged) {
            saved.scrammed = false;
            saved.trip = ReactorSim.Trip.NONE;
        }
        setChanged();
    }

    /** Live trip settings while a core exists, saved settings otherwise. */
    public ReactorSim.Trips trips() {
        return sim != null ? sim.trips : saved.trips;
    }

    public void toggleTrip(int which) {
        var t = trips();
        switch (which) {
            case 0 -> t.highPower = !t.highPower;
            case 1 -> t.shortPeriod = !t.shortPeriod;
            case 2 -> t.highFuelTemperature = !t.highFuelTemperature;
            case 3 -> t.highPressure = !t.highPressure;
            // Any index other than 0 to 3 toggles the low-flow trip.
            default -> t.lowFlow = !t.lowFlow;
        }
        setChanged();
    }

    /** Steps a trip setpoint by its increment, clamped to its range. */
    public void stepTrip(int which, boolean up) {
        var t = trips();
        int amount = up ? 1 : -1;
        switch (which) {
            // Step and range per index: power by 5 within 5 to 150, period by 1 within 1 to 60,
            // fuel by 100 within 300 to 2400, pressure margin by 1 within 1 to 40, flow by 5
            // within 5 to 95.
            case 0 -> t.highPowerPercent = Mth.clamp(t.highPowerPercent + 5 * amount, 5, 150);
            case 1 -> t.shortPeriodSeconds = Mth.clamp(t.shortPeriodSeconds + amount, 1, 60);
            case 2 -> t.highFuelCelsius = Mth.clamp(t.highFuelCelsius + 100 * amount, 300, 2400);
            case 3 -> t.highPressureMargin = Mth.clamp(t.highPressureMargin + amount, 1, 40);
            default -> t.lowFlowPercent = Mth.clamp(t.lowFlowPercent + 5 * amount, 5, 95);
        }
        setChanged();
    }

    public void stepPump(boolean up) {
        double pump = sim != null ? sim.pumpSetting : saved.pump;
        // Clamped to 0.1 through 1.0, so the pump never goes fully off. For example, 0.15 stepped
        // down becomes 0.1.
        pump = Mth.clamp(pump + (up ? 0.1 : -0.1), 0.1, 1.0);
        if (sim != null) {
            sim.pumpSetting = pump;
        }
        // Kept either way, so a rebuilt core keeps the setting.
        saved.pump = pump;
        setChanged();
    }

    public void toggleRedstoneRods() {
        redstoneRods = !redstoneRods;
        setChanged();
    }

    public void toggleAutoUnload() {
        autoUnload = !autoUnload;
        setChanged();
    }

    public void unloadAll() {
        unloadAll = true;
        setChanged();
    }

    public int fuelChannelBlocks() {
        return fuelChannelBlocks;
    }

    public int controlChannelBlocks() {
        return controlChannelBlocks;
    }

    public int loadedFuel() {
        // Counts the fuel rod items in channels, damaged ones included.
        int n = 0;
        for (var stack : rods.values()) {
            n += FuelRodItem.isFuelRod(stack) ? 1 : 0;
        }
        return n;
    }

    /** The rod each channel holds. */
    public Map<BlockPos, ItemStack> rods() {
        // Returns the live map, not a copy.
        return rods;
    }

    public FilteredFluidTank getIntake() {
        return intake;
    }

    public FilteredFluidTank getHotLeg() {
        return hotLeg;
    }

    public FilteredFluidTank getSteam() {
        return steam;
    }

    public ReactorSim.Mode getMode() {
        return mode;
    }

    /** Thermal power of the live core, or 0 without one. */
    public double thermalPower() {
        return sim != null ? sim.thermalPower : 0.0;
    }

    /**
     * Radiation from the running core and its decay heat, the loaded rods,
     * the item slots, the tanks, and activated coolant.
     */
    @Override
    public double radiationRate() {
        double rate = 0;
        if (sim != null) {
            // The running dose scales with power plus decay power relative to rated power. Rated
            // power is floored at 1 so a tiny core does not divide by a value near zero.
            double rated = Math.max(1.0, sim.ratedPower());
            rate += ArcforgeConfig.REACTOR_RUNNING_DOSE.getAsDouble()
                    * (sim.power + sim.decayPower / rated);
        }
        for (var stack : rods.values()) {
            if (FuelRodItem.isFuelRod(stack)) {
                // Each fuel rod in a channel adds its own dose rate.
                rate += FuelRod.of(stack).doseRate();
            }
        }
        // Every slot adds its dose, input and output alike.
        for (int slot = 0; slot < MACHINE_SLOTS; slot++) {
            rate += RadiationField.rate(items.getStack(slot));
        }
        for (var tank : List.of(intake, hotLeg, steam)) {
            if (tank.getAmount() > 0) {
                // Tank contents are rated as one stack holding the tank's full amount.
                rate += RadiationField.rate(tank.getResource(0).toStack(tank.getAmount()));
            }
        }
        if (sim != null && sim.coolantActivity > 0) {
            // Activated coolant adds its dose per 1000 mB, scaled by the per-channel fallout and
            // halved.
            rate += sim.coolant / 1000.0 * sim.coolantActivity
                    * ArcforgeConfig.FALLOUT_PER_CHANNEL.getAsDouble()
                    * 0.5;
        }
        return rate;
    }

    @Override
    public Vec3 radiationCentre() {
        // The same centre that safety uses for releases.
        return box != null ? box.aabb().getCenter() : Vec3.atCenterOf(worldPosition);
    }

    // -------------------------------------------------------------------------
    // Capabilities
    // -------------------------------------------------------------------------

    @Override
    public @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable SideMode mode) {
        // Nothing is exposed while the vessel is not formed.
        if (box == null) {
            return null;
        }
        // A null side mode gets both rod handlers combined.
        if (mode == null) {
            return new CombinedResourceHandler<>(rodInput, rodOutput);
        }
        return switch (mode) {
            case INPUT -> rodInput;
            case OUTPUT -> rodOutput;
            // Every other side mode, such as HOT_LEG or STEAM, exposes no items.
            default -> null;
        };
    }

    @Override
    public @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable SideMode mode) {
        // Nothing is exposed while the vessel is not formed.
        if (box == null) {
            return null;
        }
        if (mode == null) {
            // A null side mode gets all three tank wrappers combined.
            return allFluids;
        }
        return switch (mode) {
            case INPUT -> intakeInput;
            case HOT_LEG -> hotLegOutput;
            case STEAM -> steamOutput;
            default -> null;
        };
    }

    /** How a conduit of {@code type} connects to a port in {@code mode}. */
    @Override
    public ConnectionMode getConduitConnection(SideMode mode, ConduitType type) {
        // Fluid conduits connect to the intake and hot leg, gas conduits only to steam, and item
        // conduits to the rod slots. Every other pairing is NONE.
        return switch (type) {
            case FLUID -> mode == SideMode.INPUT ? ConnectionMode.INPUT
                    : mode == SideMode.HOT_LEG ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            case GAS -> mode == SideMode.STEAM ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            case ITEM -> mode == SideMode.INPUT ? ConnectionMode.INPUT
                    : mode == SideMode.OUTPUT ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            default -> ConnectionMode.NONE;
        };
    }

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        // An unformed vessel connects to nothing.
        return isFormed() ? conduitConnectionAt(worldPosition, side, type) : ConnectionMode.NONE;
    }

    /** Drops every loaded rod, with its simulated state written back, when the controller is removed. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level instanceof ServerLevel server) {
            // writeBack runs before popping so the dropped rods carry their simulated state. The
            // map is cleared afterwards so nothing else pops them again.
            writeBack(server.getGameTime());
            for (var entry : rods.entrySet()) {
                Block.popResource(server, entry.getKey(), entry.getValue());
            }
            rods.clear();
        }
        super.preRemoveSideEffects(pos, state);
    }

    // -------------------------------------------------------------------------
    // Sync
    // -------------------------------------------------------------------------

    private int dataValue(int index) {
        // sim is read once into a local, so a single call works against one model.
        var core = sim;
        // Indices 70 to 249 carry the three trend channels.
        if (index >= 70 && index < 70 + HISTORY * 3) {
            // The channel is i / 60 and the sample i % 60. For example, index 135 gives i 65,
            // channel 1, sample 5.
            int i = index - 70;
            return history[i / HISTORY][i % HISTORY];
        }
        var t = trips();
        return switch (index) {
            case 0 -> status.ordinal();
            case 1 -> box != null ? 1 : 0;
            case 2 -> redstoneMode.ordinal();
            case 3 -> packedSides();
            // Thermal power is capped at the int range before it is cast.
            case 4 -> core != null
                    ? (int) Math.min(Integer.MAX_VALUE, core.thermalPower) : 0;
            // -9000 matches the 1e-9 floor that record uses, so no model reads as minimum power.
            case 5 -> core != null
                    ? (int) Math.round(Math.log10(Math.max(core.power, 1e-9)) * 1000) : -9000;
            case 6 -> core != null
                    ? (int) Math.round(core.k * 100_000) : 0;
            case 7 -> core != null
                    ? (int) Math.round(core.rho * 1_000_000) : 0;
            // The period is sent in tenths, and as 0 when infinite or beyond 100000 in magnitude.
            case 8 -> core != null
                    && !Double.isInfinite(core.period) && !(Math.abs(core.period) > 100_000)
                    ? (int) Math.round(core.period * 10) : 0;
            // Insertion and target per bank in thousandths, from the model or from saved.
            case 9, 10, 11, 12 -> (int) Math.round(
                    (core != null ? core.insertion : saved.insertion)[index - 9] * 1000);
            case 13, 14, 15, 16 -> (int) Math.round((core != null
                    ? core.target : saved.target)[index - 13] * 1000);
            // Without a model the saved temperatures are truncated rather than rounded.
            case 17 -> core != null
                    ? (int) Math.round(core.hottestFuel() * 10)
                    : (int) (saved.fuel * 10);
            case 18 -> core != null
                    ? (int) Math.round(core.hottestCladding() * 10)
                    : (int) (saved.clad * 10);
            case 19 -> core != null
                    ? (int) Math.round(core.coolantTemp * 10)
                    : (int) (saved.coolantTemp * 10);
            // Without a model the pressure reads 10, which is 1.0 on this tenths scale.
            case 20 -> core != null
                    ? (int) Math.round(core.pressure * 10)
                    : 10;
            case 21 -> core != null
                    ? (int) Math.round(core.meanXenon * 1000) : 0;
            case 22 -> core != null
                    ? (int) Math.round(core.decayPower) : 0;
            case 23 -> core != null
                    ? (int) core.coolant : (int) saved.coolant;
            case 24 -> core != null
                    ? (int) core.coolantCapacity : 0;
            case 25 -> (core != null
                    ? core.coolantType : saved.coolantType).ordinal();
            case 26 -> mode.ordinal();
            case 27 -> (core != null ? core.trip : saved.trip).ordinal();
            case 28 -> isScrammed() ? 1 : 0;
            // Flags packed as bits: 1 to 16 are the five trip switches, 32 redstone rods, 64 auto
            // unload, 128 unload all, 256 can refuel and 512 core damaged.
            case 29 -> (t.highPower ? 1 : 0)
                    | (t.shortPeriod ? 2 : 0) | (t.highFuelTemperature ? 4 : 0)
                    | (t.highPressure ? 8 : 0) | (t.lowFlow ? 16 : 0)
                    | (redstoneRods ? 32 : 0) | (autoUnload ? 64 : 0)
                    | (unloadAll ? 128 : 0) | (canRefuel() ? 256 : 0)
                    | (core != null && core.coreDamaged ? 512 : 0);
            case 30 -> (int) t.highPowerPercent;
            case 31 -> (int) t.shortPeriodSeconds;
            case 32 -> (int) t.highFuelCelsius;
            // The pressure trip is shown as an absolute pressure.
            case 33 -> (int) Math.round(t.highPressureMargin
                    + (core != null ? core.operatingPressure() : 0));
            case 34 -> (int) t.lowFlowPercent;
            // Loaded rods come from the model, or from the counted fuel items without one.
            case 35 -> core != null
                    ? core.loadedRods() : loadedFuel();
            case 36 -> fuelChannelBlocks;
            case 37 -> core != null
                    ? core.controlCells().length : 0;
            case 38 -> meanBurnup(core);
            case 39 -> core != null
                    ? (int) Math.round(core.dopplerCoefficient * 10_000_000) : 0;
            case 40 -> core != null
                    ? (int) Math.round(core.voidCoefficient * 100_000) : 0;
            case 41 -> core != null
                    ? (int) Math.round(core.flowRatio * 1000) : 0;
            case 42 -> (int) Math.round(
                    (core != null ? core.pumpSetting : saved.pump) * 100);
            case 43 -> hotLeg.getAmount();
            case 44 -> steam.getAmount();
            case 45 -> intake.getAmount();
            case 46 -> core != null
                    ? (int) Math.round(core.ratedPower()) : 0;
            case 47 -> core != null
                    ? (int) Math.round(core.peaking * 100) : 100;
            case 48 -> historyHead;
            case 49 -> core != null
                    ? (int) Math.round(core.coreVoid * 1000) : 0;
            case 50 -> alarms;
            case 51 -> silenced;
            // 0 until the controller has both a box and a scan; otherwise the containment status
            // ordinal plus one.
            case 52 -> box != null && scanned
                    ? containment.status().ordinal() + 1 : 0;
            case 53 -> (int) Math.round(
                    containment.hydrogenPercent() * 100);
            case 54 -> (int) Math.min(Integer.MAX_VALUE,
                    Math.round(containment.activity * 10));
            case 55 -> containment.poolBlocks();
            case 56 -> (int) Math.round(containment.poolTemp * 10);
            case 57 -> reliefValves.size();
            case 58 -> eccsUnits();
            case 59 -> eccsWater();
            case 60 -> containment.recombiners().size();
            case 61 -> (int) Math.round(
                    (core != null ? core.oxidised : saved.oxidised) * 1000);
            case 62 -> core != null
                    ? (int) Math.round(core.coolantActivity * 1000) : 0;
            case 63 -> salt != null
                    ? (int) Math.round(salt.fissionProducts * 1000) : 0;
            case 64 -> freezePlugState();
            case 65 -> containment.airVolume();
            // Fissile fraction in units of 1/100000, using params when no model exists.
            case 66 -> salt != null ? (int) Math.round(
                    salt.fissile(core != null ? core.p : params()) * 100_000) : 0;
            case 67 -> core != null
                    ? (int) Math.round(core.burstPressure() * 10) : 0;
            // Index 250 sits just after the history block, which ends at 249.
            case 250 -> controlChannelBlocks;
            default -> 0;
        };
    }

    /** Mean burnup over the loaded fuel cells, in thousandths. */
    private int meanBurnup(@Nullable ReactorSim core) {
        if (core == null) {
            return 0;
        }
        double sum = 0;
        int n = 0;
        for (int cell : core.fuelCells()) {
            var rod = core.rod(cell);
            // Averages only cells with a rod. For example, burnups of 0.2 and 0.4 read 300. In a
            // salt core every cell shares one rod, so this is the salt's burnup.
            if (rod != null) {
                sum += rod.burnup;
                n++;
            }
        }
        return n > 0 ? (int) Math.round(sum / n * 1000) : 0;
    }

    @Override
    public Component getDisplayName() {
        return box != null
                ? Component.translatable("container.arcforge.fission_reactor.sized", box.sizeText())
                : Component.translatable("container.arcforge.fission_reactor");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu gets the live item handler and the live data view.
        return new FissionReactorMenu(containerId, inventory, worldPosition, items, data);
    }

    public boolean isRunning() {
        return isLit();
    }

    // -------------------------------------------------------------------------
    // IO
    // -------------------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);

        // Rods are cleared before reading, so a missing list loads as no rods.
        rods.clear();
        in.read("rods", RodEntry.CODEC.listOf())
                .ifPresent(list -> list.forEach(r -> rods.put(BlockPos.of(r.pos), r.item)));

        // Defaults match the Saved field defaults, so a missing key reads like a new reactor.
        saved.power = in.getDoubleOr("power", 0.0);
        saved.precursors = in.getDoubleOr("precursors", 0.0);
        saved.fuel = in.getDoubleOr("fuel_temp", 20.0);
        saved.clad = in.getDoubleOr("clad_temp", 20.0);
        saved.coolantTemp = in.getDoubleOr("coolant_temp", 20.0);
        saved.coolant = in.getDoubleOr("coolant", 0.0);
        for (int g = 0; g < saved.decay.length; g++) {
            saved.decay[g] = in.getDoubleOr("decay_" + g, 0.0);
        }
        for (int b = 0; b < ReactorSim.BANKS; b++) {
            saved.insertion[b] = in.getDoubleOr("insertion_" + b, 1.0);
            saved.target[b] = in.getDoubleOr("target_" + b, 1.0);
        }

        var t = saved.trips;
        // Missing trip settings default to on, with these setpoints.
        t.highPower = in.getBooleanOr("trip_power", true);
        t.highPowerPercent = in.getDoubleOr("trip_power_at", 110.0);
        t.shortPeriod = in.getBooleanOr("trip_period", true);
        t.shortPeriodSeconds = in.getDoubleOr("trip_period_at", 10.0);
        t.highFuelTemperature = in.getBooleanOr("trip_fuel", true);
        t.highFuelCelsius = in.getDoubleOr("trip_fuel_at", 1800.0);
        t.highPressure = in.getBooleanOr("trip_pressure", true);
        t.highPressureMargin = in.getDoubleOr("trip_pressure_margin", 10.0);
        t.lowFlow = in.getBooleanOr("trip_flow", true);
        t.lowFlowPercent = in.getDoubleOr("trip_flow_at", 50.0);
        saved.scrammed = in.getBooleanOr("scrammed", false);
        // Ordinals are clamped, so an out-of-range value reads as the nearest valid entry rather
        // than throwing.
        saved.trip = ReactorSim.Trip.values()[Mth.clamp(in.getIntOr("trip", 0), 0,
                ReactorSim.Trip.values().length - 1)];
        saved.coreDamaged = in.getBooleanOr("core_damaged", false);
        saved.pump = in.getDoubleOr("pump", 1.0);
        // Missing coolant type reads as light water.
        saved.coolantType = CoreLattice.Coolant.values()[Mth.clamp(
                in.getIntOr("coolant_type", 0), 0, CoreLattice.Coolant.values().length - 1)];
        saved.oxidised = in.getDoubleOr("oxidised", 0.0);
        saved.coolantActivity = in.getDoubleOr("coolant_activity", 0.0);
        saved.ruptured = in.getBooleanOr("ruptured", false);
        saved.saltEnrichment = in.getDoubleOr("salt_enrichment", 0.0);
        saved.saltBurnup = in.getDoubleOr("salt_burnup", 0.0);
        saved.saltBred = in.getDoubleOr("salt_bred", 0.0);
        saved.saltFission = in.getDoubleOr("salt_fission", 0.0);
        containment.hydrogen = in.getDoubleOr("hydrogen", 0.0);
        containment.activity = in.getDoubleOr("air_activity", 0.0);
        containment.poolTemp = in.getDoubleOr("pool_temp", 20.0);
        everSealed = in.getBooleanOr("ever_sealed", false);
        // Station lists are rediscovered from the world, not loaded.
        scanned = false;
        // silenced is loaded but alarms is not. The next alarms call masks silenced down to the
        // bits active then.
        silenced = in.getIntOr("silenced", 0);
        saved.xenon.clear();
        in.read("xenon", XenonEntry.CODEC.listOf())
                .ifPresent(list -> list.forEach(x -> saved.xenon.put(
                        BlockPos.of(x.pos), new double[]{x.iodine, x.xenon})));

        mode = ReactorSim.Mode.values()[Mth.clamp(in.getIntOr("mode", 0), 0,
                ReactorSim.Mode.values().length - 1)];
        redstoneRods = in.getBooleanOr("redstone_rods", false);
        autoUnload = in.getBooleanOr("auto_unload", true);
        // The glow step is read as stored, while the water step is clamped to its range.
        glow = in.getIntOr("glow", 0);
        water = Mth.clamp(in.getIntOr("water", 0), 0, WATER_STEPS);
        // A saved damaged core has already marked its rods.
        damageMarked = saved.coreDamaged;
        intake.deserialize(in.childOrEmpty("intake"));
        hotLeg.deserialize(in.childOrEmpty("hot_leg"));
        steam.deserialize(in.childOrEmpty("steam"));

        // The model is dropped and layoutDirty set, so the next server tick rebuilds the model
        // from the loaded saved state.
        sim = null;
        layoutDirty = true;
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);

        // Copy the live core into the saved fields before writing them.
        if (sim != null && level != null) {
            // keep copies the live model into saved so the written fields are current. Without a
            // model or level, saved is written as it stands.
            keep(level.getGameTime());
        }

        List<RodEntry> list = new ArrayList<>();
        // Positions are stored as packed longs, which loadAdditional reads back with BlockPos.of.
        rods.forEach((pos, item) -> list.add(new RodEntry(pos.asLong(), item)));
        out.store("rods", RodEntry.CODEC.listOf(), list);

        out.putDouble("power", saved.power);
        out.putDouble("precursors", saved.precursors);
        out.putDouble("fuel_temp", saved.fuel);
        out.putDouble("clad_temp", saved.clad);
        out.putDouble("coolant_temp", saved.coolantTemp);
        out.putDouble("coolant", saved.coolant);
        for (int g = 0; g < saved.decay.length; g++) {
            out.putDouble("decay_" + g, saved.decay[g]);
        }
        for (int b = 0; b < ReactorSim.BANKS; b++) {
            out.putDouble("insertion_" + b, saved.insertion[b]);
            out.putDouble("target_" + b, saved.target[b]);
        }

        var t = saved.trips;
        out.putBoolean("trip_power", t.highPower);
        out.putDouble("trip_power_at", t.highPowerPercent);
        out.putBoolean("trip_period", t.shortPeriod);
        out.putDouble("trip_period_at", t.shortPeriodSeconds);
        out.putBoolean("trip_fuel", t.highFuelTemperature);
        out.putDouble("trip_fuel_at", t.highFuelCelsius);
        out.putBoolean("trip_pressure", t.highPressure);
        out.putDouble("trip_pressure_margin", t.highPressureMargin);
        out.putBoolean("trip_flow", t.lowFlow);
        out.putDouble("trip_flow_at", t.lowFlowPercent);
        out.putBoolean("scrammed", saved.scrammed);
        out.putInt("trip", saved.trip.ordinal());
        out.putBoolean("core_damaged", saved.coreDamaged);
        out.putDouble("pump", saved.pump);
        out.putInt("coolant_type", saved.coolantType.ordinal());
        out.putDouble("oxidised", saved.oxidised);
        out.putDouble("coolant_activity", saved.coolantActivity);
        out.putBoolean("ruptured", saved.ruptured);
        out.putDouble("salt_enrichment", saved.saltEnrichment);
        out.putDouble("salt_burnup", saved.saltBurnup);
        out.putDouble("salt_bred", saved.saltBred);
        out.putDouble("salt_fission", saved.saltFission);
        out.putDouble("hydrogen", containment.hydrogen);
        out.putDouble("air_activity", containment.activity);
        out.putDouble("pool_temp", containment.poolTemp);
        out.putBoolean("ever_sealed", everSealed);
        out.putInt("silenced", silenced);
        // Xenon is written from saved, which keep has just refreshed when a model existed.
        List<XenonEntry> xe = new ArrayList<>();
        saved.xenon.forEach((pos, v) -> xe.add(new XenonEntry(pos.asLong(), v[0], v[1])));
        out.store("xenon", XenonEntry.CODEC.listOf(), xe);

        out.putInt("mode", mode.ordinal());
        out.putBoolean("redstone_rods", redstoneRods);
        out.putBoolean("auto_unload", autoUnload);
        out.putInt("glow", glow);
        out.putInt("water", water);
        intake.serialize(out.child("intake"));
        hotLeg.serialize(out.child("hot_leg"));
        steam.serialize(out.child("steam"));
    }

    /**
     * Glow steps, logarithmic in power: 0 is off below 1/1000 power, and steps
     * 1 to 16 follow {@code log10(power)} from 1/1000 up to full power.
     */
    private static int glowOf(double power) {
        if (power < 1e-3) {
            return 0;
        }
        // For example, power 0.01 gives t = (-2 + 3) / 3 = 1/3 and step 1 + round(5) = 6. Full
        // power or above gives step 16.
        double t = Math.min(1.0, (Math.log10(power) + 3.0) / 3.0);
        return 1 + (int) Math.round(t * (GLOW_STEPS - 1));
    }

    /** Updates the lit state and the glow step together. */
    private void setGlow(int steps) {
        // Lit follows any nonzero step, and the sync happens only when the step changes.
        setLit(steps > 0);
        if (steps != glow) {
            glow = steps;
            sync();
        }
    }

    /** Glow brightness for rendering, from 0.25 at the first step to 1. */
    @Override
    public float glowLevel() {
        if (glow <= 0) return 0.0f;
        // Step 1 gives 0.25 and step 16 gives 1.0. For example, step 6 gives 0.25 + 0.75 * 5 / 15
        // = 0.5.
        return 0.25f + 0.75f * (glow - 1) / (GLOW_STEPS - 1);
    }

    /** Water steps, linear in the coolant level; only a full core reaches the top step. */
    private static int waterOf(double level) {
        if (level <= 0) {
            return 0;
        }
        // Partial levels are held to steps 1 to 31, so any coolant shows and only a full core
        // shows full. For example, 0.99 rounds to 32 but is clamped to 31, and 0.01 rounds to 0
        // but shows 1.
        return level >= 1.0 ? WATER_STEPS
                : Mth.clamp((int) Math.round(level * WATER_STEPS), 1, WATER_STEPS - 1);
    }

    private void setWater(int steps) {
        if (steps != water) {
            water = steps;
            sync();
        }
    }

    /** Coolant level for rendering, from 0 to 1. */
    @Override
    public float waterLevel() {
        // For example, 16 steps read 0.5.
        return water / (float) WATER_STEPS;
    }

    /** The core liquid's texture, or {@code null} for the default water look. */
    @Override
    public @Nullable Identifier coolantTexture() {
        // Reads saved.coolantType because the client has no model. takeCoolant updates it together
        // with the live coolant and syncs.
        return saved.coolantType == CoreLattice.Coolant.LEAD_BISMUTH
                ? Identifier.fromNamespaceAndPath(
                        "arcforge", "block/fluid/lead_bismuth_still")
                : saved.coolantType == CoreLattice.Coolant.FUEL_SALT
                ? Identifier.fromNamespaceAndPath(
                        "arcforge", "block/fluid/fuel_salt_still")
                : null; // water keeps the default
    }

    /** Tint for the core liquid's texture. */
    @Override
    public int coolantColor() {
        // Light water and heavy water fall through to the base tint.
        return switch (saved.coolantType) {
            case LEAD_BISMUTH -> -1;
            case FUEL_SALT -> 0xD0FFFFFF;
            default -> super.coolantColor();
        };
    }

    @Override
    public void clientTick() {
        // Delegates to the hook, which does nothing until client code replaces it.
        clientHook.accept(this);
    }

    /** Client-side tick behaviour, installed by client code. */
    public static Consumer<FissionReactorBlockEntity> clientHook = c -> {};

    public static boolean acceptsInput(int slot, ItemStack stack) {
        // The same rule as the slot filter given to the base in the constructor.
        return slot < INPUT_SLOTS && isLoadable(stack);
    }

    /**
     * Serialised form of one channel rod: its packed position and its item.
     */
    private record RodEntry(long pos, ItemStack item) {
        static final Codec<RodEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("pos").forGetter(RodEntry::pos),
                ItemStack.CODEC.fieldOf("item").forGetter(RodEntry::item)
        ).apply(i, RodEntry::new));
    }

    /**
     * Serialised iodine and xenon for one fuel cell, keyed by packed position.
     */
    private record XenonEntry(long pos, double iodine, double xenon) {
        static final Codec<XenonEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("pos").forGetter(XenonEntry::pos),
                Codec.DOUBLE.fieldOf("iodine").forGetter(XenonEntry::iodine),
                Codec.DOUBLE.fieldOf("xenon").forGetter(XenonEntry::xenon)
        ).apply(i, XenonEntry::new));
    }
}
