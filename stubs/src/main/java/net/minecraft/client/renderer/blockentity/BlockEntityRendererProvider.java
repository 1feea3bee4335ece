// Stand-in for Minecraft's BlockEntityRendererProvider: makes a block-entity renderer from a context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A renderer factory, registered per block-entity type. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity, S extends BlockEntityRenderState> {
    BlockEntityRenderer<T, S> create(Context context);

    /** What renderers may use when built; nothing is needed here. */
    class Context {
        public Context() {}
    }
}
