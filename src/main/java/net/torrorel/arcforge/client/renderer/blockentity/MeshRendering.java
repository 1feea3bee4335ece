package net.torrorel.arcforge.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.torrorel.arcforge.client.renderer.StaticMeshes;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.steam.ModelMesh;

/** Shared drawing of baked mesh layers: shaded emission, retained static layers and port scans. */
public final class MeshRendering {

    private MeshRendering() {
    }

    /** Submits a layer that does not change between frames, retained on the GPU where it can be. */
    public static void submitStill(SubmitNodeCollector collector, PoseStack poseStack, RenderType renderType,
            float[] data, TextureAtlasSprite sprite, int light) {
        StaticMeshes.submit(collector, poseStack, renderType, data, sprite, light,
                (pose, buffer) -> emit(pose, buffer, data, sprite, light));
    }

    /** Emits vertices with the directional shade baked into the colour, as {@link PlantRenderer} does. */
    public static void emit(PoseStack.Pose pose, VertexConsumer buffer, float[] data, TextureAtlasSprite sprite,
            int light) {
        PlantRenderer.emit(pose, buffer, data, sprite, light);
    }

    /** Open port faces on a structure's parts, in the mesh's frame. */
    public static List<ModelMesh.Port> ports(Level level, List<BlockPos> parts, Predicate<BlockPos> inside,
            BlockPos min, ModelFrame frame) {
        return PlantRenderer.ports(level, parts, inside, min, frame);
    }
}
