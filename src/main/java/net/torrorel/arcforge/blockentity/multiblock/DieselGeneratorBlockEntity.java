package net.torrorel.arcforge.blockentity.multiblock;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandlerUtil;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.machine.output.OutputLimit;
import net.torrorel.arcforge.menu.multiblock.DieselGeneratorMenu;
import net.torrorel.arcforge.multiblock.DieselEngine;
import net.torrorel.arcforge.multiblock.DieselGeneratorLayout;
import net.torrorel.arcforge.multiblock.PlantKind;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.transfer.energy.GeneratorEnergyHandler;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

import org.jspecify.annotations.Nullable;

/**
 * Controller of the diesel generator multiblock. It burns fuel from its tank into an
 * FE buffer at a rate that follows the engine's spool, and pushes the energy out
 * through its ENERGY ports. The engine size (V8, V12, V16) follows the length of the
 * formed structure. No item slots.
 */
public class DieselGeneratorBlockEntity extends PlantControllerBlockEntity implements net.torrorel.arcforge.machine.output.OutputLimited {
    /** No upgrades fit the engine. */
    public static final java.util.Set<net.torrorel.arcforge.upgrade.UpgradeType> UPGRADES = java.util.EnumSet.noneOf(net.torrorel.arcforge.upgrade.UpgradeType.class);

    /** The engine panel: none / fuel in / FE out. */
    private static final java.util.List<SideMode> SIDE_MODES = java.util.List.of(
            SideMode.NONE, SideMode.INPUT, SideMode.ENERGY);

    /**
     * The smallest spool change that is resent to clients.
     */
    private static final float SPEED_STEP = 1.0F / 25.0F;

    /** Flywheel degrees per tick at full speed. */
    public static final float FLYWHEEL_SPEED = 30.0F;

    private GeneratorEnergyHandler energy;
    /** The fuel tank - resized to the current engine's volume. */
    private final net.torrorel.arcforge.transfer.fluid.FilteredFluidTank fuel;
    /** Insert-only view of the fuel tank for automation. */
    private final net.neoforged.neoforge.transfer.ResourceHandler<FluidResource> fuelInput;

    private final ContainerData data;
    private final net.torrorel.arcforge.machine.output.OutputLimit outputLimit =
            new net.torrorel.arcforge.machine.output.OutputLimit(
                    net.torrorel.arcforge.machine.output.OutputLimit.Unit.FE);
    private final java.util.List<BlockCapabilityCache<EnergyHandler, @Nullable Direction>> energyTargets = new ArrayList<>();
    private boolean targetsDirty = true;

    /** The spool, 0 to 1. Ramps, never jumps. */
    private float speed;
    /** FE generated last tick. */
    private int made;
    /** Millibuckets burned last tick. */
    private double burned;

    /** Exact burned millibuckets pending conversion - fluid moves whole, FE doesn't. */
    private double pending;

    /**
     * -1 means never synced, so the first syncSpeed call always sends.
     */
    private float syncedSpeed = -1.0F;

    /** The flywheel's shaft angle, degrees - advances between ticks on the client. */
    private float angle;
    private float lastFrame = -1.0F;

    /** The animated flap - how far the exhaust flap has eased into running. */
    private float flapRun;
    private float lastFlapFrame = -1.0F;

    /** The engine the current box was sized for - a shape change away from it resizes the tank. */
    private DieselEngine sized = DieselEngine.V8;

