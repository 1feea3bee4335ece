package net.torrorel.arcforge.machine.output;

import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.ContainerData;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.block.logistics.HeatPipeBlock;
import net.torrorel.arcforge.blockentity.conduit.ConduitBlockEntity;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.heat.HeatHandler;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.registry.ModCapabilities;
import net.torrorel.arcforge.steam.SteamGrade;

import org.jspecify.annotations.Nullable;

/**
 * Detects a machine whose output is held back: it is producing and connected,
 * its buffer is full, and it hands out noticeably less than it could produce.
 */
public final class OutputLimit {

    /** GIVEN, COULD, UNIT. */
    public static final int DATA_VALUES = 3;

    /**
     * Indices into the synced data. DATA_VALUES must cover all three.
     */
    private static final int DATA_GIVEN = 0;
    private static final int DATA_COULD = 1;
    private static final int DATA_UNIT = 2;

    /** Smoothing weight applied to the given/could rates. */
    private static final double SMOOTHING = 0.1;
    /** How often, in ticks, the connection check runs. */
    private static final int CONNECTION_CHECK_INTERVAL = 20;
    /** How long, in ticks, the readout stays valid after the last tick. */
    private static final int STALE_TICKS = 20;

    private final Unit unit;

    /**
     * -1 means there is no baseline yet, so the first tick counts nothing as given.
     */
    private long lastDrained = -1;
    private double given;
    private double could;
    private int heldTicks;
    private boolean limited;
    /**
     * Whether the output has somewhere to go: either it visibly moved, or the
     * connection probe found a taker. Cached every
     * {@link #CONNECTION_CHECK_INTERVAL} ticks.
     */
    private boolean connected;
    /**
     * MIN_VALUE means check on the next producing tick.
     */
    private long connectionCheckedAt = Long.MIN_VALUE;
    /** Game time of the last tick, for the staleness check in {@link #shown(long)}. */
    private long tickedAt = Long.MIN_VALUE;

    public OutputLimit(Unit unit) {
        this.unit = unit;
    }

    public Unit unit() {
        return unit;
    }

    /**
     * Call once per server tick. {@code stored}/{@code limit} describe the
     * output buffer; {@code drainedCumulative} is the running total the machine
     * has handed out; {@code couldThisTick} is what it could produce this tick;
     * {@code connectionProbe} is only queried on connection checks while
     * producing and when the output has not visibly moved.
     */
    public void tick(ServerLevel level, boolean producing, BooleanSupplier connectionProbe,
            long stored, long limit, long drainedCumulative, int couldThisTick) {
        // A total that went backwards counts as 0 for this tick instead of a negative amount. The
        // new total becomes the baseline.
        long givenThisTick = lastDrained >= 0 && drainedCumulative >= lastDrained
                ? drainedCumulative - lastDrained : 0;
        lastDrained = drainedCumulative;
        given += (givenThisTick - given) * SMOOTHING;
        // Negative capacity is treated as 0.
        could += (Math.max(0, couldThisTick) - could) * SMOOTHING;

        long now = level.getGameTime();
        tickedAt = now;
        if (!producing) {
            // Check again right away once production resumes.
            connectionCheckedAt = Long.MIN_VALUE;
        } else if (connectionCheckedAt == Long.MIN_VALUE
                || now - connectionCheckedAt >= CONNECTION_CHECK_INTERVAL) {
            connectionCheckedAt = now;
            // Output that visibly moves counts as connected without probing.
            connected = given >= 1.0 || connectionProbe.getAsBoolean();
        }

        // Limited only when the buffer is full AND giving falls short of what it could.
        boolean full = limit > 0 && stored * 100 >= limit * ArcforgeConfig.OUTPUT_LIMIT_FULL_PERCENT.getAsInt();
        // With a shortfall percent of 20 and a smoothed could of 100, the output is short only
        // while smoothed given is below 80.
        boolean shortfall = couldThisTick > 0
                && given * 100 < could * (100 - ArcforgeConfig.OUTPUT_LIMIT_SHORTFALL_PERCENT.getAsInt());
        if (producing && connected && full && shortfall) {
            // never wraps to negative (which would read as not-limited and reset the delay)
            heldTicks = Math.min(heldTicks + 1, Integer.MAX_VALUE - 1);
        } else {
            heldTicks = 0;
        }
        // The condition must hold for the configured number of consecutive ticks. Any break resets
        // the count to 0.
        limited = heldTicks >= ArcforgeConfig.OUTPUT_LIMIT_DELAY.getAsInt();
    }

    public boolean isLimited() {
        return limited;
    }

    /** The readout without a freshness check, or null while not limited. */
    public @Nullable Shown shown() {
        // Rounded to the nearest whole unit: 79.6 shows as 80.
        return limited ? new Shown((int) Math.round(given), (int) Math.round(could), unit) : null;
    }

    /**
     * The readout at the given game time: null once the machine has not ticked
     * for more than {@link #STALE_TICKS} ticks, or while not limited.
     */
    public @Nullable Shown shown(long gameTime) {
        // A machine that stops ticking, for example when unloaded, stops showing a readout after
        // STALE_TICKS.
        return gameTime - tickedAt <= STALE_TICKS ? shown() : null;
    }

    /**
     * Clears the limited state. lastDrained and the smoothed rates are kept.
     */
    public void reset() {
        heldTicks = 0;
        limited = false;
    }

