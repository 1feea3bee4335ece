package net.torrorel.arcforge.blockentity.multiblock;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.machine.BucketSlots;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.multiblock.PumpjackMenu;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.multiblock.MultiblockEffects;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.multiblock.PumpjackLayout;
import net.torrorel.arcforge.multiblock.ShapedPlant;
import net.torrorel.arcforge.oil.OilDeposits;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.energy.ConsumerEnergyHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/**
 * The pumpjack core of an oilfield unit.
 *
 * <p>While formed it draws energy each tick and pumps crude from the oil deposit under the unit's
 * well into its crude tank. The rate follows what is left in the deposit, from full rate down to a
 * configured floor, and falls back to a trickle once the deposit is drained. The tank fills empty
 * buckets through the two bucket slots and is pushed out through the unit's output ports.
 */
public class PumpjackBlockEntity extends MachineBlockEntity implements ShapedPlant {
    public static final int SLOT_BUCKET_IN = 0;
    public static final int SLOT_BUCKET_OUT = 1;
    public static final int MACHINE_SLOTS = 2;

    /** The pump takes no upgrades. */
    public static final Set<UpgradeType> UPGRADES = EnumSet.noneOf(UpgradeType.class);
    /**
     * The faces of this machine can only be off, output crude or take energy.
     */
    private static final List<SideMode> SIDE_MODES = List.of(SideMode.NONE, SideMode.OUTPUT, SideMode.ENERGY);

    /** How many ticks pass between re-reading a redstone input. */
    private static final int REDSTONE_CHECK_INTERVAL = 10;

    /** The smallest change in the stroke share that is forwarded to the client. */
    private static final float SPEED_STEP = 0.05F;

    /** How fast the crank turns at full share, in degrees per unit of the time passed to
     * {@link #advanceCrank}. */
    public static final float CRANK_SPEED = 9.0f;

    /** The floor on how fast the crank may turn, as a fraction of full speed: even a nearly drained
     * deposit keeps the beam moving rather than frozen outright. */
    public static final float MIN_CRANK_SHARE = 0.2f;

    /**
     * The oilfield unit this pump is installed in, or {@code null} when it is not formed. It is
     * persisted so a loaded pump stays formed.
     */
    private OilfieldStructures.@Nullable Unit unit;

    /** Whether the next server tick should (re-)detect the pump frame. */
    private boolean checkRequested = true;
    private boolean powered;

    private final ConsumerEnergyHandler energy;
    private final FilteredFluidTank crude;
    private final ResourceHandler<FluidResource> crudeOutput;
    private final ResourceHandler<ItemResource> bucketAutomation;
    private final ContainerData data;
    /** Crude pumped but not yet moved into the tank: a slow stroke accrues fractions that must not be
     * lost to rounding. */
    private double pending;

    /** The rate actually being pumped this tick, for display. */
    private double rate;
    /** The last pumping tick's output as a fraction of full output (server only): how deep the stroke
     * is drawing on the deposit. */
    private float share;
    /** {@link #share} as last forwarded to the client, or zero while not running — drives the crank. */
    private float syncedShare = -1;
    /** Whether the pump is actively stroking — sent to the client so the arm animates. */
    private boolean running;
    /** Energy per tick drawn on this tick (server only; displayed on the client). */
    private int usage;
    private final MultiblockPorts.Defaults portDefaults = new MultiblockPorts.Defaults(this);

    /**
     * The working arm's rotation, in degrees. Client-only: advanced by {@link #advanceCrank} from the
     * render thread, never saved or synced.
     */
    private float crankAngle;

    /** When the crank was last advanced (client only); negative before the first frame. */
    private float lastFrame = -1;