    public DieselGeneratorBlockEntity(BlockPos pos, BlockState state) {
        // Zero item slots, and the insert predicate rejects everything.
        super(ModBlockEntityTypes.DIESEL_GENERATOR.get(), PlantKind.DIESEL_GENERATOR, pos, state,
                0, (level, slot, resource) -> false, UPGRADES, SIDE_MODES);
        this.energy = newEnergy(DieselEngine.V8);
        this.fuel = new net.torrorel.arcforge.transfer.fluid.FilteredFluidTank(
                tankCapacity(DieselEngine.V8),
                resource -> net.torrorel.arcforge.machine.EngineFuel.of(resource) != null,
                this::setChanged);
        // Automation may insert but never extract, and every insert still goes through the fuel
        // filter.
        this.fuelInput = new net.torrorel.arcforge.transfer.AutomationResourceHandler<>(
                fuel, index -> true, index -> false);
        // The slot count of 13 must cover every index in the switch below; unknown indexes read 0.
        this.data = new net.torrorel.arcforge.menu.data.WideIntContainerData(DieselGeneratorMenu.DATA_VALUES) {
            @Override
            protected int getValue(int index) {
                return switch (index) {
                    case DieselGeneratorMenu.DATA_ENERGY -> energy.getAmountAsInt();
                    case DieselGeneratorMenu.DATA_CAPACITY -> energy.getCapacityAsInt();
                    case DieselGeneratorMenu.DATA_MADE -> made;
                    case DieselGeneratorMenu.DATA_MAX_OUTPUT -> maxOutput();
                    // Fixed point: a spool of 0.5 is sent as 500.
                    case DieselGeneratorMenu.DATA_SPEED -> Math.round(speed * 1000.0F);
                    // Hundredths of a millibucket: 2.5 mb is sent as 250.
                    case DieselGeneratorMenu.DATA_BURNED -> (int) Math.round(burned * 100.0);
                    case DieselGeneratorMenu.DATA_FUEL_FLUID -> fuel.getAmount() > 0
                            ? BuiltInRegistries.FLUID.getId(fuel.getResource(0).getFluid()) : -1;
                    case DieselGeneratorMenu.DATA_FUEL -> fuel.getAmount();
                    case DieselGeneratorMenu.DATA_FUEL_CAPACITY -> fuel.getCapacity();
                    case DieselGeneratorMenu.DATA_FE_PER_MB -> fePerMb(net.torrorel.arcforge.machine.EngineFuel.of(fuel.getResource(0)));
                    case DieselGeneratorMenu.DATA_STATUS -> status.ordinal();
                    case DieselGeneratorMenu.DATA_REDSTONE_MODE -> redstoneMode.ordinal();
                    case DieselGeneratorMenu.DATA_SIDE_CONFIG -> packedSides();
                    default -> 0;
                };
            }
        };
    }

    // ---- items ----------------------------------------------------------------------------

    /** The client-side item handler: no slots, only this machine's upgrade set. */
    public static MachineItemHandler clientItems() {
        return clientItems(0, UPGRADES);
    }

    @Override
    protected java.util.List<float[]> solids(int length) {
        return DieselGeneratorLayout.of(net.torrorel.arcforge.multiblock.DieselEngine.of(length)).solids();
    }

    /** The engine the formed box holds - the box length picks the size. */
    public DieselEngine getEngine() {
        // While unformed this reports the last sized engine, not V8.
        return box != null ? DieselEngine.of(box.length()) : sized;
    }

    // ---- power ceilings -------------------------------------------------------------------

    /** Full-speed output of an engine, FE/t. */
    public static int maxOutput(DieselEngine engine) {
        double block = switch (engine) {
            case V8 -> ArcforgeConfig.DIESEL_GENERATOR_MAX_OUTPUT.getAsInt();
            case V12 -> ArcforgeConfig.DIESEL_GENERATOR_MAX_OUTPUT_V12.getAsInt();
            case V16 -> ArcforgeConfig.DIESEL_GENERATOR_MAX_OUTPUT_V16.getAsInt();
        };
        return net.torrorel.arcforge.machine.PowerGeneration.fe(block);
    }

    public int maxOutput() {
        return maxOutput(getEngine());
    }

    /** How much of a fuel's FE the engine converts. V8 is flat 1:1; the V12/V16
     *  values come from the config. */
    public static double efficiency(DieselEngine engine) {
        return switch (engine) {
            case V8 -> 1.0;
            case V12 -> ArcforgeConfig.DIESEL_GENERATOR_EFFICIENCY_V12.getAsDouble();
            case V16 -> ArcforgeConfig.DIESEL_GENERATOR_EFFICIENCY_V16.getAsDouble();
        };
    }

