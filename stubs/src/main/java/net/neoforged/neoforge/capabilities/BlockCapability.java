// Stand-in for NeoForge's BlockCapability: a capability looked up at a block position, with the providers registered for it.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/**
 * A block capability: handlers of type {@code T} asked for with a context {@code C} (usually the
 * side). One instance per name. Providers come from {@link RegisterCapabilitiesEvent}; a lookup asks
 * the block's providers first, then the block entity type's, and the first non-null answer wins.
 */
public final class BlockCapability<T, C> {
    private static final Map<Identifier, BlockCapability<?, ?>> BY_NAME = new HashMap<>();

    private final Identifier name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> blockProviders = new IdentityHashMap<>();
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> blockEntityProviders = new IdentityHashMap<>();

    private BlockCapability(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    /** The capability of this name, made on first request. */
    @SuppressWarnings("unchecked")
    public static synchronized <T, C> BlockCapability<T, C> create(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        BlockCapability<?, ?> existing = BY_NAME.get(name);
        if (existing != null) {
            if (existing.typeClass != typeClass || existing.contextClass != contextClass) {
                throw new IllegalArgumentException("Capability " + name + " already exists with other classes");
            }
            return (BlockCapability<T, C>) existing;
        }
        BlockCapability<T, C> capability = new BlockCapability<>(name, typeClass, contextClass);
        BY_NAME.put(name, capability);
        return capability;
    }

    /** A capability whose context is the side asked from (null for "no side"). */
    public static <T> BlockCapability<T, @Nullable Direction> createSided(Identifier name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    void registerBlock(IBlockCapabilityProvider<T, C> provider, Block block) {
        blockProviders.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }

    @SuppressWarnings("unchecked")
    void registerBlockEntity(BlockEntityType<?> type, ICapabilityProvider<?, C, T> provider) {
        blockEntityProviders.computeIfAbsent(type, t -> new ArrayList<>()).add((ICapabilityProvider<BlockEntity, C, T>) provider);
    }

    /**
     * Looks the capability up at {@code pos}; the state and block entity are read from the level
     * when not given. {@code Level.getCapability} delegates here.
     */
    public @Nullable T getCapability(Level level, BlockPos pos, @Nullable BlockState state,
            @Nullable BlockEntity blockEntity, C context) {
        if (state == null) {
            state = level.getBlockState(pos);
        }
        List<IBlockCapabilityProvider<T, C>> forBlock = blockProviders.get(state.getBlock());
        if (blockEntity == null && (forBlock != null || !blockEntityProviders.isEmpty()) && state.hasBlockEntity()) {
            blockEntity = level.getBlockEntity(pos);
        }
        if (forBlock != null) {
            for (IBlockCapabilityProvider<T, C> provider : forBlock) {
                T found = provider.getCapability(level, pos, state, blockEntity, context);
                if (found != null) {
                    return found;
                }
            }
        }
        if (blockEntity != null && !blockEntity.isRemoved()) {
            List<ICapabilityProvider<BlockEntity, C, T>> forType = blockEntityProviders.get(blockEntity.getType());
            if (forType != null) {
                for (ICapabilityProvider<BlockEntity, C, T> provider : forType) {
                    T found = provider.getCapability(blockEntity, context);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
