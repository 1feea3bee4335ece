package net.torrorel.arcforge.client.renderer.blockentity;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Renderer for a block entity drawn across a whole multiblock structure. It always renders off-screen
 * ({@link #shouldRenderOffScreen()}) so it is not culled with its one origin block, and its
 * {@link #shouldRender(BlockEntity, Vec3)} range check measures against the full render box.
 */
public interface StructureRenderer<T extends BlockEntity, S extends BlockEntityRenderState> extends BlockEntityRenderer<T, S> {

    @Override
    default boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    default boolean shouldRender(T blockEntity, Vec3 cameraPosition) {
        int distance = this.getViewDistance();
        // Squared distances avoid a square root, and the cast widens before multiplying. The
        // distance is measured to the box, so it is zero with the camera inside. For example, a
        // view distance of 64 gives a limit of 4096.
        return this.getRenderBoundingBox(blockEntity).distanceToSqr(cameraPosition) < (double) distance * distance;
    }
}