    /** FE per millibucket - each fuel's represented FE times the engine's efficiency. */
    public static int fePerMb(net.torrorel.arcforge.machine.@Nullable EngineFuel fuel, DieselEngine engine) {
        // The fuel's FE per mb times efficiency is rounded to a whole number before the fe
        // conversion. A fuel of null, which is an empty or unusable tank, yields 0, and serverTick
        // then burns nothing.
        return fuel == null ? 0
                : net.torrorel.arcforge.machine.PowerGeneration.fe((int) Math.round(fuel.fePerMb() * efficiency(engine)));
    }

    public int fePerMb(net.torrorel.arcforge.machine.@Nullable EngineFuel fuel) {
        return fePerMb(fuel, getEngine());
    }

    /** The fuel tank volume - the configured V8 volume scaled by the engine's length. */
    public static int tankCapacity(DieselEngine engine) {
        // Computed in long so a large configured volume can't overflow before the cap. The tank
        // scales by length relative to V8: an engine twice V8's length gets twice the configured
        // volume.
        return (int) Math.min(Integer.MAX_VALUE,
                (long) ArcforgeConfig.DIESEL_GENERATOR_TANK_CAPACITY.getAsInt() * engine.length / DieselEngine.V8.length);
    }

    /** The FE buffer - sized to the engine's ceiling, so the bigger blocks
     *  bank a proportionally bigger charge. */
    public static int energyCapacity(DieselEngine engine) {
        long v8 = ArcforgeConfig.DIESEL_GENERATOR_ENERGY_CAPACITY.getAsInt();
        // The max(1, ...) keeps a zero V8 output from dividing by zero. Example: a 100000 FE V8
        // buffer and a V16 with three times V8's output give 300000.
        return (int) Math.min(Integer.MAX_VALUE,
                v8 * maxOutput(engine) / Math.max(1, maxOutput(DieselEngine.V8)));
    }

    private GeneratorEnergyHandler newEnergy(DieselEngine engine) {
        return new GeneratorEnergyHandler(energyCapacity(engine),
                ArcforgeConfig.DIESEL_GENERATOR_MAX_OUTPUT_RATE.getAsInt(), this::setChanged);
    }

    /**
     * A box change can change the engine size: resizes the tank and, if its capacity
     * differs, replaces the energy buffer, carrying the stored energy over.
     */
    private void resize() {
        // While unformed the sizes stay at the last engine they were set for.
        if (box == null) {
            return;
        }
        var engine = getEngine();
        sized = engine;
        fuel.setCapacity(tankCapacity(engine));
        // The buffer is replaced only on a capacity change. The new buffer is filled from the old
        // one's stored amount through generate.
        if (energy.getCapacityAsInt() != energyCapacity(engine)) {
            var resized = newEnergy(engine);
            resized.generate(energy.getAmountAsInt());
            energy = resized;
        }
    }

    // ---- the burn -------------------------------------------------------------------------

