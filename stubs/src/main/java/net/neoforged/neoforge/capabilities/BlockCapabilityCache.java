// Stand-in for NeoForge's BlockCapabilityCache: a capability lookup bound to a level, position and context.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.jspecify.annotations.Nullable;

/**
 * A lookup bound to one place. Each {@link #getCapability()} asks the level afresh, so the answer
 * always follows block and block-entity changes (no stale handler is ever returned).
 */
public final class BlockCapabilityCache<T, C> {
    private final BlockCapability<T, C> capability;
    private final ServerLevel level;
    private final BlockPos pos;
    private final C context;

    private BlockCapabilityCache(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context) {
        this.capability = capability;
        this.level = level;
        this.pos = pos.immutable();
        this.context = context;
    }

    public static <T, C> BlockCapabilityCache<T, C> create(BlockCapability<T, C> capability, ServerLevel level,
            BlockPos pos, C context) {
        return new BlockCapabilityCache<>(capability, level, pos, context);
    }

    /** The capability now at the position, or null (unloaded, absent or refused). */
    public @Nullable T getCapability() {
        if (!level.isLoaded(pos)) {
            return null;
        }
        return capability.getCapability(level, pos, null, null, context);
    }
}
