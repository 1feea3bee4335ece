/*
 * Moves resources each game tick between the machine faces that one connected set of conduits
 * touches. Construction reads every member's block state once: it lists output faces as sources
 * and input faces as sinks, and takes the rate from the weakest tier. Nothing changes these lists
 * afterwards. tick runs at most once per game time however many members call it, spends one shared
 * budget over every source and sink pair in list order, and dispatches by conduit type to the
 * matching move helper. Liquid and gas networks then push the fluid moved, or none, to the member
 * block entities, counting each sync.
 */
package net.torrorel.arcforge.conduit.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandlerUtil;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.block.conduit.ConduitBlock;
import net.torrorel.arcforge.blockentity.conduit.ConduitBlockEntity;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.heat.HeatHandler;
import net.torrorel.arcforge.registry.ModCapabilities;

import org.jspecify.annotations.Nullable;

/**
 * Conduits of one type joined by pipes. Each tick it moves what the machines on its output faces
 * give into the handlers on its input faces, up to the rate of its weakest conduit.
 *
 * @param <T> the handler the network moves between
 */
public class ConduitNetwork<T> {
    /** Ticks between item moves. */
    private static final int ITEM_INTERVAL = 10;

    /** A machine face the network touches: the block beside a member and its face toward it. */
    private record Endpoint(BlockPos pos, Direction face) {
    }

    private final ConduitType type;
    private final BlockCapability<T, @Nullable Direction> capability;
    /**
     * Copied, so later changes to the caller's list don't alter the network.
     */
    private final List<BlockPos> members;
    /**
     * Each endpoint is the neighbour block and its face back toward the conduit; sources come from
     * OUTPUT sides and sinks from INPUT sides.
     */
    private final List<Endpoint> sources = new ArrayList<>();
    private final List<Endpoint> sinks = new ArrayList<>();
    /**
     * The budget for one tick, or for one item move; computed once per network.
     */
    private final int rate;
    /**
     * Starts at Long.MIN_VALUE, so the first call to tick always does its work.
     */
    private long lastTick = Long.MIN_VALUE;
    private int insertCalls;
    private int syncs;
    private int insertCallsPerSecond;
    private int syncsPerSecond;
    /** The fluid shown in the members, EMPTY when none flows. */
    private Fluid shown = Fluids.EMPTY;
    /**
     * The fluid last moved in the current tick. It is reset each tick, so it stays null when
     * nothing flowed.
     */
    private @Nullable Fluid moved;

