/*
 * Conduit block that keeps, for each of the six faces, its connection to the neighbour as a
 * block-state property. connection picks a face's mode from what stands across it: same-type
 * conduits give a pipe, ConduitConnectable machines choose input or output, and other blocks
 * exposing the type's capability give input. Placement, neighbour shape updates and refreshAround
 * all recompute faces through that one method, and getShape builds and caches an outline from the
 * faces. On the server, onPlace reports each placement to ConduitNetworkManager, and a ticker
 * drives the block entity.
 */
package net.torrorel.arcforge.block.conduit;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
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
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.torrorel.arcforge.blockentity.conduit.ConduitBlockEntity;
import net.torrorel.arcforge.conduit.ConduitConnectable;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.conduit.network.ConduitNetwork;
import net.torrorel.arcforge.conduit.network.ConduitNetworkManager;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

import org.jspecify.annotations.Nullable;

/**
 * A conduit of one {@link ConduitType} and {@link ConduitTier}. Each face shows its connection:
 * a pipe toward a conduit of the same type, input or output toward a machine, or none. Conduits
 * joined by pipes form one {@link ConduitNetwork}.
 */
public class ConduitBlock extends BaseEntityBlock {
    /** One property per face, named by the face's serialized name. */
    private static final Map<Direction, EnumProperty<Side>> SIDES = new EnumMap<>(Direction.class);
    static {
        for (Direction side : Direction.values()) {
            // Property names come from Direction's serialized names, so the six properties are
            // north, south, east, west, up and down.
            SIDES.put(side, EnumProperty.create(side.getSerializedName(), Side.class));
        }
    }

    /**
     * A 6-pixel cube centred in the block, spanning 5 to 11 on each axis.
     */
    private static final VoxelShape CORE = Block.box(5, 5, 5, 11, 11, 11);
    /**
     * One arm drawn from the north face (z 0 to 5) to the core, rotated by Shapes.rotateAll into
     * one arm per direction.
     */
    private static final Map<Direction, VoxelShape> ARMS = Shapes.rotateAll(Block.box(5, 5, 0, 11, 11, 5));
    /**
     * Filled lazily by getShape. Four values on six faces give 4^6 = 4096 states per conduit
     * block, so the static map holds at most that many entries per registered conduit block.
     */
    private static final Map<BlockState, VoxelShape> SHAPES = new ConcurrentHashMap<>();

    /** The saved form of a face's {@link ConnectionMode}, in the same order. */
    private enum Side implements StringRepresentable {
        /**
         * mode and withMode convert by ordinal, so reordering or inserting a constant here without
         * the same change in ConnectionMode maps faces to the wrong mode.
         */
        NONE, PIPE, INPUT, OUTPUT;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final ConduitType type;
    private final ConduitTier tier;

    public ConduitBlock(ConduitType type, ConduitTier tier, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
        this.tier = tier;
        BlockState base = this.stateDefinition.any();
        // Every face starts unconnected; getStateForPlacement and onPlace then fill in the real
        // modes.
        for (EnumProperty<Side> side : SIDES.values()) base = base.setValue(side, Side.NONE);
        this.registerDefaultState(base);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        SIDES.values().forEach(builder::add);
    }

    public ConduitType getConduitType() {
        return type;
    }

    public ConduitTier getTier() {
        return tier;
    }

    /** The connection a conduit state shows toward {@code side}. */
    public static ConnectionMode mode(BlockState state, Direction side) {
        return ConnectionMode.values()[state.getValue(SIDES.get(side)).ordinal()];
    }

    private static BlockState withMode(BlockState state, Direction side, ConnectionMode mode) {
        return state.setValue(SIDES.get(side), Side.values()[mode.ordinal()]);
    }