    /**
     * The server-side synced view of the readout.
     */
    public ContainerData data(LongSupplier gameTime) {
        return new WideIntContainerData(DATA_VALUES) {
            @Override
            protected int getValue(int index) {
                // Computed on every read, so the staleness check runs at sync time rather than at
                // the last tick.
                Shown shown = OutputLimit.this.shown(gameTime.getAsLong());
                if (shown == null) {
                    // unit ids are 1-based, 0 means none
                    return 0;
                }
                return switch (index) {
                    case DATA_GIVEN -> shown.given();
                    case DATA_COULD -> shown.could();
                    // The default branch covers DATA_UNIT and stores ordinal + 1, matching the
                    // decoding in read.
                    default -> shown.unit().ordinal() + 1;
                };
            }
        };
    }

    /** A client view. */
    public static ContainerData emptyData() {
        return WideIntContainerData.client(DATA_VALUES);
    }

    public static @Nullable Shown read(ContainerData data) {
        int unit = WideIntContainerData.read(data, DATA_UNIT);
        // A unit of 0 or out of range means no readout, so given and could are not read.
        if (unit <= 0 || unit > Unit.values().length) {
            return null;
        }
        return new Shown(
                WideIntContainerData.read(data, DATA_GIVEN),
                WideIntContainerData.read(data, DATA_COULD),
                Unit.values()[unit - 1]);
    }

    /**
     * Whether any face configured with the given mode leads somewhere that
     * takes the output.
     */
    public static boolean anyFaceTakes(ServerLevel level, BlockPos pos, Direction facing,
            SideConfig sides, SideMode mode, Unit unit) {
        // The config lookup is relative to the machine's facing. The world direction is what gets
        // probed.
        for (Direction output : Direction.values()) {
            if (sides.get(facing, output) == mode && takes(level, pos, output, unit)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether any multiblock port with the given mode leads somewhere that
     * takes the output.
     */
    public static boolean anyPortTakes(ServerLevel level, MultiblockController controller,
            SideMode mode, Unit unit) {
        for (MultiblockPorts.Port port : MultiblockPorts.list(level, controller)) {
            if (port.mode() == mode && takes(level, port.pos(), port.face(), unit)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether {@code pos}'s {@code face} leads somewhere the output can go: a
     * handler that accepts the family's resource, a conduit of the matching
     * type, or, for heat, a heat pipe end facing back.
     */
    public static boolean takes(ServerLevel level, BlockPos pos, Direction face, Unit unit) {
        BlockPos side = pos.relative(face);
        // An unloaded neighbour counts as not taking, so probing never reaches into an unloaded
        // chunk.
        if (!level.isLoaded(side)) {
            return false;
        }
        BlockCapability<?, @Nullable Direction> capability = switch (unit) {
            case HU -> ModCapabilities.HEAT;
            case FE -> Capabilities.Energy.BLOCK;
            case STEAM -> Capabilities.Fluid.BLOCK;
        };
        // Asked from the neighbour's side, facing back toward this machine.
        if (accepts(level.getCapability(capability, side, face.getOpposite()), unit)) {
            return true;
        }
        // A conduit counts by type alone, whether or not it has room right now.
        if (level.getBlockEntity(side) instanceof ConduitBlockEntity conduit) {
            return switch (unit) {
                case HU -> conduit.getConduitType() == ConduitType.THERMAL;
                case FE -> conduit.getConduitType() == ConduitType.ENERGY;
                case STEAM -> conduit.getConduitType() == ConduitType.GAS;
            };
        }
        return unit == Unit.HU
                && HeatPipeBlock.isEndFacing(level.getBlockState(side), face.getOpposite());
    }

    /** Simulates inserting one unit into the handler; the transaction is never committed. */
    private static boolean accepts(@Nullable Object handler, Unit unit) {
        if (handler == null) {
            return false;
        }
        // The root transaction closes without commit, so the test inserts are rolled back. Heat
        // uses its simulate flag instead.
        try (Transaction tx = Transaction.openRoot()) {
            return switch (unit) {
                case HU -> ((HeatHandler) handler).receiveHeat(1, true) > 0;
                case FE -> ((EnergyHandler) handler).insert(1, tx) > 0;
                case STEAM -> {
                    // Any steam grade accepted in any slot counts.
                    var fluids = (ResourceHandler<FluidResource>) handler;
                    // Stops at the first grade and slot pair that accepts at least 1.
                    for (SteamGrade grade : SteamGrade.values()) {
                        for (int i = 0; i < fluids.size(); i++) {
                            if (fluids.insert(i, grade.resource(), 1, tx) > 0) {
                                yield true;
                            }
                        }
                    }
                    yield false;
                }
            };
        }
    }

    /** The resource family being limited. */
    public enum Unit {
        HU("hu"),
        FE("fe"),
        STEAM("steam");

        private final String key;

        Unit(String key) {
            // Suffix of the translation key for the unit's rate name.
            this.key = key;
        }

        public Component rateName() {
            return Component.translatable(
                    "gui.arcforge.output_limited.unit." + key);
        }
    }

    /** The rates as displayed: rounded smoothed GIVEN and COULD, and the unit. */
    public record Shown(int given, int could, Unit unit) {

        public Component line() {
            return Component.translatable(
                    "gui.arcforge.output_limited", grouped(given), grouped(could), unit.rateName());
        }

        public Component shortLine() {
            return Component.translatable(
                    "gui.arcforge.output_limited.short", grouped(given), grouped(could), unit.rateName());
        }

        private static String grouped(int value) {
            // Locale.ROOT always groups with commas, so 12345 becomes "12,345".
            return String.format(Locale.ROOT, "%,d", value);
        }
    }
}
