// Stand-in for Minecraft's BlockState: one state of a block, and the public face of its hooks.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** One state of a block. */
public class BlockState extends StateHolder<Block, BlockState> {
    /** Writes {@code {Name: "ns:path", Properties: {name: value}}}. */
    public static final Codec<BlockState> CODEC = RecordCodecBuilder.<Raw>create(i -> i.group(
            Identifier.CODEC.fieldOf("Name").forGetter(Raw::name),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("Properties", Map.of()).forGetter(Raw::properties)
        ).apply(i, Raw::new))
        .flatXmap(BlockState::fromRaw, state -> DataResult.success(toRaw(state)));

    private @Nullable Boolean legacySolid;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag);
    }

    public boolean isAir() {
        return owner.properties().isAir;
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public boolean canBeReplaced() {
        return owner.properties().replaceable;
    }

    public boolean canBeReplaced(BlockPlaceContext context) {
        return owner.canBeReplaced(this, context);
    }

    public boolean requiresCorrectToolForDrops() {
        return owner.properties().requiresCorrectToolForDrops;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return owner.getDestroySpeed(this, level, pos);
    }

    public boolean isRandomlyTicking() {
        return owner.isRandomlyTicking(this);
    }

    /** Whether the collision shape is (nearly) a full block or reaches the top. */
    public boolean isSolid() {
        if (legacySolid == null) legacySolid = calculateSolid();
        return legacySolid;
    }

    private boolean calculateSolid() {
        if (!owner.properties().hasCollision) return false;
        VoxelShape shape;
        try {
            // Vanilla reads this shape against an empty block getter rather than null, and honours
            // forced solid settings; here a shape that fails without a level counts as solid.
            shape = getCollisionShape(null, BlockPos.ZERO);
        } catch (RuntimeException e) {
            return true;
        }
        if (shape.isEmpty()) return false;
        AABB bounds = shape.bounds();
        return (bounds.getXsize() + bounds.getYsize() + bounds.getZsize()) / 3 >= 0.7291666666666666
            || bounds.getYsize() >= 1.0;
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    /** Whether the collision shape fills the whole block. */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        // ONLY_FIRST lets a shape that fills the block and sticks out past it count as full;
        // vanilla compares with NOT_SAME, which would say not full.
        return !Shapes.joinIsNotEmpty(Shapes.block(), getCollisionShape(level, pos), BooleanOp.ONLY_FIRST);
    }

    /** Whether the outline shape covers the whole given face of the block. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        double eps = 1.0E-3;
        double x1 = 0;
        double y1 = 0;
        double z1 = 0;
        double x2 = 1;
        double y2 = 1;
        double z2 = 1;
        switch (face) {
            case DOWN -> y2 = eps;
            case UP -> y1 = 1 - eps;
            case NORTH -> z2 = eps;
            case SOUTH -> z1 = 1 - eps;
            case WEST -> x2 = eps;
            case EAST -> x1 = 1 - eps;
        }
        // The outline shape is tested here; vanilla tests the block's support shape, which by
        // default is the collision shape, so blocks without collision can give a different answer.
        return !Shapes.joinIsNotEmpty(Shapes.create(x1, y1, z1, x2, y2, z2), getShape(level, pos), BooleanOp.ONLY_FIRST);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
            BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        return owner.updateShape(this, level, ticks, pos, direction, neighbourPos, neighbourState, random);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighbourBlock, boolean movedByPiston) {
        owner.neighborChanged(this, level, pos, neighbourBlock, movedByPiston);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
        owner.affectNeighborsAfterRemoval(this, level, pos, movedByPiston);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.tick(this, level, pos, random);
    }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.randomTick(this, level, pos, random);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier,
            boolean isPrecise) {
        owner.entityInside(this, level, pos, entity, effectApplier, isPrecise);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand,
            BlockHitResult hitResult) {
        return owner.useItemOn(stack, this, level, hitResult.getBlockPos(), player, hand, hitResult);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return owner.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.getSignal(this, level, pos, direction);
    }

    private record Raw(Identifier name, Map<String, String> properties) {
    }

    private static Raw toRaw(BlockState state) {
        Map<String, String> props = new LinkedHashMap<>();
        for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
            props.put(e.getKey().getName(), nameOf(e.getKey(), e.getValue()));
        }
        return new Raw(BuiltInRegistries.BLOCK.getKey(state.getBlock()), props);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String nameOf(Property property, Comparable value) {
        return property.getName(value);
    }

    private static DataResult<BlockState> fromRaw(Raw raw) {
        Optional<Block> block = BuiltInRegistries.BLOCK.getOptional(raw.name());
        if (block.isEmpty()) return DataResult.error(() -> "Unknown block: " + raw.name());
        BlockState state = block.get().defaultBlockState();
        // Unknown names and values are skipped, keeping the default for that property.
        for (Map.Entry<String, String> e : raw.properties().entrySet()) {
            Property<?> property = block.get().getStateDefinition().getProperty(e.getKey());
            BlockState next = property == null ? null : withParsed(state, property, e.getValue());
            if (next != null) state = next;
        }
        return DataResult.success(state);
    }

    private static <T extends Comparable<T>> @Nullable BlockState withParsed(BlockState state, Property<T> property,
            String value) {
        Optional<T> parsed = property.getValue(value);
        return parsed.map(v -> state.setValue(property, v)).orElse(null);
    }
}
