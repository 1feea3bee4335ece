// Stand-in for Minecraft's FeatureRendererType: a named key routing submit nodes to their feature renderer.
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.feature.submit.SubmitNode;

/** Identifies a feature renderer; compared by identity. */
public final class FeatureRendererType<T extends SubmitNode> {
    private final String name;

    private FeatureRendererType(String name) {
        this.name = name;
    }

    public static <T extends SubmitNode> FeatureRendererType<T> create(String name) {
        return new FeatureRendererType<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
