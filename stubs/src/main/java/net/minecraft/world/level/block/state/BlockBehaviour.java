// Stand-in for Minecraft's BlockBehaviour: block settings and the overridable block hooks with their defaults.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** Block settings and the protected hooks the level calls through BlockState, with their defaults. */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;
    protected final boolean isRandomlyTicking;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.isRandomlyTicking = properties.isRandomlyTicking;
    }

    public Properties properties() {
        return properties;
    }

    public abstract Item asItem();

    /** Returns the state this block should have after a neighbour changed to {@code neighbourState}. */
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        return state;
    }

    /** Called when a neighbouring block changed (update flag 1). */
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbourBlock,
            boolean movedByPiston) {
    }

    /** Called after this state was placed where {@code oldState} was. */
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    /** Called after this state was replaced by another state at the position. */
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    /** Whether a comparator reads this block (through {@link #getAnalogOutputSignal}). */
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return false;
    }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        return 0;
    }

    /** The fluid in this state: water when waterlogged, else none. */
    protected FluidState getFluidState(BlockState state) {
        // Unlike vanilla, whose default is always the empty fluid and which leaves waterlogging to
        // each block's own override, this stub gives a water source for any state whose
        // WATERLOGGED is true.
        return state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)
            ? Fluids.WATER.getSource(false)
            : Fluids.EMPTY.defaultFluidState();
    }

    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        ItemStack held = context.getItemInHand();
        return state.canBeReplaced() && (held.isEmpty() || !held.is(this.asItem()));
    }

    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state;
    }

    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
    }

    protected boolean isRandomlyTicking(BlockState state) {
        return isRandomlyTicking;
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /** A scheduled tick (see {@code Level.scheduleTick}). */
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
            InsideBlockEffectApplier effectApplier, boolean isPrecise) {
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    protected float getDestroySpeed(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.destroyTime;
    }

    /** Settings of a block, built fluently. */
    public static class Properties {
        boolean hasCollision = true;
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean isRandomlyTicking;
        boolean isAir;
        boolean replaceable;
        boolean noLootTable;
        @Nullable ResourceKey<Block> id;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        /** A copy of the settings of the given block, without its id. */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties o = block.properties;
            Properties p = new Properties();
            p.hasCollision = o.hasCollision;
            p.destroyTime = o.destroyTime;
            p.requiresCorrectToolForDrops = o.requiresCorrectToolForDrops;
            p.isRandomlyTicking = o.isRandomlyTicking;
            p.isAir = o.isAir;
            p.replaceable = o.replaceable;
            p.noLootTable = o.noLootTable;
            return p;
        }

        /** Map colours are not drawn here; kept for the block definitions. */
        public Properties mapColor(MapColor color) {
            return this;
        }

        /** Sounds are not played here; kept for the block definitions. */
        public Properties sound(SoundType sound) {
            return this;
        }

        /** Pistons do not exist here; kept for the block definitions. */
        public Properties pushReaction(PushReaction reaction) {
            return this;
        }

        /**
         * Vanilla also turns occlusion off here; this stub only drops collision.
         */
        public Properties noCollision() {
            this.hasCollision = false;
            return this;
        }

        public Properties noOcclusion() {
            // Occlusion is not tracked here, so this call has no effect, unlike vanilla.
            return this;
        }

        /** Light is not simulated here; kept for the block definitions. */
        public Properties lightLevel(ToIntFunction<BlockState> emission) {
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            // The explosion resistance is dropped here, unlike vanilla, which keeps it.
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties randomTicks() {
            this.isRandomlyTicking = true;
            return this;
        }

        public Properties noLootTable() {
            this.noLootTable = true;
            return this;
        }

        public Properties liquid() {
            // Vanilla marks the block as liquid; this stub ignores the call.
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public @Nullable ResourceKey<Block> id() {
            return id;
        }

        /** False after {@link #noLootTable()}: the block drops nothing. */
        public boolean hasLootTable() {
            return !noLootTable;
        }
    }
}
