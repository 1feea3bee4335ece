package net.torrorel.arcforge.blockentity.logistics;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandlerUtil;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.block.conduit.ConduitBlock;
import net.torrorel.arcforge.block.logistics.LinkConduitBlock;
import net.torrorel.arcforge.block.logistics.WiredMachineLinkBlock;
import net.torrorel.arcforge.conduit.ConduitConnectable;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.heat.HeatHandler;
import net.torrorel.arcforge.machine.config.RelativeSide;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.machine.link.LinkableMachine;
import net.torrorel.arcforge.machine.link.MachineLink;
import net.torrorel.arcforge.machine.link.MachineLinks;
import net.torrorel.arcforge.menu.logistics.WiredMachineLinkMenu;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.PortFaces;
import net.torrorel.arcforge.multiblock.PortStore;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModCapabilities;
import net.torrorel.arcforge.security.Owned;
import net.torrorel.arcforge.security.Ownership;
import net.torrorel.arcforge.security.SecurityRules;

import org.jspecify.annotations.Nullable;

/**
 * Wired Machine Link {@link LinkableMachine} front end.

It follows a run of {@link LinkConduitBlock} from its cable face to the machine plugged in at the end, and
exposes that machine's capabilities on its own faces, one configurable {@link SideMode} per face. The trace
repeats periodically or when requested, and the result is cached in saved and synced fields.*/
public class WiredMachineLinkBlockEntity extends BlockEntity implements MenuProvider, Owned, ConduitConnectable {

    /** Ticks between periodic re-traces. */
    private static final int TRACE_INTERVAL = 20;
    /** Items and fluid (mB) moved per face on each eject cycle. */
    private static final int ITEMS_PER_FACE = 16;
    /**
     * One bucket, in mB.
     */
    private static final int FLUID_PER_FACE = 1000;

    /** Why the trace ends where it does. */
    public enum Status implements StringRepresentable {
        LINKED("linked"),
        NO_CABLE("no_cable"),
        BROKEN("broken"),
        TOO_LONG("too_long"),
        NO_MACHINE("no_machine"),
        TAKEN("taken"),
        NO_ACCESS("no_access");

        public static final Codec<Status> CODEC = StringRepresentable.fromEnum(Status::values);

        private final String name;

        Status(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        public Component description() {
            return Component.translatable("gui.arcforge.wired_machine_link.status." + name);
        }

        public static Status byId(int id) {
            Status[] values = values();
            // An id outside the enum range falls back to NO_CABLE.
            return id >= 0 && id < values.length ? values[id] : NO_CABLE;
        }
    }

    /**
     * Ownership changes mark the block entity dirty and reach the clients.
     */
    private final Ownership ownership = new Ownership(this::changed);

    // Saved and synced: Chosen faces, status, the bound machine and its name, the linked side relative to the
    // machine, and the run length.
    private PortFaces faces = PortFaces.NONE;
    private Status status = Status.NO_CABLE;
    /** The face where the cable enters the block ({@link LinkConduitBlock#cableFace}). It shows as
     * {@link SideMode#MACHINE_LINK} and accepts no side mode. */
    private @Nullable Direction cableFace;
    private @Nullable BlockPos machinePos;
    /** The hop found by the trace; capabilities are served through it. */
    private @Nullable MachineLink link;
    private Component machineName = Component.empty();
    private @Nullable RelativeSide machineSide;
    private int distance;
    /** The lit cable run of the last trace; not saved. */
    private final Set<BlockPos> run = new HashSet<>();

    /** Re-trace on the next tick; otherwise the trace repeats every {@link #TRACE_INTERVAL} ticks. */
    private boolean traceRequested = true;
    private int traceWait;

    // Cached capability targets for the push.
    private final Map<Direction, BlockCapabilityCache<ResourceHandler<ItemResource>, @Nullable Direction>> itemTargets =
            new EnumMap<>(Direction.class);
    private final Map<Direction, BlockCapabilityCache<ResourceHandler<FluidResource>, @Nullable Direction>> fluidTargets =
            new EnumMap<>(Direction.class);
    private final Map<Direction, BlockCapabilityCache<EnergyHandler, @Nullable Direction>> energyTargets =
            new EnumMap<>(Direction.class);
    private final Map<Direction, BlockCapabilityCache<HeatHandler, @Nullable Direction>> heatTargets =
            new EnumMap<>(Direction.class);