    public PumpjackBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.PUMPJACK.get(), pos, state, MACHINE_SLOTS,
                (slot, resource) -> isItemValid(slot, resource), UPGRADES,
                new SideConfig(SideMode.NONE, SideMode.NONE, SideMode.NONE, SideMode.NONE, SideMode.NONE, SideMode.NONE),
                SIDE_MODES);
        this.energy = new ConsumerEnergyHandler(ArcforgeConfig.PUMPJACK_ENERGY_CAPACITY.getAsInt(),
                ArcforgeConfig.PUMPJACK_MAX_INPUT.getAsInt(), this::setChanged);
        this.crude = new FilteredFluidTank(ArcforgeConfig.PUMPJACK_TANK_CAPACITY.getAsInt(),
                resource -> resource.is(ModFluids.CRUDE_OIL.get()) || resource.is(ModFluids.SOUR_CRUDE_OIL.get()),
                this::setChanged);
        // Automation may never insert into the crude tank and may always extract; only the pump
        // fills it.
        this.crudeOutput = new AutomationResourceHandler<>(this.crude, index -> false, index -> true);
        // Automation may only insert into the input slot and only extract from the output slot.
        this.bucketAutomation = new AutomationResourceHandler<>(this.items, slot -> slot == SLOT_BUCKET_IN,
                slot -> slot == SLOT_BUCKET_OUT);
        // Thirteen values, one for each case from 0 to 12.
        this.data = new WideIntContainerData(PumpjackMenu.DATA_VALUES) {
            @Override
            protected int getValue(int index) {
                return switch (index) {
                    case PumpjackMenu.DATA_ENERGY -> PumpjackBlockEntity.this.energy.getAmountAsInt();
                    case PumpjackMenu.DATA_CAPACITY -> PumpjackBlockEntity.this.energy.getCapacityAsInt();
                    case PumpjackMenu.DATA_USAGE -> PumpjackBlockEntity.this.usage;
                    case PumpjackMenu.DATA_CRUDE -> PumpjackBlockEntity.this.crude.getAmount();
                    case PumpjackMenu.DATA_CRUDE_CAPACITY -> PumpjackBlockEntity.this.crude.getCapacity();
                    // Sent as hundredths. Example: a rate of 1.25 is sent as 125.
                    case PumpjackMenu.DATA_RATE -> (int) Math.round(PumpjackBlockEntity.this.rate * 100.0);
                    // The displayed deposit — the kind, what remains, and its full amount —
                    // read from the world every query.
                    case PumpjackMenu.DATA_KIND -> PumpjackBlockEntity.this.depositInfo()[0];
                    case PumpjackMenu.DATA_LEFT -> PumpjackBlockEntity.this.depositInfo()[1];
                    case PumpjackMenu.DATA_AMOUNT -> PumpjackBlockEntity.this.depositInfo()[2];
                    case PumpjackMenu.DATA_STATUS -> PumpjackBlockEntity.this.status.ordinal();
                    case PumpjackMenu.DATA_REDSTONE_MODE -> PumpjackBlockEntity.this.redstoneMode.ordinal();
                    case PumpjackMenu.DATA_SIDE_CONFIG -> PumpjackBlockEntity.this.packedSides();
                    // 1 when the oil in the tank, or the deposit's oil while the tank is empty, is
                    // sour crude.
                    case PumpjackMenu.DATA_SOUR -> PumpjackBlockEntity.this.oil() == ModFluids.SOUR_CRUDE_OIL.get() ? 1 : 0;
                    default -> 0;
                };
            }
        };
    }

    public static boolean isItemValid(int slot, ItemResource resource) {
        // Only empty buckets are accepted, and only in the input slot; the output slot is filled
        // by bucket filling alone.
        return slot == SLOT_BUCKET_IN && resource.is(Items.BUCKET);
    }

    public static MachineItemHandler clientItems() {
        // An item handler for the client menu, with the same slots and rules but a no-op change
        // callback.
        return new MachineItemHandler(MACHINE_SLOTS, PumpjackBlockEntity::isItemValid, UPGRADES, () -> { });
    }

    /** The oil in the tank when there is any, else the deposit's oil, else plain crude. */
    private Fluid oil() {
        // The tank's fluid takes precedence over the deposit's, so the sour flag follows what is
        // actually stored.
        if (crude.getAmount() > 0) return crude.getResource(0).getFluid();
        if (level instanceof ServerLevel level && unit != null) {
            OilDeposits.Deposit deposit = OilDeposits.at(level, unit.well());
            if (deposit != null) return OilDeposits.oilAt(level, deposit, unit.well());
        }
        return ModFluids.CRUDE_OIL.get();
    }

    /** {@code {kind, remaining thousands (rounded up), total thousands}} for the deposit under the
     * well — all zeros off the server, while not formed, or with no deposit. {@code kind} is the
     * deposit kind's ordinal plus one, so zero means no deposit. */
    private int[] depositInfo() {
        // Called once for each of values 6, 7 and 8, so the deposit is read three times per full
        // query. Example: 1,500 left gives 2 remaining and a 1,500 total gives 1, since only the
        // remaining value rounds up. Both are clamped to the int range.
        if (!(level instanceof ServerLevel level) || unit == null) return new int[3];
        OilDeposits.Deposit deposit = OilDeposits.at(level, unit.well());
        if (deposit == null) return new int[3];
        long left = OilDeposits.get(level.getServer()).remaining(deposit);
        return new int[]{deposit.kind().ordinal() + 1,
                (int) Math.min(Integer.MAX_VALUE, (left + 999) / 1000), (int) Math.min(Integer.MAX_VALUE, deposit.amount() / 1000)};
    }

    /** The model frame for a unit, oriented toward its back. */
    public static ModelFrame frame(OilfieldStructures.Unit unit) {
        return ModelFrame.toward(unit.back(), 3, 4, 5);
    }

    @Override
    public @Nullable ModelFrame plantFrame() {
        // Unformed pumps have no frame, so nothing is drawn from the layout.
        return unit != null ? frame(unit) : null;
    }

    /**
     * Whether {@code box} (a world-space box) intersects any of the pumpjack's climbing zones, placed
     * by the unit's model frame relative to its minimum corner.
     */
    private static final Map<Direction, List<AABB>> CLIMB = new EnumMap<>(Direction.class);

    /**
     * The zones are cached in sixteenths relative to the unit's minimum corner and keyed only by
     * facing. The box is therefore shifted into that space, never the zones into world space. The
     * map is shared by every pumpjack and EnumMap is not thread-safe, hence the lock.
     */
    public boolean onLadder(AABB box) {
        OilfieldStructures.Unit shown = unit;
        if (shown == null) return false;
        // The zones depend only on the facing, so they are computed once per facing.
        List<AABB> zones;
        synchronized (CLIMB) {
            zones = CLIMB.computeIfAbsent(shown.back(), rotation -> {
                ModelFrame frame = frame(shown);
                List<AABB> built = new ArrayList<>();
                for (float[] zone : PumpjackLayout.climbBoxes()) {
                    float[] a = frame.worldPoint(zone[0], zone[1], zone[2]);
                    float[] b = frame.worldPoint(zone[3], zone[4], zone[5]);
                    // Sixteenths back to blocks.
                    built.add(new AABB(a[0] / 16, a[1] / 16, a[2] / 16, b[0] / 16, b[1] / 16, b[2] / 16));
                }
                return built;
            });
        }
        AABB local = box.move(-shown.min().getX(), -shown.min().getY(), -shown.min().getZ());
        for (AABB zone : zones) {
            if (zone.intersects(local)) return true;
        }
        return false;
    }

    /** Collision shapes of the plant, cached per facing. */
    private static final Map<Direction, VoxelShape[]> SHAPES = new EnumMap<>(Direction.class);

    @Override
    public VoxelShape[] plantShapes() {
        OilfieldStructures.Unit shown = unit;
        // Unformed pumps contribute no plant shapes.
        if (shown == null) return new VoxelShape[0];
        // The shapes depend only on the facing, so they are computed once per facing.
        synchronized (SHAPES) {
            return SHAPES.computeIfAbsent(shown.back(), rotation -> frame(shown).shapes(PumpjackLayout.solids()));
        }
    }

    /** Whether this pump is installed in a complete oilfield unit. */
    @Override
    public boolean isFormed() {
        return unit != null;
    }

    /** Asks for the unit to be (re-)detected on the next server tick. */
    @Override
    public void requestCheck() {
        this.checkRequested = true;
    }

    /** Detects the unit immediately (server only). */
    @Override
    public void checkNow() {
        if (level instanceof ServerLevel serverLevel) {
            // Cleared first so the next tick does not detect a second time.
            checkRequested = false;
            updateFormed(serverLevel);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level instanceof ServerLevel serverLevel && unit != null) {
            OilfieldStructures.unform(serverLevel, unit.parts(), pos, unit.min(), unit.max());
            // Cleared so that a later re-detection does not unform the same blocks again.
            unit = null;
        }
    }

    /**
     * Re-detects the unit. When it changed, the old unit is unformed and the new one, if any, is
     * formed.
     */
    private void updateFormed(ServerLevel level) {
        OilfieldStructures.Unit found = OilfieldStructures.findUnit(level, worldPosition, unit);
        // An unchanged unit, including still none, skips unforming, forming and the sync.
        if (Objects.equals(found, unit)) return;
        // The old unit is unformed before the new one is formed, so blocks shared by both end up
        // formed.
        if (unit != null) OilfieldStructures.unform(level, unit.parts(), null, unit.min(), unit.max());
        unit = found;
        if (found != null) {
            OilfieldStructures.form(level, found.parts(), worldPosition, found.back(), found.min(), found.max());
            MultiblockEffects.formed(level, found.min(), found.max());
            ArcforgeAdvancements.formed(level, this, null);
        }
        setRunning(false);
        setChanged();
        sync();
    }

    public OilfieldStructures.@Nullable Unit getUnit() {
        return unit;
    }

    // ShapedPlant forwards ---------------------------------------------------------------------

    @Override
    public Direction getStructureFacing() {
        return getFacing();
    }

    @Override
    public BlockPos getMinCorner() {
        // Unformed, both corners collapse onto the pump's own position.
        return unit != null ? unit.min() : worldPosition;
    }

    @Override
    public BlockPos getMaxCorner() {
        return unit != null ? unit.max() : worldPosition;
    }

    @Override
    public boolean isPart(BlockPos pos) {
        return unit != null && unit.contains(pos);
    }

    private void sync() {
        // Flag 2 sends the new state to clients without a neighbour update; nothing is sent on the
        // client side.
        if (level != null && !level.isClientSide()) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    // Server tick ------------------------------------------------------------------------------

    public void serverTick(ServerLevel level) {
        if (checkRequested) checkNow();
        usage = 0;
        rate = 0;
        // Usage and rate are zeroed before this return, so an unformed pump shows no draw or rate.
        // It also skips buckets and port pushes.
        if (unit == null) {
            this.status = MachineStatus.NOT_FORMED;
            setRunning(false);
            return;
        }
        portDefaults.tick(level, this);

        // Between reads the last value holds; before the first read the pump counts as unpowered.
        if (level.getGameTime() % REDSTONE_CHECK_INTERVAL == 0) {
            powered = isPowered(level);
        }

        this.status = controlState.isEnabled() && redstoneMode.canRun(powered)
                ? pump(level)
                : stoppedStatus();
        // Only actual pumping counts as running; every pause status stops the arm and the light.
        setRunning(status == MachineStatus.PUMPING);

        // Fill empty buckets from the input slot with crude into the output slot.
        BucketSlots.fill(items, SLOT_BUCKET_IN, SLOT_BUCKET_OUT, crude);

        if (level.getGameTime() % ArcforgeConfig.MULTIBLOCK_PUSH_INTERVAL.getAsInt() == 0) {
            MultiblockAutomation.pushOutputs(level, this, true);
        }

        // Forward the stroke depth when it has moved far enough to see, or when the pump stops
        // outright; smaller changes are not worth a packet.
        float shown = running ? share : 0;
        // syncedShare starts at -1, so the first tick always sends. The stop case sends even a
        // drop smaller than SPEED_STEP. Example: 0.03 to 0 is still forwarded so the crank halts.
        if (Math.abs(shown - syncedShare) >= SPEED_STEP || (shown == 0 && syncedShare != 0)) {
            syncedShare = shown;
            sync();
        }
    }

    /** Pump this tick: draws energy, takes crude from the deposit under the well at a rate that
     * follows what is left in it, and moves whole units into the crude tank. Returns the matching
     * pause status when there is no deposit, no tank room or not enough energy. */
    private MachineStatus pump(ServerLevel level) {
        OilDeposits.Deposit deposit = OilDeposits.at(level, unit.well());
        if (deposit == null) return MachineStatus.NO_OIL;
        // Both checks come before the energy draw, so a pump with no deposit or a full tank spends
        // no energy.
        if (crude.getSpace() <= 0) return MachineStatus.TANK_FULL;

        int perTick = ArcforgeConfig.PUMPJACK_ENERGY_PER_TICK.getAsInt();
        // On a failed draw, usage stays at the zero set at the start of the tick.
        if (!energy.consume(perTick)) return MachineStatus.NO_POWER;
        usage = perTick;

        OilDeposits deposits = OilDeposits.get(level.getServer());
        long left = deposits.remaining(deposit);
        double full = ArcforgeConfig.PUMPJACK_RATE.getAsInt();
        // The trickle setting is scaled down by 20 to a per-tick amount; the full rate is used as
        // it is.
        double trickle = ArcforgeConfig.PUMPJACK_TRICKLE.getAsInt() / 20.0;

        // The yield follows the deposit: a configured floor share plus a slope up to full rate with
        // what remains, never below the trickle. A drained deposit pumps only the trickle.
        if (left > 0) {
            double minShare = ArcforgeConfig.PUMPJACK_MIN_SHARE.getAsDouble();
            // (1 - minShare) * left is a double, so this is not integer division. Example: with a
            // floor of 0.25 and half the deposit left, share is 0.25 + 0.75 * 0.5 = 0.625.
            share = (float) (minShare + (1 - minShare) * left / deposit.amount());
            rate = Math.max(trickle, full * share);
        } else {
            rate = trickle;
            // A drained deposit still turns the crank at the trickle's fraction of full rate,
            // capped at 1 when the trickle exceeds full rate.
            share = (float) Math.min(1, trickle / full);
        }
        // Cap the pending amount so it cannot pile up while the tank is full.
        pending = Math.min(pending + rate, rate + 1);
        // Bounded by tank room; the fraction and any excess stay pending for later ticks.
        int whole = (int) Math.min(crude.getSpace(), Math.floor(pending));
        if (whole > 0) {
            pending -= whole;
            if (left > 0) {
                long taken = deposits.take(deposit, whole);
                // Never less than the trickle, even when the deposit gives out this tick.
                whole = (int) Math.max(taken, Math.min(whole, Math.round(trickle)));
            }
            Fluid oil = OilDeposits.oilAt(level, deposit, unit.well());
            try (Transaction tx = Transaction.openRoot()) {
                // The tank's own filter and room decide the final amount, and it replaces whole so
                // that the reported output matches what actually went in.
                whole = crude.insert(0, FluidResource.of(oil), whole, tx);
                tx.commit();
            }

            controlState.completed(java.util.List.of(), java.util.List.of(new FluidStack(oil, whole)), 0, 0);
            ArcforgeAdvancements.produced(this, ItemStack.EMPTY, oil, null);
        }
        setChanged();
        return MachineStatus.PUMPING;
    }

    /** A redstone signal at any part of the unit powers the pump. */
    private boolean isPowered(ServerLevel level) {
        for (BlockPos pos : unit.parts()) {
            if (level.hasNeighborSignal(pos)) return true;
        }
        return false;
    }

    private void setRunning(boolean running) {
        if (this.running != running) {
            this.running = running;
            setLit(running);
        }
    }

    /** Only lights up while formed; turning off is always allowed. */
    @Override
    protected void setLit(boolean lit) {
        // Lighting is refused while unformed, but turning the light off always passes.
        if (unit != null || !lit) super.setLit(lit);
    }

    /**
     * Advance the working arm to {@code now} and return its angle in degrees. Runs every frame the
     * pumpjack renders, so it advances by elapsed time rather than a frame count, and does not
     * advance at all while the pump is idle.
     */
    public float advanceCrank(float now) {
        // The first frame only records the time. A share of zero, or the initial -1, leaves the
        // arm where it is.
        if (lastFrame >= 0 && syncedShare > 0) {
            // The stroke depth sets the speed, with a floor so the arm never freezes.
            float speed = CRANK_SPEED * Math.max(MIN_CRANK_SHARE, syncedShare);
            // Cap the elapsed slice so a hitch doesn't jump the arm far.
            float elapsed = Math.max(0, Math.min(20.0f, now - lastFrame));
            // Elapsed and speed are never negative, so the angle stays in [0, 360).
            crankAngle = (crankAngle + elapsed * speed) % 360;
        }
        lastFrame = now;
        return crankAngle;
    }

    // Accessors --------------------------------------------------------------------------------

    public ConsumerEnergyHandler getEnergy() {
        return energy;
    }

    public FilteredFluidTank getCrude() {
        return crude;
    }

    public int getUsage() {
        return usage;
    }

    public double getRate() {
        return rate;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Bounding box of the whole unit, widened for the moving parts, for render culling.
     */
    public AABB getRenderBox() {
        // Widened by one block sideways and two vertically for the moving parts; unformed, just
        // the core block.
        return unit != null
                ? AABB.encapsulatingFullBlocks(unit.min(), unit.max()).inflate(1, 2, 1)
                : new AABB(worldPosition);
    }

    // Capabilities -----------------------------------------------------------------------------

    @Override
    public @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable SideMode mode) {
        // Items are exposed only unsided; no face mode gives access to the bucket slots.
        return mode == null ? bucketAutomation : null;
    }

    @Override
    public @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable SideMode mode) {
        // Crude can be drawn unsided or through output faces, never inserted.
        return mode == null || mode == SideMode.OUTPUT ? crudeOutput : null;
    }

    // Energy is accepted unsided, or on faces configured for energy.
    @Override
    public @Nullable EnergyHandler energyHandlerAt(BlockPos pos, @Nullable Direction side) {
        if (side == null) return energy;
        // Sided energy is accepted only on faces whose mode is ENERGY.
        return faceMode(pos, side) == SideMode.ENERGY ? energy : null;
    }

    @Override
    public ConnectionMode getConduitConnection(SideMode mode, ConduitType type) {
        return switch (type) {
            case ENERGY -> mode == SideMode.ENERGY ? ConnectionMode.INPUT : ConnectionMode.NONE;
            case FLUID -> mode == SideMode.OUTPUT ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            default -> ConnectionMode.NONE;
        };
    }

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        // An unformed pump connects to no conduit on any side.
        return isFormed() ? conduitConnectionAt(worldPosition, side, type) : ConnectionMode.NONE;
    }

    @Override
    protected void onSideConfigChanged() {
        setChanged();
        // The refresh runs only while formed, because it needs the unit's corners.
        if (level != null && unit != null) MultiblockAutomation.refresh(level, unit.min(), unit.max());
    }

    // Persistence & sync -----------------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Only the well and facing are stored, and the unit is rebuilt from them. A missing well
        // loads as unformed, and a missing facing defaults to data value 0.
        unit = input.getLong("well").map(well -> new OilfieldStructures.Unit(BlockPos.of(well),
                Direction.from2DDataValue(input.getIntOr("back", 0)))).orElse(null);
        energy.deserialize(input.childOrEmpty("energy"));
        crude.deserialize(input.childOrEmpty("crude"));
        pending = input.getDoubleOr("pending", 0);
        running = input.getBooleanOr("running", false);
        // Resume at the saved stroke depth.
        syncedShare = input.getFloatOr("speed", 0);
        portDefaults.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (unit != null) {
            output.putLong("well", unit.well().asLong());
            output.putInt("back", unit.back().get2DDataValue());
        }
        energy.serialize(output.child("energy"));
        crude.serialize(output.child("crude"));
        output.putDouble("pending", pending);
        output.putBoolean("running", running);
        // Clamped so the unsynced -1 is never written.
        output.putFloat("speed", Math.max(0, syncedShare));
        portDefaults.save(output);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries the saved fields the client needs, such as running, the share and
        // the unit.
        return saveCustomOnly(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.arcforge.pumpjack");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new PumpjackMenu(containerId, inventory, worldPosition, items, data);
    }
}