    private ConduitNetwork(ServerLevel level, ConduitType type, BlockCapability<T, @Nullable Direction> capability,
                           List<BlockPos> members) {
        this.type = type;
        this.capability = capability;
        this.members = List.copyOf(members);
        // Starts at the strongest tier, so any lower-tier member lowers it; only ConduitBlock
        // members are compared.
        ConduitTier weakest = ConduitTier.ARCFORGED;
        for (BlockPos pos : members) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof ConduitBlock conduit && conduit.getTier().ordinal() < weakest.ordinal()) {
                weakest = conduit.getTier();
            }
            for (Direction side : Direction.values()) {
                ConnectionMode mode = ConduitBlock.mode(state, side);
                // Example: a conduit with its NORTH side set to OUTPUT yields the block to the
                // north, read through its SOUTH face.
                Endpoint endpoint = new Endpoint(pos.relative(side), side.getOpposite());
                // PIPE and NONE sides add no endpoint.
                if (mode == ConnectionMode.OUTPUT) sources.add(endpoint);
                else if (mode == ConnectionMode.INPUT) sinks.add(endpoint);
            }
        }
        this.rate = rate(type, weakest);
    }

    static ConduitNetwork<?> create(ServerLevel level, ConduitType type, List<BlockPos> members) {
        return new ConduitNetwork<>(level, type, capability(type), members);
    }

    /** The handler a conduit of {@code type} moves through. */
    public static BlockCapability<?, @Nullable Direction> capability(ConduitType type) {
        return switch (type) {
            case ITEM -> Capabilities.Item.BLOCK;
            // Gas shares the fluid capability, so liquid and gas conduits move through the same
            // handler type.
            case FLUID, GAS -> Capabilities.Fluid.BLOCK;
            case ENERGY -> Capabilities.Energy.BLOCK;
            case THERMAL -> ModCapabilities.HEAT;
        };
    }

    /** Per tick (items: per move); fluids and items have no tier rate of their own, so they quadruple per tier. */
    private static int rate(ConduitType type, ConduitTier tier) {
        return switch (type) {
            case ENERGY -> tier.energyPerTick();
            case THERMAL -> tier.heatPerTick();
            // Each tier shifts by two more bits: fluid and gas give 250, 1000, 4000 and 16000 from
            // WROUGHT to ARCFORGED, and items give 4, 16, 64 and 256.
            case FLUID, GAS -> 250 << (2 * tier.ordinal());
            case ITEM -> 4 << (2 * tier.ordinal());
        };
    }

    /** Member positions, starting from the conduit the network was found from. */
    public List<BlockPos> getMembers() {
        return members;
    }

    public int getInsertCallsPerSecond() {
        return insertCallsPerSecond;
    }

    public int getSyncsPerSecond() {
        return syncsPerSecond;
    }

    public int getSourceCount() {
        return sources.size();
    }

    public int getSinkCount() {
        return sinks.size();
    }

    /** Runs once per game tick, whichever member asks first. */
    void tick(ServerLevel level) {
        long time = level.getGameTime();
        // Every member may call this in the same tick, but only the first call for a given game
        // time does the work.
        if (time == lastTick) return;
        lastTick = time;
        // Every 20 ticks the counters are published and cleared, so the getters report the
        // previous 20 ticks.
        if (time % 20 == 0) {
            insertCallsPerSecond = insertCalls;
            syncsPerSecond = syncs;
            insertCalls = 0;
            syncs = 0;
        }
        // Item networks move only every 10th tick, but the counter roll above still runs on every
        // tick.
        if (type == ConduitType.ITEM && time % ITEM_INTERVAL != 0) return;
        moved = null;
        // The budget is shared by every source and sink pair, so sinks earlier in the list are
        // served first.
        int budget = rate;
        for (Endpoint source : sources) {
            // Unloaded positions give a null handler, and a null handler skips the inner loop
            // entirely.
            T from = level.isLoaded(source.pos()) ? level.getCapability(capability, source.pos(), source.face()) : null;
            for (int i = 0; from != null && i < sinks.size() && budget > 0; i++) {
                Endpoint sink = sinks.get(i);
                T to = level.isLoaded(sink.pos()) ? level.getCapability(capability, sink.pos(), sink.face()) : null;
                if (to == null) continue;
                insertCalls++;
                // move never returns more than the budget, so the budget never goes below 0. For
                // example, with a rate of 250, a first sink that takes 200 leaves 50 for the rest.
                budget -= move(from, to, budget);
            }
        }
        // Only fluid and gas are shown; EMPTY is sent when nothing moved this tick.
        if (type == ConduitType.FLUID || type == ConduitType.GAS) show(level, moved == null ? Fluids.EMPTY : moved);
    }

    @SuppressWarnings("unchecked")
    private int move(T from, T to, int max) {
        return switch (type) {
            case ENERGY -> EnergyHandlerUtil.move((EnergyHandler) from, (EnergyHandler) to, max, null);
            case THERMAL -> moveHeat((HeatHandler) from, (HeatHandler) to, max);
            // The filter accepts every item resource, so any stack the source offers can move.
            case ITEM -> ResourceHandlerUtil.move((ResourceHandler<ItemResource>) from,
                    (ResourceHandler<ItemResource>) to, resource -> true, max, null);
            case FLUID, GAS -> moveFluid((ResourceHandler<FluidResource>) from, (ResourceHandler<FluidResource>) to, max);
        };
    }

    private static int moveHeat(HeatHandler from, HeatHandler to, int max) {
        // Heat only flows downhill; the simulated pair fixes the amount first.
        if (from.getTemperature() <= to.getTemperature()) return 0;
        // Both calls simulate first. If the source can give 50 and the sink accepts 30, taken is
        // 30.
        int taken = to.receiveHeat(from.extractHeat(max, true), true);
        // The real extraction is only the simulated amount, and the sink receives exactly what was
        // extracted.
        return taken > 0 ? to.receiveHeat(from.extractHeat(taken, false), false) : 0;
    }

    private int moveFluid(ResourceHandler<FluidResource> from, ResourceHandler<FluidResource> to, int max) {
        int total = 0;
        // Walks the source's slots until max is reached, moving only what each slot holds.
        for (int i = 0; i < from.size() && total < max; i++) {
            FluidResource resource = from.getResource(i);
            if (resource.isEmpty()) continue;
            // The filter matches only this slot's resource, so one call never mixes fluids.
            int amount = ResourceHandlerUtil.move(from, to, resource::equals, max - total, null);
            // The last slot that moves anything decides which fluid is shown.
            if (amount > 0) moved = resource.getFluid();
            total += amount;
        }
        return total;
    }

    /** Shows the flowing fluid in every member and sends it to the players watching. */
    private void show(ServerLevel level, Fluid fluid) {
        // An unchanged fluid returns early, so a steady flow sends no syncs.
        if (fluid == shown) return;
        shown = fluid;
        boolean gas = type == ConduitType.GAS;
        // Liquids are shown as a stack of the network rate; gas sends an empty stack and passes
        // its fluid as the second argument instead.
        FluidStack stack = gas || fluid == Fluids.EMPTY ? FluidStack.EMPTY : new FluidStack(fluid, rate);
        for (BlockPos pos : members) {
            if (level.getBlockEntity(pos) instanceof ConduitBlockEntity conduit) {
                conduit.sync(stack, gas ? fluid : Fluids.EMPTY);
                syncs++;
            }
        }
    }
}
