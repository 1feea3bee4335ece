package net.torrorel.arcforge.block.logistics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.torrorel.arcforge.blockentity.logistics.WiredMachineLinkBlockEntity;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.machine.link.MachineLinks;

import org.jspecify.annotations.Nullable;

/**
 * The link conduit: a slim connector that joins wired machine links (see
 * {@link WiredMachineLinkBlock}) and linkable machines at a distance.
 *
 * <p>Each face carries a joint: {@link Joint#CABLE} toward another conduit, {@link Joint#PLUG}
 * toward a linkable machine or wired link, or {@link Joint#NONE}. A conduit carries at most two
 * joints when placed. The joints make the shape; when a conduit loses all of them it is unlit.
 * Placing or removing a conduit asks the wired links along the run to re-trace.
 */
public class LinkConduitBlock extends Block {
    /** Whether the conduit is lit; cleared once it has no joints. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /**
     * One property per face, named by the face's serialized name; iteration follows Direction
     * order.
     */
    private static final Map<Direction, EnumProperty<Joint>> JOINTS = new EnumMap<>(Direction.class);
    static {
        for (Direction side : Direction.values()) {
            JOINTS.put(side, EnumProperty.create(side.getSerializedName(), Joint.class));
        }
    }

    /** One face's joint: nothing, a short cable arm, or a plug arm toward a machine. */
    public enum Joint implements StringRepresentable {
        NONE("none"), CABLE("cable"), PLUG("plug");

        private final String name;

        Joint(String name) { this.name = name; }

        @Override
        public String getSerializedName() { return name; }
    }

    // A small core, an arm per joint, and a plate at the end of each plug arm.
    private static final VoxelShape CORE = Block.box(6, 6, 6, 10, 10, 10);
    /**
     * Built on the north side (z from 0) and rotated to every face; a plate is 1.5 pixels thick at
     * the block's outer edge.
     */
    private static final Map<Direction, VoxelShape> ARMS = Shapes.rotateAll(Block.box(6, 6, 0, 10, 10, 6));
    private static final Map<Direction, VoxelShape> PLATES = Shapes.rotateAll(Block.box(3, 3, 0, 13, 13, 1.5));
    /**
     * Shapes are built once per state and then reused. There are at most 3^6 joint combinations
     * times 2 LIT values, so 1458 entries.
     */
    private static final Map<BlockState, VoxelShape> SHAPES = new ConcurrentHashMap<>();

