// Stand-in for Minecraft's BlockEntityRenderer: extract a render state from a block entity, then submit it.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Draws one kind of block entity: {@link #createRenderState}, {@link #extractRenderState}, {@link #submit}. */
public interface BlockEntityRenderer<T extends BlockEntity, S extends BlockEntityRenderState> {
    S createRenderState();

    /** Fills the common fields: position, state and light. */
    default void extractRenderState(T blockEntity, S state, float partialTick, Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockPos pos = blockEntity.getBlockPos();
        state.blockPos = pos;
        state.blockState = blockEntity.getBlockState();
        Level level = blockEntity.getLevel();
        state.lightCoords = level != null ? LightCoordsUtil.getLightCoords(level, pos) : 0xF000F0;
    }

    void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera);

    default boolean shouldRenderOffScreen() {
        return false;
    }

    /** Blocks from the camera within which this renderer draws. */
    default int getViewDistance() {
        return 64;
    }

    /** Whether the block centre lies within the view distance of the camera. */
    default boolean shouldRender(T blockEntity, Vec3 cameraPosition) {
        BlockPos pos = blockEntity.getBlockPos();
        double dx = pos.getX() + 0.5 - cameraPosition.x;
        double dy = pos.getY() + 0.5 - cameraPosition.y;
        double dz = pos.getZ() + 0.5 - cameraPosition.z;
        double distance = getViewDistance();
        return dx * dx + dy * dy + dz * dz < distance * distance;
    }

    /** The box used for frustum culling; the block itself by default. */
    default AABB getRenderBoundingBox(T blockEntity) {
        return new AABB(blockEntity.getBlockPos());
    }
}
