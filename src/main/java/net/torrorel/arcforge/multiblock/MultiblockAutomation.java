/*
 * Glue shared by the multiblock structures. registerCapabilities, hooked to the mod event bus by
 * register, makes every multiblock part answer capability queries through its formed controller.
 * refresh invalidates those cached answers and refreshes nearby conduits after a structure's
 * blocks change. The pushOutputs overloads and pushFluids walk the controller's ports from
 * MultiblockPorts and move items or fluids out of the controller's handlers through one shared
 * MachineOutputs.
 */
package net.torrorel.arcforge.multiblock;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.block.conduit.ConduitBlock;
import net.torrorel.arcforge.machine.MachineOutputs;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModCapabilities;

import org.jspecify.annotations.Nullable;

/** Automation shared by multiblock structures. */
public final class MultiblockAutomation {
    private static final MachineOutputs OUTPUTS = new MachineOutputs();
    /**
     * Default per-port fluid limit for pushOutputs, in mB.
     */
    private static final int FLUID_PUSH = 1000;

    private MultiblockAutomation() {
    }

    /** Invalidates the capabilities of a structure's box and refreshes the conduits around it. */
    public static void refresh(Level level, BlockPos min, BlockPos max) {
        // Covers every position of the box, bounds included.
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            level.invalidateCapabilities(pos);
            ConduitBlock.refreshAround(level, pos);
        }
    }

    /** Pushes items out of the OUTPUT ports. */
    public static void pushOutputs(ServerLevel level, MultiblockController controller) {
        pushOutputs(level, controller, false);
    }

    /** Pushes items, and fluids when {@code fluids}, out of the OUTPUT ports. */
    public static void pushOutputs(ServerLevel level, MultiblockController controller, boolean fluids) {
        pushOutputs(level, controller, fluids, FLUID_PUSH);
    }

    /** As {@link #pushOutputs(ServerLevel, MultiblockController, boolean)}, at most {@code limit} mB a port. */
    public static void pushOutputs(ServerLevel level, MultiblockController controller, boolean fluids, int limit) {
        ResourceHandler<ItemResource> items = controller.getItemHandler(SideMode.OUTPUT);
        // The fluid handler is only fetched when fluids are requested; with neither handler
        // present the ports are not listed at all.
        ResourceHandler<FluidResource> tank = fluids ? controller.getFluidHandler(SideMode.OUTPUT) : null;
        if (items == null && tank == null) {
            return;
        }
        for (MultiblockPorts.Port port : MultiblockPorts.list(level, controller)) {
            if (port.mode() != SideMode.OUTPUT) {
                continue;
            }
            if (items != null) {
                // Items move at most MachineOutputs.ITEMS_PER_TICK per port per call.
                OUTPUTS.pushItems(level, port.pos(), port.face(), items, MachineOutputs.ITEMS_PER_TICK);
            }
            if (tank != null) {
                OUTPUTS.pushFluid(level, port.pos(), port.face(), tank, limit);
            }
        }
    }

    /** Pushes fluids out of the ports whose mode is in {@code modes}, at most {@code maxPerPush} mB a port. */
    public static void pushFluids(ServerLevel level, MultiblockController controller, Set<SideMode> modes, int maxPerPush) {
        for (MultiblockPorts.Port port : MultiblockPorts.list(level, controller)) {
            if (modes.contains(port.mode())) {
                // The handler is chosen by each port's own mode, so ports of different modes in
                // the set can drain different tanks.
                ResourceHandler<FluidResource> tank = controller.getFluidHandler(port.mode());
                if (tank != null) {
                    OUTPUTS.pushFluid(level, port.pos(), port.face(), tank, maxPerPush);
                }
            }
        }
    }

    /** The formed controller answering for a part's face, or null. */
    private static @Nullable MultiblockController owner(Level level, BlockPos pos) {
        // A part that is itself a formed controller answers for itself; otherwise
        // Multiblocks.controllerAt finds the owner, and either result is dropped unless it is
        // formed.
        MultiblockController controller = level.getBlockEntity(pos) instanceof MultiblockController own && own.isFormed()
                ? own : Multiblocks.controllerAt(level, pos);
        return controller != null && controller.isFormed() ? controller : null;
    }

    /** Routes the parts' capabilities to their controllers' handlers for the face's port. */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        Block[] parts = ModBlocks.multiblockParts();
        event.registerBlock(Capabilities.Item.BLOCK, (level, pos, state, be, side) -> {
            MultiblockController c = owner(level, pos);
            // A face set to NONE exposes nothing; a null side asks the controller for its handler
            // with a null mode.
            return c == null || side != null && c.faceMode(pos, side) == SideMode.NONE ? null
                    : c.getItemHandler(side == null ? null : c.faceMode(pos, side));
        }, parts);
        event.registerBlock(Capabilities.Fluid.BLOCK, (level, pos, state, be, side) -> {
            MultiblockController c = owner(level, pos);
            return c == null || side != null && c.faceMode(pos, side) == SideMode.NONE ? null
                    : c.getFluidHandler(side == null ? null : c.faceMode(pos, side));
        }, parts);
        event.registerBlock(Capabilities.Energy.BLOCK, (level, pos, state, be, side) -> {
            MultiblockController c = owner(level, pos);
            // Energy and heat skip the face-mode check and pass the position and side straight to
            // the controller.
            return c == null ? null : c.energyHandlerAt(pos, side);
        }, parts);
        event.registerBlock(ModCapabilities.HEAT, (level, pos, state, be, side) -> {
            MultiblockController c = owner(level, pos);
            return c == null ? null : c.heatHandlerAt(pos, side);
        }, parts);
    }

    public static void register(IEventBus modEventBus) {
        // The capability providers exist only once this listener is added to the mod event bus,
        // before RegisterCapabilitiesEvent fires.
        modEventBus.addListener(RegisterCapabilitiesEvent.class, MultiblockAutomation::registerCapabilities);
    }
}
