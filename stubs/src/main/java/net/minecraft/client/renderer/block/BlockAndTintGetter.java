// Stand-in for Minecraft's BlockAndTintGetter: the block view that models and tint sources read.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.model.data.ModelData;

/** A block view for rendering: blocks, block entities and their model data. */
public interface BlockAndTintGetter extends BlockGetter {
    /** The model data of the block entity at {@code pos}, or empty when there is none. */
    default ModelData getModelData(BlockPos pos) {
        BlockEntity blockEntity = getBlockEntity(pos);
        return blockEntity != null ? blockEntity.getModelData() : ModelData.EMPTY;
    }
}
