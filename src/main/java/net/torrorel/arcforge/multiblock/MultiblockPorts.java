package net.torrorel.arcforge.multiblock;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.torrorel.arcforge.blockentity.multiblock.CubeMultiblockBlockEntity;
import net.torrorel.arcforge.machine.config.ConfigurableMachine;
import net.torrorel.arcforge.machine.config.RelativeSide;
import net.torrorel.arcforge.machine.config.SideMode;

/** The automation ports on the outward faces of a multiblock's parts. */
public final class MultiblockPorts {
    private static final Codec<Map<String, PortFaces>> PORTS_CODEC = Codec.unboundedMap(Codec.STRING, PortFaces.CODEC);
    /** Each controller's ports, on the server and on a client's copy alike. */
    private static final Map<MultiblockController, Defaults> OWNERS = new WeakHashMap<>();

    private MultiblockPorts() {
    }

    /** One port: a part's face with its mode. */
    public record Port(BlockPos pos, Direction face, SideMode mode) {
    }

    /** A controller's port faces, with the default layout laid out once the structure first forms. */
    public static final class Defaults {
        private final Map<BlockPos, PortFaces> ports = new HashMap<>();
        private boolean applied;

        public Defaults(MultiblockController owner) {
            synchronized (OWNERS) {
                OWNERS.put(owner, this);
            }
        }

        public void tick(ServerLevel level, MultiblockController controller) {
            if (applied || !controller.isFormed()) {
                return;
            }
            applied = true;
            if (ports.isEmpty()) {
                layDefaults(controller);
                changed(level, controller, controller.getMinCorner(), controller.getMaxCorner());
            }
        }

        /**
         * One port per allowed mode: on the front wall first, then on the other outward faces, the sides before top
         * and bottom; nearest the controller first.
         */
        private void layDefaults(MultiblockController controller) {
            if (!(controller instanceof ConfigurableMachine machine)) {
                return;
            }
            Direction front = controller.getStructureFacing();
            List<Port> outward = new ArrayList<>();
            for (BlockPos pos : BlockPos.betweenClosed(controller.getMinCorner(), controller.getMaxCorner())) {
                for (Direction face : Direction.values()) {
                    if (!pos.equals(controller.getBlockPos()) && controller.isPart(pos)
                            && !controller.isInside(pos.relative(face))) {
                        outward.add(new Port(pos.immutable(), face, SideMode.NONE));
                    }
                }
            }
            outward.sort(Comparator.comparingInt((Port port) -> port.face() == front ? 0
                    : port.face().getAxis() == Direction.Axis.Y ? 2 : 1)
                    .thenComparingDouble(port -> port.pos().distSqr(controller.getBlockPos())));
            int next = 0;
            for (SideMode mode : machine.getAllowedSideModes()) {
                if (mode != SideMode.NONE && mode != SideMode.MACHINE_LINK && next < outward.size()) {
                    Port port = outward.get(next++);
                    ports.put(port.pos(), ports.getOrDefault(port.pos(), PortFaces.NONE).with(port.face(), mode));
                }
            }
        }

        public void load(ValueInput input) {
            applied = input.getBooleanOr("ports_applied", false);
            ports.clear();
            input.read("ports", PORTS_CODEC).ifPresent(map ->
                    map.forEach((pos, faces) -> ports.put(BlockPos.of(Long.parseLong(pos)), faces)));
        }

        public void save(ValueOutput output) {
            output.putBoolean("ports_applied", applied);
            Map<String, PortFaces> map = new HashMap<>();
            ports.forEach((pos, faces) -> map.put(Long.toString(pos.asLong()), faces));
            output.store("ports", PORTS_CODEC, map);
        }
    }

    /** The port set on a part's face; NONE where none is set. */
    static SideMode portAt(MultiblockController controller, BlockPos pos, Direction face) {
        Defaults defaults;
        synchronized (OWNERS) {
            defaults = OWNERS.get(controller);
        }
        PortFaces faces = defaults == null ? null : defaults.ports.get(pos);
        return faces == null ? SideMode.NONE : faces.get(face);
    }

    /** The working ports of a formed structure, the machine link's face left out. */
    public static List<Port> list(ServerLevel level, MultiblockController controller) {
        List<Port> ports = shown(level, controller);
        ports.removeIf(port -> port.mode() == SideMode.MACHINE_LINK);
        return ports;
    }

    /** Every port face of a formed structure as the Ports tab shows it, the machine link's included. */
    public static List<Port> shown(Level level, MultiblockController controller) {
        List<Port> ports = new ArrayList<>();
        if (!controller.isFormed()) {
            return ports;
        }
        for (BlockPos pos : BlockPos.betweenClosed(controller.getMinCorner(), controller.getMaxCorner())) {
            if (!controller.isPart(pos)) {
                continue;
            }
            for (Direction face : Direction.values()) {
                if (!controller.isInside(pos.relative(face))) {
                    SideMode mode = controller.faceMode(pos, face);
                    if (mode != SideMode.NONE) {
                        ports.add(new Port(pos.immutable(), face, mode));
                    }
                }
            }
        }
        return ports;
    }

    /** The structure whose ports a machine screen's faces are; none at a single block or a cube, whose six they are. */
    public static Optional<MultiblockController> onScreen(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof MultiblockController controller
                && !(controller instanceof CubeMultiblockBlockEntity) ? Optional.of(controller) : Optional.empty();
    }

    /** The port faces of the part at {@code pos}; {@link PortFaces#NONE} outside a formed structure. */
    public static PortFaces faces(Level level, BlockPos pos) {
        MultiblockController controller = Multiblocks.controllerAt(level, pos);
        PortFaces faces = PortFaces.NONE;
        if (controller == null || !controller.isFormed()) {
            return faces;
        }
        for (Direction face : Direction.values()) {
            if (!controller.isInside(pos.relative(face))) {
                faces = faces.with(face, controller.faceMode(pos, face));
            }
        }
        return faces;
    }

    /** Sets the port on a part's outward face; the machine link's face can't be changed. */
    public static void set(Level level, MultiblockController controller, BlockPos pos, SideMode mode, Direction face) {
        if (!controller.isPart(pos) || controller.isInside(pos.relative(face))
                || controller.faceMode(pos, face) == SideMode.MACHINE_LINK) {
            return;
        }
        if (controller instanceof CubeMultiblockBlockEntity cube) {
            cube.setSideMode(RelativeSide.fromDirection(cube.getStructureFacing(), face), mode);
            return;
        }
        Defaults defaults;
        synchronized (OWNERS) {
            defaults = OWNERS.get(controller);
        }
        if (defaults == null) {
            return;
        }
        defaults.ports.put(pos.immutable(), defaults.ports.getOrDefault(pos, PortFaces.NONE).with(face, mode));
        changed(level, controller, pos, pos);
    }

    private static void changed(Level level, MultiblockController controller, BlockPos min, BlockPos max) {
        BlockEntity entity = (BlockEntity) controller;
        entity.setChanged();
        level.sendBlockUpdated(entity.getBlockPos(), entity.getBlockState(), entity.getBlockState(), Block.UPDATE_CLIENTS);
        controller.onPortsChanged();
        MultiblockAutomation.refresh(level, min, max);
    }
}