    public void serverTick(ServerLevel level) {
        // Per-tick figures start at zero, so every early return reports nothing made or burned.
        made = 0;
        burned = 0.0;
        if (!tickStructure(level)) {
            // An unformed structure drops the spool to zero at once rather than winding down.
            speed = 0.0F;
            syncSpeed();
            return;
        }

        boolean allowed = controlState.isEnabled() && redstoneMode.canRun(powered);
        var burning = net.torrorel.arcforge.machine.EngineFuel.of(fuel.getResource(0));
        // Fuel on hand: any in the tank, or some still pending conversion.
        boolean fuelled = burning != null && (fuel.getAmount() > 0 || pending > 0.0);

        // The spool ramps up toward full while it may run and winds down at half that rate.
        float target = allowed && fuelled ? 1.0F : 0.0F;
        float step = 1.0F / ArcforgeConfig.DIESEL_GENERATOR_SPIN_UP.getAsInt();
        // Example: a spin-up of 100 gives a step of 0.01, so full spool takes 100 ticks and a full
        // wind-down 200.
        speed = target > speed ? Math.min(target, speed + step) : Math.max(target, speed - step * 0.5F);

        int full = maxOutput();
        if (fuelled && allowed && speed > 0.0F) {
            // Output follows the spool: full output times speed.
            int wanted = Math.round(full * speed);
            // Never make more than the buffer has room for.
            int room = energy.getCapacityAsInt() - energy.getAmountAsInt();
            int fe = Math.min(wanted, room);
            double perMb = fePerMb(burning);
            if (fe > 0 && perMb > 0.0) {
                // Millibuckets this tick's FE costs. With 500 FE wanted at 200 FE/mb, need is 2.5;
                // with nothing pending, ceil(2.5) = 3 mb leave the tank, 2.5 are used and 0.5
                // stays pending for the next tick.
                double need = fe / perMb;
                if (pending < need) {
                    // Draw whole millibuckets from the tank to cover the shortfall.
                    int take = (int) Math.min(fuel.getAmount(), Math.ceil(need - pending));
                    if (take > 0) {
                        try (var transaction = net.neoforged.neoforge.transfer.transaction.Transaction.openRoot()) {
                            pending += fuel.extract(0, fuel.getResource(0), take, transaction);
                            transaction.commit();
                        }
                    }
                }
                double used = Math.min(need, pending);
                pending -= used;
                burned = used;
                // With a full cover the exact FE is made; when the tank ran short, only the FE the
                // drawn fuel covers, rounded down, so no FE is made without fuel behind it.
                made = energy.generate(used >= need ? fe : (int) Math.floor(used * perMb));
            }
            // The checks run in order: nothing made is THROTTLED, below 0.98 spool is SPINNING_UP,
            // and only then is a shortfall against the spool's wanted output THROTTLED.
            status = made <= 0 ? MachineStatus.THROTTLED
                    : speed < 0.98F ? MachineStatus.SPINNING_UP
                    : made < wanted ? MachineStatus.THROTTLED
                    : MachineStatus.GENERATING;
        } else {
            // The switch wins over coasting: a stopped engine reports its stopped status even while still
            // spinning down.
            status = !allowed ? stoppedStatus()
                    : speed > 0.0F ? MachineStatus.COASTING : MachineStatus.NO_FUEL;
        }
        // Running means fuel was actually burned this tick, not merely that the spool is turning.
        setRunning(burned > 0.0);
        pushEnergy(level);
        this.outputLimit.tick(level, allowed && fuelled,
                () -> net.torrorel.arcforge.machine.output.OutputLimit.anyPortTakes(
                        level, this, SideMode.ENERGY, OutputLimit.Unit.FE),
                energy.getAmountAsInt(), energy.getCapacityAsInt(), energy.drained(),
                Math.round(full * speed));
        setChanged();
        syncSpeed();
    }

    private void syncSpeed() {
        // Resends only on a change of at least SPEED_STEP, or on reaching exactly 0 or 1, so
        // clients always settle at rest or full spool even when the last change was under the
        // step.
        if (Math.abs(speed - syncedSpeed) >= SPEED_STEP
                || (speed == 0.0F && syncedSpeed != 0.0F)
                || (speed == 1.0F && syncedSpeed != 1.0F)) {
            syncedSpeed = speed;
            sync();
        }
    }

    // ---- energy ---------------------------------------------------------------------------

    private void refreshTargets(ServerLevel level) {
        targetsDirty = false;
        energyTargets.clear();
        for (var port : net.torrorel.arcforge.multiblock.MultiblockPorts.list(level, this)) {
            if (port.mode() == net.torrorel.arcforge.machine.config.SideMode.ENERGY) {
                BlockPos target = port.pos().relative(port.face()).immutable();
                // The neighbour is asked from its side that faces the port.
                energyTargets.add(BlockCapabilityCache.create(Capabilities.Energy.BLOCK, level,
                        target, port.face().getOpposite()));
            }
        }
    }

