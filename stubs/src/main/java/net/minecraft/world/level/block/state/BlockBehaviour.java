// Stand-in for Minecraft's BlockBehaviour: block settings and the overridable block hooks with their defaults.
package net.minecraft.world.level.block.state;

import java.util.function.Function;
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
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The behaviour shared by all blocks: the settings from {@link Properties} and the hooks the
 * level calls (through the public methods of {@link BlockState}). Hooks are protected, as in the
 * game, and each has the game's default behaviour.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;
    protected final float explosionResistance;
    protected final boolean isRandomlyTicking;
    protected final SoundType soundType;
    protected final float friction;
    protected final float speedFactor;
    protected final float jumpFactor;
    protected final boolean dynamicShape;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.explosionResistance = properties.explosionResistance;
        this.isRandomlyTicking = properties.isRandomlyTicking;
        this.soundType = properties.soundType;
        this.friction = properties.friction;
        this.speedFactor = properties.speedFactor;
        this.jumpFactor = properties.jumpFactor;
        this.dynamicShape = properties.dynamicShape;
    }

    public Properties properties() {
        return properties;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    public float defaultDestroyTime() {
        return properties.destroyTime;
    }

    public abstract Item asItem();

    protected abstract Block asBlock();

    // ---- hooks, called by the level through BlockState ----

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

    protected boolean isSignalSource(BlockState state) {
        return false;
    }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected boolean hasAnalogOutputSignal(BlockState state) {
        return false;
    }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return 0;
    }

    /** The fluid in this state: water when waterlogged, else none. */
    protected FluidState getFluidState(BlockState state) {
        return state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)
            ? Fluids.WATER.getSource(false)
            : Fluids.EMPTY.defaultFluidState();
    }

    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        ItemStack held = context.getItemInHand();
        return state.canBeReplaced() && (held.isEmpty() || !held.is(this.asItem()));
    }

    protected boolean canBeReplaced(BlockState state, Fluid fluid) {
        return state.canBeReplaced() || !state.isSolid();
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

    /** Called after the block was broken and its drops spawned. */
    protected void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
    }

    protected float getDestroySpeed(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.destroyTime;
    }

    /** Settings of a block, built fluently. */
    public static class Properties {
        Function<BlockState, MapColor> mapColor = state -> MapColor.NONE;
        boolean hasCollision = true;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        float explosionResistance;
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean isRandomlyTicking;
        float friction = 0.6F;
        float speedFactor = 1.0F;
        float jumpFactor = 1.0F;
        boolean canOcclude = true;
        boolean isAir;
        boolean ignitedByLava;
        boolean liquid;
        boolean forceSolidOff;
        boolean forceSolidOn;
        PushReaction pushReaction = PushReaction.NORMAL;
        boolean spawnTerrainParticles = true;
        boolean replaceable;
        boolean dynamicShape;
        boolean noLootTable;
        @Nullable ResourceKey<Block> id;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        /** A copy of every setting of the given block except its id. */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties p = ofLegacyCopy(block);
            Properties o = block.properties;
            p.requiresCorrectToolForDrops = o.requiresCorrectToolForDrops;
            p.noLootTable = o.noLootTable;
            return p;
        }

        /** A copy of the settings of the given block, without its tool rule, loot and id. */
        public static Properties ofLegacyCopy(BlockBehaviour block) {
            Properties o = block.properties;
            Properties p = new Properties();
            p.mapColor = o.mapColor;
            p.hasCollision = o.hasCollision;
            p.soundType = o.soundType;
            p.lightEmission = o.lightEmission;
            p.explosionResistance = o.explosionResistance;
            p.destroyTime = o.destroyTime;
            p.isRandomlyTicking = o.isRandomlyTicking;
            p.friction = o.friction;
            p.speedFactor = o.speedFactor;
            p.jumpFactor = o.jumpFactor;
            p.canOcclude = o.canOcclude;
            p.isAir = o.isAir;
            p.ignitedByLava = o.ignitedByLava;
            p.liquid = o.liquid;
            p.forceSolidOff = o.forceSolidOff;
            p.forceSolidOn = o.forceSolidOn;
            p.pushReaction = o.pushReaction;
            p.spawnTerrainParticles = o.spawnTerrainParticles;
            p.replaceable = o.replaceable;
            p.dynamicShape = o.dynamicShape;
            return p;
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = state -> color;
            return this;
        }

        public Properties mapColor(Function<BlockState, MapColor> color) {
            this.mapColor = color;
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties friction(float friction) {
            this.friction = friction;
            return this;
        }

        public Properties speedFactor(float factor) {
            this.speedFactor = factor;
            return this;
        }

        public Properties jumpFactor(float factor) {
            this.jumpFactor = factor;
            return this;
        }

        public Properties sound(SoundType sound) {
            this.soundType = sound;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> emission) {
            this.lightEmission = emission;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            return destroyTime(destroyTime).explosionResistance(explosionResistance);
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties destroyTime(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties explosionResistance(float resistance) {
            this.explosionResistance = Math.max(0.0F, resistance);
            return this;
        }

        public Properties randomTicks() {
            this.isRandomlyTicking = true;
            return this;
        }

        public Properties dynamicShape() {
            this.dynamicShape = true;
            return this;
        }

        public Properties noLootTable() {
            this.noLootTable = true;
            return this;
        }

        public Properties ignitedByLava() {
            this.ignitedByLava = true;
            return this;
        }

        public Properties liquid() {
            this.liquid = true;
            return this;
        }

        public Properties forceSolidOn() {
            this.forceSolidOn = true;
            return this;
        }

        public Properties forceSolidOff() {
            this.forceSolidOff = true;
            return this;
        }

        public Properties pushReaction(PushReaction reaction) {
            this.pushReaction = reaction;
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

        public Properties noTerrainParticles() {
            this.spawnTerrainParticles = false;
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

        /** The id given with {@link #setId}, or null. */
        public @Nullable ResourceKey<Block> id() {
            return id;
        }

        /** False after {@link #noLootTable()}: the block drops nothing. */
        public boolean hasLootTable() {
            return !noLootTable;
        }
    }
}
