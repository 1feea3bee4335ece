// Stand-in for Minecraft's SubmitNode: one submitted item of a feature, naming its feature type.
package net.minecraft.client.renderer.feature.submit;

import net.minecraft.client.renderer.feature.FeatureRendererType;

/** A node submitted for a feature renderer. */
public interface SubmitNode {
    FeatureRendererType<?> featureType();
}