    /** The connection toward {@code side}, from what stands there now. */
    private ConnectionMode connection(BlockGetter level, BlockPos pos, Direction side) {
        BlockPos across = pos.relative(side);
        // A neighbouring conduit of another type stays unconnected, so conduits of different types
        // can run side by side without joining.
        if (level.getBlockState(across).getBlock() instanceof ConduitBlock other) {
            return other.type == type ? ConnectionMode.PIPE : ConnectionMode.NONE;
        }
        if (level.getBlockEntity(across) instanceof ConduitConnectable connectable) {
            // The machine is asked about its own face, the one pointing back at this conduit.
            ConnectionMode mode = connectable.getConduitConnection(side.getOpposite(), type);
            // A machine cannot claim a pipe: both null and PIPE fall back to NONE, so only INPUT
            // or OUTPUT come from it.
            return mode == null || mode == ConnectionMode.PIPE ? ConnectionMode.NONE : mode;
        }
        // Plain storage with the type's handler takes from the network.
        return level instanceof Level world
                && world.getCapability(ConduitNetwork.capability(type), across, side.getOpposite()) != null
                ? ConnectionMode.INPUT : ConnectionMode.NONE;
    }

    /** {@code state} with every face set from what stands around {@code pos}. */
    private BlockState connectAll(BlockState state, BlockGetter level, BlockPos pos) {
        // All six faces are recomputed, overwriting whatever the given state held.
        for (Direction side : Direction.values()) state = withMode(state, side, connection(level, pos, side));
        return state;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A new conduit checks all six neighbours at once; after that, updateShape keeps each face
        // current.
        return connectAll(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction side, BlockPos neighbour, BlockState other,
                                     RandomSource random) {
        // Only the face toward the changed neighbour is recomputed. The passed neighbour state is
        // not used; connection reads the level again.
        return withMode(state, side, connection(level, pos, side));
    }

    /** Re-evaluates the faces of the conduits next to {@code pos} that point at it. */
    public static void refreshAround(Level level, BlockPos pos) {
        for (Direction side : Direction.values()) {
            BlockPos at = pos.relative(side);
            // Unloaded neighbours are skipped, so the refresh never reads into unloaded chunks.
            if (!level.isLoaded(at)) continue;
            BlockState state = level.getBlockState(at);
            if (state.getBlock() instanceof ConduitBlock conduit) {
                Direction back = side.getOpposite();
                // Only the neighbour's face that points back at pos is recomputed; its other faces
                // stay as they were.
                BlockState updated = withMode(state, back, conduit.connection(level, at, back));
                // setValue returns the same state object when the value is unchanged, so this
                // identity test skips a needless setBlock. UPDATE_CLIENTS sends the change to
                // clients without triggering neighbour updates.
                if (updated != state) level.setBlock(at, updated, Block.UPDATE_CLIENTS);
            }
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.computeIfAbsent(state, ConduitBlock::makeShape);
    }

    private static VoxelShape makeShape(BlockState state) {
        VoxelShape shape = CORE;
        for (Direction side : Direction.values()) {
            // Any connected face, whether pipe, input or output, gets an arm. For example, a
            // conduit with pipes up and down is the core plus two arms.
            if (mode(state, side) != ConnectionMode.NONE) shape = Shapes.or(shape, ARMS.get(side));
        }
        return shape;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        super.onPlace(state, level, pos, old, moved);
        // Network bookkeeping happens on the server only, so client-side placements stop here.
        if (!(level instanceof ServerLevel server)) return;
        // A conduit set without placement (e.g. by a structure) still connects to what is around.
        BlockState connected = old.is(this) ? state : connectAll(state, level, pos);
        // When old is already this block, only a face changed and the state is kept. Otherwise
        // connectAll computes every face, and setBlock runs only if that changed something. That
        // nested setBlock re-enters onPlace with old being this block, so it goes no further.
        if (connected != state) level.setBlock(pos, connected, Block.UPDATE_CLIENTS);
        // Every placement and face change may join or split networks.
        ConduitNetworkManager.get(server).changed(pos);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ConduitBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                          BlockEntityType<T> type) {
        // Only server levels get a ticker, and createTickerHelper yields one only for the CONDUIT
        // block entity type, so clients never tick conduits.
        return level instanceof ServerLevel server
                ? createTickerHelper(type, ModBlockEntityTypes.CONDUIT.get(),
                        (lvl, pos, s, conduit) -> conduit.serverTick(server))
                : null;
    }
}