    public WiredMachineLinkBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.WIRED_MACHINE_LINK.get(), pos, state);
    }

    @Override
    public Ownership ownership() {
        return ownership;
    }

    public Direction getFacing() {
        return getBlockState().getValue(WiredMachineLinkBlock.FACING);
    }

    public Status getStatus() {
        return status;
    }

    public boolean isLinked() {
        return status == Status.LINKED;
    }

    public Component getMachineName() {
        return machineName;
    }

    public @Nullable RelativeSide getMachineSide() {
        return machineSide;
    }

    public int getDistance() {
        return distance;
    }

    /** The face where the cable enters the block. */
    public @Nullable Direction getCableFace() {
        return cableFace;
    }

    /** The side mode of a world-space face. The cable face answers {@link SideMode#MACHINE_LINK}. */
    public SideMode getFaceMode(Direction face) {
        // The cable face always answers MACHINE_LINK, whatever mode is stored for it.
        return face == cableFace ? SideMode.MACHINE_LINK : faces.get(face);
    }

    /** The side mode of the face on that side, relative to the block's facing. */
    public SideMode getFaceMode(RelativeSide side) {
        return getFaceMode(side.toDirection(getFacing()));
    }

    public boolean isLinkedTo(LinkableMachine machine) {
        return status == Status.LINKED && machine.getBlockPos().equals(machinePos);
    }

    public @Nullable LinkableMachine linkedMachine() {
        // A position is read only when it is loaded and the status is LINKED.
        if (status != Status.LINKED || machinePos == null || level == null || !level.isLoaded(machinePos)) {
            return null;
        }
        return level.getBlockEntity(machinePos) instanceof LinkableMachine machine ? machine : null;
    }

    /** The menu's cycle buttons: Action 0 steps forward through the linked machine's modes, 1 steps back, anything
    else clears the face. Nothing happens on the cable face or without a linked machine. */
    public void cycleFace(RelativeSide side, int action) {
        Direction face = side.toDirection(getFacing());
        LinkableMachine machine = linkedMachine();

        if (face == cableFace || machine == null) {
            return;
        }

        List<SideMode> modes = MachineLinks.modes(machine);
        // A mode not in the machine's list counts as index 0. With three modes, forward then gives
        // index 1 and back gives index 2.
        int index = Math.max(0, modes.indexOf(faces.get(face)));
        SideMode mode = switch (action) {
            case 0 -> modes.get((index + 1) % modes.size());
            // Adding the size before subtracting keeps the index non-negative; from index 0 with
            // three modes, back gives 2.
            case 1 -> modes.get((index + modes.size() - 1) % modes.size());
            default -> SideMode.NONE;
        };
        setFace(face, mode);
    }

    public void setFace(Direction face, SideMode mode) {
        // The cable owns its face, and MACHINE_LINK is never stored.
        if (face == cableFace || mode == SideMode.MACHINE_LINK || faces.get(face) == mode) {
            return;
        }

        faces = faces.with(face, mode);
        changed();
    }

    /** A face only acts if its mode is one the linked machine allows; NONE and MACHINE_LINK never do. Used by the
    capability, the conduit connection and the push alike. */
    private boolean available(LinkableMachine machine, SideMode mode) {
        return mode != SideMode.NONE
                && mode != SideMode.MACHINE_LINK
                && machine.getAllowedSideModes().contains(mode);
    }

    /** The linked machine's capability behind the chosen face. The cable face, the null side and the client expose
    nothing, and the face must be {@link #available}. */
    public <T> @Nullable T handler(BlockCapability<T, @Nullable Direction> capability, @Nullable Direction side) {
        // The null side and the cable face never expose a capability.
        if (side == null || side == cableFace || link == null) {
            return null;
        }

        if (level == null || level.isClientSide()) {
            return null;
        }

        LinkableMachine machine = linkedMachine();
        SideMode mode = faces.get(side);

        return machine == null || !available(machine, mode)
                ? null
                : MachineLinks.handler(level, machine, link, capability, mode);
    }

    /** How a conduit on that face connects, decided by the linked machine for the face's mode. */
    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        LinkableMachine machine = linkedMachine();
        SideMode mode = faces.get(side);

        // The cable face, a missing hop or machine, and a face the machine does not allow all give
        // no connection.
        return side == cableFace
                || link == null
                || machine == null
                || !available(machine, mode)
                ? ConnectionMode.NONE
                : MachineLinks.connection(machine, link, mode, type);
    }

    /** Re-trace on the next server tick. */
    public void requestTrace() {
        traceRequested = true;
    }

    /** The linked machine is gone: Drop the hop and re-trace. */
    public void machineRemoved(LinkableMachine machine) {
        // Only the link bound to that machine reacts. With link cleared, handler and
        // getConduitConnection return nothing until the re-trace.
        if (isLinkedTo(machine)) {
            link = null;
            traceRequested = true;
            if (level != null) {
                // Neighbours drop the capabilities they cached from this block.
                level.invalidateCapabilities(worldPosition);
            }
        }
    }

    /** Re-trace when requested or when the interval runs out, then push. */
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        // The short-circuit skips the decrement on a requested trace. traceWait starts at 0, so
        // the first tick always traces, and every trace resets the wait to 20 ticks.
        if (traceRequested || --traceWait <= 0) {
            traceRequested = false;
            traceWait = TRACE_INTERVAL;
            trace(level, pos);
        }

        LinkableMachine machine = linkedMachine();
        if (machine != null && link != null) {
            push(level, pos, machine, link);
        }
    }

    /** Follow the cables from the cable face, taking the first joint that does not lead back. Unloaded positions
    bail without a verdict. */
    private void trace(ServerLevel level, BlockPos pos) {
        Direction cable = LinkConduitBlock.cableFace(level, pos);
        Set<BlockPos> newRun = new HashSet<>();
        MachineLink newLink = null;
        LinkableMachine machine = null;
        Status newStatus;

        if (cable == null) {
            newStatus = Status.NO_CABLE;
        } else {
            // The limit is read on every trace, so a config change applies from the next trace on.
            int max = ArcforgeConfig.LINK_CONDUIT_MAX_LENGTH.getAsInt();
            BlockPos at = pos.relative(cable);
            Direction from = cable.getOpposite();
            // The trace starts on the block beyond the cable face, with "from" pointing back at
            // this link. Any exit not reached below stays BROKEN.
            newStatus = Status.BROKEN;

            while (true) {
                // An unloaded cable ends the trace without calling apply, so status, lighting and
                // claim stay as they were until the next attempt.
                if (!level.isLoaded(at)) {
                    return;
                }

                BlockState state = level.getBlockState(at);
                // The first non-cable block ends the run. This includes the very first position
                // next to the cable face.
                if (!LinkConduitBlock.isCable(state)) {
                    break;
                }

                // A repeated position means the run loops back on itself (BROKEN). Passing the
                // limit gives TOO_LONG: with a limit of 64, the 65th cable fails.
                if (!newRun.add(at.immutable()) || newRun.size() > max) {
                    newStatus = newRun.size() > max ? Status.TOO_LONG : Status.BROKEN;
                    break;
                }

                Direction next = null;
                // Only the first jointed side in Direction.values() order, other than the way
                // back, is followed. Any other branches at this cable are ignored.
                for (Direction side : Direction.values()) {
                    if (side != from && state.getValue(LinkConduitBlock.joint(side)) != LinkConduitBlock.Joint.NONE) {
                        next = side;
                        break;
                    }
                }

                // A dead end with no further joint leaves the status at BROKEN.
                if (next == null) {
                    break;
                }

                BlockPos across = at.relative(next);
                // A non-plug joint means the neighbour should be more cable. If it is not, the
                // next pass stops with BROKEN.
                if (state.getValue(LinkConduitBlock.joint(next)) != LinkConduitBlock.Joint.PLUG) {
                    from = next.getOpposite();
                    at = across;
                    continue;
                }

                // An unloaded machine position also bails without a verdict, keeping the previous
                // result.
                if (!level.isLoaded(across)) {
                    return;
                }

                // The machine is asked for the face that touches the last cable.
                machine = MachineLinks.machineAt(level, across, next.getOpposite());
                if (machine == null) {
                    newStatus = Status.NO_MACHINE;
                } else if (!ownerMayLink(level, across)) {
                    newStatus = Status.NO_ACCESS;
                } else {
                    // The hop records the machine position, the machine face the plug sits on, and
                    // this link's position.
                    newLink = new MachineLink(across.immutable(), next.getOpposite(), pos.immutable());
                    newStatus = Status.LINKED;
                }

                break;
            }
        }

        apply(level, pos, newStatus, cable, machine, newLink, newRun);
    }

    /** The owner of this link against the security rules of the target; without rules, linking is allowed. */
    private boolean ownerMayLink(ServerLevel level, BlockPos target) {
        return SecurityRules.of(level, target).map(owned -> SecurityRules.canAccess(owner(), owned)).orElse(true);
    }

    /** Take the last trace in: Claim the machine, cache the result and show it. A refused claim downgrades the
    status to {@link Status#TAKEN}. */
    private void apply(
            ServerLevel level,
            BlockPos pos,
            Status newStatus,
            @Nullable Direction cable,
            @Nullable LinkableMachine machine,
            @Nullable MachineLink newLink,
            Set<BlockPos> newRun) {
        BlockPos newMachinePos = machine == null ? null : machine.getBlockPos().immutable();

        // This must run before the fields are overwritten, because release reads the old
        // machinePos. The old claim is dropped when the machine changes or the new trace does
        // not link.
        if (machinePos != null && (newStatus != Status.LINKED || !machinePos.equals(newMachinePos))) {
            release(level);
        }

        // The claim sees the new link in place; the old state is restored before the comparison below.
        Status oldStatus = status;
        // The claim runs with this link already in place, so the machine sees it as linked while
        // deciding. The previous values are kept so they can be restored right after.
        BlockPos oldMachinePos = machinePos;
        MachineLink oldLink = link;
        if (newStatus == Status.LINKED && machine != null && newLink != null) {
            status = Status.LINKED;
            machinePos = newMachinePos;
            link = newLink;

            // A refused claim turns the status into TAKEN, which clears the machine, link, name
            // and side below.
            if (!machine.claimMachineLink(newLink)) {
                newStatus = Status.TAKEN;
            }
        }
        // The old values must be back before the comparisons below. With the temporary LINKED
        // status still in place, linkedNow would always be false and the change check would miss
        // the transition into LINKED.
        status = oldStatus;
        machinePos = oldMachinePos;
        link = oldLink;

        // Every status other than LINKED clears the machine, name, side and distance.
        if (newStatus != Status.LINKED) {
            machine = null;
            newLink = null;
            newMachinePos = null;
        }

        Component name = machine == null ? Component.empty() : machine.getDisplayName();
        RelativeSide side = machine == null || newLink == null
                ? null
                : RelativeSide.fromDirection(MachineLinks.facing(machine), newLink.face());

        // The distance is the number of cable blocks in the run; five cables give 5. It is 0
        // whenever the link is not LINKED.
        int newDistance = newStatus == Status.LINKED ? newRun.size() : 0;
        // This is true only on entering LINKED or switching to another machine. A re-trace that
        // finds the same machine does not fire the advancement again.
        boolean linkedNow = newStatus == Status.LINKED && (status != Status.LINKED || !Objects.equals(newMachinePos, machinePos));
        boolean changed = newStatus != status
                || cable != cableFace
                || !Objects.equals(newMachinePos, machinePos)
                || !Objects.equals(newLink, link)
                || !name.equals(machineName)
                || side != machineSide
                || newDistance != distance;

        status = newStatus;
        cableFace = cable;
        machinePos = newMachinePos;
        link = newLink;
        machineName = name;
        machineSide = side;
        distance = newDistance;

        light(level, newStatus == Status.LINKED ? newRun : Set.of());

        // The run is not saved, so after a reload cables lit before saving are missing from the
        // previous run. Unlighting newRun directly also catches those.
        if (newStatus != Status.LINKED) {
            // Not linked: Nothing in the traced run stays lit.
            for (BlockPos at : newRun) {
                setCableLit(level, at, false);
            }
        }

        BlockState state = getBlockState();
        // The block's LIT state is written only when it differs, which avoids a block update on
        // every trace.
        if (state.getValue(WiredMachineLinkBlock.LIT) != (newStatus == Status.LINKED)) {
            level.setBlock(pos, state.setValue(WiredMachineLinkBlock.LIT, newStatus == Status.LINKED), Block.UPDATE_CLIENTS);
        }

        // changed() invalidates capabilities, refreshes conduits and syncs clients, so it only
        // runs when a shown or saved value actually differs.
        if (changed) {
            changed();
        }

        if (linkedNow) {
            ArcforgeAdvancements.machineLinked(this, machine instanceof MultiblockController, newDistance);
        }
    }

    /** Light the live run. Deltas against the previous run, so a stable run changes nothing. */
    private void light(ServerLevel level, Set<BlockPos> live) {
        for (BlockPos at : run) {
            if (!live.contains(at)) {
                setCableLit(level, at, false);
            }
        }
        for (BlockPos at : live) {
            setCableLit(level, at, true);
        }

        // The run is replaced only after lighting, so the next call takes its delta against this
        // one.
        run.clear();
        run.addAll(live);
    }

    private static void setCableLit(Level level, BlockPos at, boolean lit) {
        // Unloaded cables are left as they are; this never reads or writes an unloaded position.
        if (!level.isLoaded(at)) {
            return;
        }

        BlockState state = level.getBlockState(at);
        if (LinkConduitBlock.isCable(state) && state.getValue(LinkConduitBlock.LIT) != lit) {
            level.setBlock(at, state.setValue(LinkConduitBlock.LIT, lit), Block.UPDATE_CLIENTS);
        }
    }

    /** Release the claim on the currently linked machine, if it is loaded. */
    private void release(Level level) {
        // A machine that is not loaded is not told anything here.
        if (machinePos != null && level.isLoaded(machinePos)
                && level.getBlockEntity(machinePos) instanceof LinkableMachine machine) {
            machine.releaseMachineLink(worldPosition);
        }
    }

    private void changed() {
        setChanged();
        if (level == null || level.isClientSide()) {
            return;
        }

        // The stored port faces, capabilities, neighbouring conduits and the client view are all
        // refreshed from the same new state.
        PortStore.set(level, worldPosition, renderedFaces());
        level.invalidateCapabilities(worldPosition);
        ConduitBlock.refreshAround(level, worldPosition);
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /** The faces as rendered: The cable face as MACHINE_LINK, the others as chosen. */
    private PortFaces renderedFaces() {
        // The stored faces never hold MACHINE_LINK; it is added only for the rendered and stored
        // port view.
        PortFaces shown = faces;

        if (cableFace != null) {
            shown = shown.with(cableFace, SideMode.MACHINE_LINK);
        }

        return shown;
    }

    /** Move energy and heat out of the linked machine every tick, items and fluids on auto-eject ticks. Faces that
    touch the machine itself are skipped. */
    private void push(ServerLevel level, BlockPos pos, LinkableMachine machine, MachineLink link) {
        // Items and fluids move only when auto-eject is on and the game time is a multiple of the
        // push interval. With an interval of 10, that is ticks 0, 10, 20 and so on.
        boolean eject = machine.isAutoEject()
                && level.getGameTime() % ArcforgeConfig.MULTIBLOCK_PUSH_INTERVAL.getAsInt() == 0L;

        for (Direction face : Direction.values()) {
            SideMode mode = faces.get(face);
            // Faces touching the machine's own blocks are skipped, so nothing is moved out of the
            // machine and straight back into it.
            if (face == cableFace || !available(machine, mode) || isMachineBlock(machine, pos.relative(face))) {
                continue;
            }

            // Energy and heat move every tick.
            if (mode == SideMode.ENERGY || mode == SideMode.ENERGY_OUTPUT) {
                EnergyHandler source = MachineLinks.handler(level, machine, link, Capabilities.Energy.BLOCK, mode);

                EnergyHandler target = target(energyTargets, Capabilities.Energy.BLOCK, level, pos, face);
                if (source != null && target != null) {
                    // No amount cap is set here, so the two handlers alone limit the energy moved.
                    EnergyHandlerUtil.move(source, target, Integer.MAX_VALUE, null);
                }
            } else if (mode == SideMode.HEAT) {
                HeatHandler source = MachineLinks.handler(level, machine, link, ModCapabilities.HEAT, mode);
                HeatHandler target = target(heatTargets, ModCapabilities.HEAT, level, pos, face);

                // Heat flows only from the hotter side to the colder one. A simulated extract and
                // receive fix the amount first. For example, with 50 offered and 30 accepted,
                // exactly 30 is extracted and passed on.
                if (source != null && target != null && source.getTemperature() > target.getTemperature()) {
                    int offered = source.extractHeat(ArcforgeConfig.HEAT_CONTACT_RATE.getAsInt(), true);
                    int taken = offered > 0 ? target.receiveHeat(offered, true) : 0;
                    if (taken > 0) {
                        target.receiveHeat(source.extractHeat(taken, false), false);
                    }
                }
            }

            // Items and fluids only on eject ticks.
            if (!eject) {
                continue;
            }

            if (mode.isOutput()) {
                ResourceHandler<ItemResource> items = MachineLinks.handler(level, machine, link, Capabilities.Item.BLOCK, mode);

                ResourceHandler<ItemResource> itemTarget = target(itemTargets, Capabilities.Item.BLOCK, level, pos, face);
                if (items != null && itemTarget != null) {
                    // At most 16 items per face per eject cycle, of any resource.
                    ResourceHandlerUtil.move(items, itemTarget, resource -> true, ITEMS_PER_FACE, null);
                }
            }

            // Fluids go out on output modes and also on the gas, hydrogen and oxygen modes, which
            // take no items.
            if (mode.isOutput() || SideMode.GAS_OUTPUT == mode || SideMode.HYDROGEN == mode || SideMode.OXYGEN == mode) {
                ResourceHandler<FluidResource> fluid = MachineLinks.handler(level, machine, link, Capabilities.Fluid.BLOCK, mode);

                ResourceHandler<FluidResource> fluidTarget = target(fluidTargets, Capabilities.Fluid.BLOCK, level, pos, face);
                if (fluid != null && fluidTarget != null) {
                    ResourceHandlerUtil.move(fluid, fluidTarget, resource -> true, FLUID_PER_FACE, null);
                }
            }
        }
    }

    /** The machine's own blocks: Anything inside a multiblock's bounds, the block-entity position for plain
    machines. */
    private static boolean isMachineBlock(LinkableMachine machine, BlockPos pos) {
        // For a multiblock, every position inside its bounds counts as the machine.
        return machine instanceof MultiblockController controller
                ? controller.isInside(pos)
                : machine.getBlockPos().equals(pos);
    }

    private static <H> @Nullable H target(
            Map<Direction, BlockCapabilityCache<H, @Nullable Direction>> caches,
            BlockCapability<H, @Nullable Direction> capability,
            ServerLevel level,
            BlockPos pos,
            Direction direction) {
        // Each face's cache is created on first use and kept. It queries the neighbour from its
        // side facing this block.
        return caches
                .computeIfAbsent(
                        direction,
                        dir -> BlockCapabilityCache.create(capability, level, pos.relative(dir), dir.getOpposite()))
                .getCapability();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);

        // On the client, removal changes nothing.
        if (!(level instanceof ServerLevel server)) {
            return;
        }

        // Release the machine, unlight the run and clear the stored faces.
        release(server);
        // The run is unlit before it is cleared, because afterwards nothing records which cables
        // this link lit.
        for (BlockPos at : run) {
            setCableLit(server, at, false);
        }

        run.clear();
        status = Status.NO_CABLE;

        // The stored port faces are cleared along with the block.
        PortStore.set(server, pos, PortFaces.NONE);
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new WiredMachineLinkMenu(containerId, inventory, worldPosition);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);

        ownership.load(input);
        faces = input.read("faces", PortFaces.CODEC).orElse(PortFaces.NONE);
        status = input.read("status", Status.CODEC).orElse(Status.NO_CABLE);
        cableFace = input.read("cable_face", Direction.CODEC).orElse(null);
        machinePos = input.read("machine", BlockPos.CODEC).orElse(null);
        link = input.read("link", MachineLink.CODEC).orElse(null);
        machineName = input.read("machine_name", ComponentSerialization.CODEC).orElse(Component.empty());
        // The side is saved as its ordinal and read back through byId.
        machineSide = input.getInt("machine_side").map(RelativeSide::byId).orElse(null);
        distance = input.getIntOr("distance", 0);

        // The run is not saved: Re-trace once after loading.
        traceRequested = true;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);

        ownership.save(output);
        output.store("faces", PortFaces.CODEC, faces);
        output.store("status", Status.CODEC, status);
        if (cableFace != null) {
            output.store("cable_face", Direction.CODEC, cableFace);
        }

        if (machinePos != null) {
            output.store("machine", BlockPos.CODEC, machinePos);
        }

        if (link != null) {
            output.store("link", MachineLink.CODEC, link);
        }

        output.store("machine_name", ComponentSerialization.CODEC, machineName);
        if (machineSide != null) {
            output.putInt("machine_side", machineSide.ordinal());
        }

        output.putInt("distance", distance);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the same saved fields: faces, status, machine, name, side and
        // distance.
        return saveCustomOnly(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** The relative sides whose face carries a mode, the cable face included. */
    public List<Map.Entry<RelativeSide, SideMode>> setFaces() {
        List<Map.Entry<RelativeSide, SideMode>> list = new ArrayList<>();
        for (RelativeSide side : RelativeSide.values()) {
            SideMode mode = getFaceMode(side);
            if (mode != SideMode.NONE) {
                list.add(Map.entry(side, mode));
            }
        }

        return list;
    }
}
