// Stand-in for Minecraft's FeatureFrameContext: per-frame context handed to feature renderers.
package net.minecraft.client.renderer.feature;

/** The frame a feature renderer prepares and executes in. */
public class FeatureFrameContext {
}
