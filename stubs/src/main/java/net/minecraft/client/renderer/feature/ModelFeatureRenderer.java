// Stand-in for Minecraft's ModelFeatureRenderer: only its nested CrumblingOverlay is used.
package net.minecraft.client.renderer.feature;

/** The model feature renderer; holds the block-breaking overlay type. */
public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {}

    /** The block-breaking overlay, stage 0..9. */
    public record CrumblingOverlay(int progress) {}
}
