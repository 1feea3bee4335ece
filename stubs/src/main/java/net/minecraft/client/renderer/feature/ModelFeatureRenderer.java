// Stand-in for Minecraft's ModelFeatureRenderer: only its nested CrumblingOverlay is used.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

/** The model feature renderer; holds the block-breaking overlay type. */
public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {}

    /** The block-breaking overlay: stage 0..9 and the camera pose it is drawn under. */
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {}
}