    public LinkConduitBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState base = this.stateDefinition.any().setValue(LIT, false);
        // Every face starts with no joint; placement and shape updates add them.
        for (EnumProperty<Joint> joint : JOINTS.values()) base = base.setValue(joint, Joint.NONE);
        this.registerDefaultState(base);
    }

    /** The joint property for one face. */
    public static EnumProperty<Joint> joint(Direction side) {
        return JOINTS.get(side);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
        JOINTS.values().forEach(builder::add);
    }

    /** True for any link conduit. */
    public static boolean isCable(BlockState state) {
        return state.getBlock() instanceof LinkConduitBlock;
    }

    /** How many of the six faces currently carry a joint. */
    public static int joints(BlockState state) {
        int count = 0;
        for (Direction side : Direction.values()) {
            if (state.getValue(joint(side)) != Joint.NONE) count++;
        }
        return count;
    }

    /** The joint shown toward {@code side}, by what neighbours there -- nothing if it cannot lead anywhere. */
    private static Joint candidate(BlockGetter level, BlockPos pos, Direction side) {
        BlockPos across = pos.relative(side);
        BlockState there = level.getBlockState(across);
        if (isCable(there)) return Joint.CABLE;
        if (there.getBlock() instanceof WiredMachineLinkBlock) {
            // A wired link takes a plug on any face while none is plugged in, and afterwards only
            // on the face that already has one.
            Direction face = cableFace(level, across);
            if (face == null || face == side.getOpposite()) return Joint.PLUG;
            return Joint.NONE;
        }
        if (MachineLinks.canAttach(level, across)) return Joint.PLUG;
        return Joint.NONE;
    }

    /** The side of {@code pos} where a conduit plugs into it, or null. */
    public static @Nullable Direction cableFace(BlockGetter level, BlockPos pos) {
        for (Direction side : Direction.values()) {
            BlockState neighbour = level.getBlockState(pos.relative(side));
            // If several conduits plug into pos, the first in Direction order is returned.
            if (isCable(neighbour)
                    && neighbour.getValue(joint(side.getOpposite())) == Joint.PLUG) return side;
        }
        return null;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The face being placed against is tried first; remaining faces get joints only up to
        // the two the body can carry.
        List<Direction> order = new ArrayList<>();
        order.add(context.getClickedFace().getOpposite());
        for (Direction side : Direction.values()) if (!order.contains(side)) order.add(side);
        BlockState state = this.defaultBlockState();
        int placed = 0;
        for (Direction side : order) {
            // Stops once two joints are set, even if more faces could take one.
            if (placed == 2) break;
            // A neighbouring conduit that already has two joints is not joined.
            Joint joint = candidate(level, pos, side);
            if (joint == Joint.CABLE && joints(level.getBlockState(pos.relative(side))) >= 2) continue;
            if (joint == Joint.NONE) continue;
            state = state.setValue(joint(side), joint);
            placed++;
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction side, BlockPos neighbour, BlockState other,
                                     RandomSource random) {
        Joint current = state.getValue(joint(side));
        // Toward a conduit, keep or form a cable only if it joins back and this block has room.
        // Toward anything else, keep an existing plug or form one on a free face where a plug
        // can lead; otherwise retract.
        Joint joint;
        if (isCable(other)) {
            boolean reciprocal = other.getValue(joint(side.getOpposite())) == Joint.CABLE;
            // An existing cable is kept at two joints, but a new one forms only while fewer than
            // two are present. The neighbour must show a cable back toward this block.
            joint = reciprocal && (current == Joint.CABLE || joints(state) < 2)
                    ? Joint.CABLE : Joint.NONE;
        } else {
            // A plug on a free face needs room below two joints, and any plug is dropped once
            // candidate no longer gives PLUG.
            joint = (current == Joint.PLUG || (current == Joint.NONE && joints(state) < 2))
                    && candidate(level, pos, side) == Joint.PLUG ? Joint.PLUG : Joint.NONE;
        }
        BlockState next = state.setValue(joint(side), joint);
        // LIT is only ever cleared here, never set.
        if (joints(next) == 0) next = next.setValue(LIT, false);
        return next;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.computeIfAbsent(state, LinkConduitBlock::makeShape);
    }

    private static VoxelShape makeShape(BlockState state) {
        VoxelShape shape = CORE;
        for (Direction side : Direction.values()) {
            Joint joint = state.getValue(joint(side));
            if (joint != Joint.NONE) shape = Shapes.or(shape, ARMS.get(side));
            if (joint == Joint.PLUG) shape = Shapes.or(shape, PLATES.get(side));
        }
        return shape;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        BlockState out = state;
        // Values are read from the original state and written to the copy, so a face is never read
        // after being overwritten. Up and down joints stay as they are.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            out = out.setValue(joint(rotation.rotate(side)), state.getValue(joint(side)));
        }
        return out;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        BlockState out = state;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            // Read from the original state for the same reason as in rotate; vertical joints are
            // unchanged.
            out = out.setValue(joint(mirror.mirror(side)), state.getValue(joint(side)));
        }
        return out;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        super.onPlace(state, level, pos, old, moved);
        // A new conduit wakes the wired links it could join.
        if (!level.isClientSide() && !old.is(this)) notifyRun(level, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {
        super.affectNeighborsAfterRemoval(state, level, pos, moved);
        // Only a real removal notifies; a state change in place returns early.
        if (level.getBlockState(pos).is(this)) return;
        for (Direction side : Direction.values()) {
            // The walk starts from each joined neighbour, because this position no longer carries
            // a joint to follow.
            if (state.getValue(joint(side)) != Joint.NONE) notifyRun(level, pos.relative(side));
        }
    }

    /** Asks the wired links reachable through the conduits' joints from {@code from} to re-trace. */
    public static void notifyRun(Level level, BlockPos from) {
        // Caps how many positions one walk visits; for example a maximum length of 16 gives 2 * 16
        // + 4 = 36.
        int budget = 2 * ArcforgeConfig.LINK_CONDUIT_MAX_LENGTH.getAsInt() + 4;
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(from);
        while (!queue.isEmpty() && seen.size() < budget) {
            BlockPos pos = queue.poll();
            // Marked seen before the load check, so an unloaded position still uses up budget and
            // is never queued again.
            if (!seen.add(pos) || !level.isLoaded(pos)) continue;
            // A wired link ends that branch: its own neighbours are not explored.
            if (level.getBlockEntity(pos) instanceof WiredMachineLinkBlockEntity link) {
                link.requestTrace();
                continue;
            }
            BlockState state = level.getBlockState(pos);
            // Anything that is neither a wired link nor a conduit ends the branch.
            if (!isCable(state)) continue;
            for (Direction side : Direction.values()) {
                if (state.getValue(joint(side)) != Joint.NONE) queue.add(pos.relative(side));
            }
        }
    }
}
