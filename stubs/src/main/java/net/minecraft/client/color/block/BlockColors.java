// Stand-in for Minecraft's BlockColors: the tint source registered for each block.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

/** Tint sources by block, filled by RegisterColorHandlersEvent.Block. */
public class BlockColors {
    private final Map<Block, BlockTintSource> sources = new HashMap<>();

    public void register(BlockTintSource source, Block... blocks) {
        for (Block block : blocks) {
            sources.put(block, source);
        }
    }

    /** The tint source of a block, or null when it has none. */
    public @Nullable BlockTintSource getTintSource(Block block) {
        return sources.get(block);
    }
}
