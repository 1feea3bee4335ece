// Stand-in for Minecraft's BlockStateModel: the baked model of a block state, collecting parts per position.
package net.minecraft.client.renderer.block.dispatch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** A block-state model: the parts to draw at a position and what they need. */
public interface BlockStateModel {
    void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, List<BlockStateModelPart> parts);

    Material particleMaterial(BlockAndTintGetter level, BlockPos pos, BlockState state);

    /** A key under which the built geometry may be cached; {@code null} = never cache. */
    default @Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
        return this;
    }

    /** The OR of the material flags of the parts drawn at the position. */
    default @BakedQuad.MaterialFlags int materialFlags(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        collectParts(level, pos, state, RandomSource.create(42L), parts);
        int flags = 0;
        for (BlockStateModelPart part : parts) {
            flags |= part.materialFlags();
        }
        return flags;
    }
}