    private void pushEnergy(ServerLevel level) {
        if (targetsDirty) {
            refreshTargets(level);
        }
        // The budget is the per-target rate times the target count, at least one rate, and never
        // more than is stored. A target may take more than its own share of it; targets are served
        // in port order.
        int budget = Math.min(energy.getAmountAsInt(),
                ArcforgeConfig.DIESEL_GENERATOR_MAX_OUTPUT_RATE.getAsInt() * Math.max(1, energyTargets.size()));
        for (var target : energyTargets) {
            if (budget <= 0) {
                break;
            }
            var handler = target.getCapability();
            if (handler != null) {
                budget -= EnergyHandlerUtil.move(energy, handler, budget, null);
            }
        }
    }

    // ---- structure and animation ----------------------------------------------------------

    @Override
    public void onPortsChanged() {
        // Port changes only flag the energy targets; they are rebuilt on the next push.
        targetsDirty = true;
    }

    @Override
    protected void onStructureChanged() {
        targetsDirty = true;
        // Targets are flagged before the resize so the next push rebuilds them for the new
        // structure.
        resize();
    }

    /**
     * The flywheel angle this frame, degrees - advanced by the time since the last
     * frame at the synced speed, so the flywheel spins smoothly between ticks.
     */
    public float advance(float now) {
        if (lastFrame >= 0.0F && syncedSpeed > 0.0F) {
            // The step is clamped to 0..20 ticks so a pause or a backwards clock can't jerk the
            // flywheel. At full speed, one tick turns it 30 degrees.
            float dt = Math.max(0.0F, Math.min(20.0F, now - lastFrame));
            angle = (angle + dt * FLYWHEEL_SPEED * syncedSpeed) % 360.0F;
        }
        // The first frame only records the time; -1 means no frame yet.
        lastFrame = now;
        return angle;
    }

    /**
     * The exhaust flap angle this frame - eases in while the engine runs and pulses
     * with the synced speed.
     */
    public float flap(float now) {
        float speed = getShownSpeed();
        // On the first frame dt is 20, which makes the easing factor 1, so flapRun jumps straight
        // to its target. After that it eases 10% of the gap per tick.
        float dt = lastFlapFrame >= 0.0F ? Math.max(0.0F, Math.min(20.0F, now - lastFlapFrame)) : 20.0F;
        lastFlapFrame = now;
        flapRun += ((speed > 0.0F ? 1.0F : 0.0F) - flapRun) * Math.min(1.0F, dt * 0.1F);
        // Pressure waves, not a pendulum: rectify the sway so every gust kicks the
        // same way, and let the exhaust speed shift the cadence and the depth.
        float pulse = Math.abs((float) Math.sin(now * (0.5F + 0.5F * speed)));
        // Flap depth runs from 25 degrees at rest to 65 at full speed, scaled by the ease and the
        // pulse.
        return flapRun * (25.0F + 40.0F * speed) * pulse;
    }

    /**
     * Client-side per-tick hook, set by the client code so this class needs no
     * client-only references.
     */
    public static java.util.function.Consumer<DieselGeneratorBlockEntity> clientHook = be -> { };

    /** Runs the client hook while the structure is formed. */
    public void clientTick() {
        if (getBox() != null) {
            clientHook.accept(this);
        }
    }

    /** World position of the exhaust outlet, or null while unformed. */
    public @Nullable Vec3 exhaustOutlet() {
        var box = getBox();
        if (box == null) {
            return null;
        }
        var frame = frame(box);
        float[] point = frame.worldPoint(24.0F, 51.0F, DieselGeneratorLayout.of(getEngine()).outletU());
        return Vec3.atLowerCornerOf(box.min()).add(point[0] / 16.0, point[1] / 16.0, point[2] / 16.0);
    }

    // ---- accessors for the renderer, HUD and menu -----------------------------------------

    /** The last synced speed, never negative. */
    public float getShownSpeed() {
        return Math.max(0.0F, syncedSpeed);
    }

    public GeneratorEnergyHandler getEnergy() {
        return energy;
    }

    public net.torrorel.arcforge.transfer.fluid.FilteredFluidTank getFuel() {
        return fuel;
    }

    public float getSpeed() {
        return speed;
    }

    public int getMade() {
        return made;
    }

    public double getBurned() {
        return burned;
    }

    @Override
    public net.torrorel.arcforge.machine.output.OutputLimit getOutputLimit() {
        return outputLimit;
    }

    // ---- capabilities ---------------------------------------------------------------------

    @Override
    public @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable SideMode mode) {
        return null;
    }

    @Override
    public @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable SideMode mode) {
        // A null mode gets the full tank; only INPUT faces get the insert-only view.
        return mode == null ? fuel : mode == SideMode.INPUT ? fuelInput : null;
    }

    @Override
    public @Nullable EnergyHandler energyHandlerAt(BlockPos pos, @Nullable Direction side) {
        // A null side is an internal query and gets the buffer regardless of face modes.
        if (side == null) {
            return energy;
        }
        // Only ENERGY faces expose the buffer.
        return faceMode(pos, side) == SideMode.ENERGY ? energy : null;
    }

    // Fluid and gas conduits feed INPUT faces; energy conduits draw from ENERGY faces.
    @Override
    public net.torrorel.arcforge.conduit.ConnectionMode getConduitConnection(
            net.torrorel.arcforge.machine.config.SideMode mode, net.torrorel.arcforge.conduit.ConduitType type) {
        return switch (type) {
            case FLUID, GAS -> mode == SideMode.INPUT
                    ? net.torrorel.arcforge.conduit.ConnectionMode.INPUT
                    : net.torrorel.arcforge.conduit.ConnectionMode.NONE;
            case ENERGY -> mode == SideMode.ENERGY
                    ? net.torrorel.arcforge.conduit.ConnectionMode.OUTPUT
                    : net.torrorel.arcforge.conduit.ConnectionMode.NONE;
            default -> net.torrorel.arcforge.conduit.ConnectionMode.NONE;
        };
    }

    /** A conduit touch routes through the face it touches; nothing connects while unformed. */
    @Override
    public net.torrorel.arcforge.conduit.ConnectionMode getConduitConnection(
            net.minecraft.core.Direction side, net.torrorel.arcforge.conduit.ConduitType type) {
        // Unformed, every conduit sees no connection.
        return isFormed() ? conduitConnectionAt(worldPosition, side, type)
                : net.torrorel.arcforge.conduit.ConnectionMode.NONE;
    }

    // ---- persistence + menu ---------------------------------------------------------------

    /** The engine size rides NBT, and so do the spool and the fuel pending conversion. */
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        String id = input.getStringOr("engine", DieselEngine.V8.id());
        // An unknown or missing id leaves sized as it was, so an entity with no saved engine
        // starts as V8.
        for (var engine : DieselEngine.values()) {
            if (engine.id().equals(id)) {
                sized = engine;
            }
        }
        // Size the buffers before their contents load.
        var engine = getEngine();
        sized = engine;
        energy = newEnergy(engine);
        fuel.setCapacity(tankCapacity(engine));
        energy.deserialize(input.childOrEmpty("energy"));
        fuel.deserialize(input.childOrEmpty("fuel"));
        speed = input.getFloatOr("speed", 0.0F);
        pending = input.getDoubleOr("pending", 0.0);
        syncedSpeed = input.getFloatOr("shown_speed", 0.0F);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        energy.serialize(output.child("energy"));
        fuel.serialize(output.child("fuel"));
        output.putString("engine", sized.id());
        output.putFloat("speed", speed);
        output.putDouble("pending", pending);
        // Clamped so the unsynced -1 marker is never saved.
        output.putFloat("shown_speed", Math.max(0.0F, syncedSpeed));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.arcforge.diesel_generator");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new DieselGeneratorMenu(containerId, inventory, worldPosition, items, data);
    }
}
