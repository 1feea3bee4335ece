// Stand-in for Minecraft's FeatureRenderer: draws the submit nodes of one feature type, group by group.
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.List;

import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.oit.OitStage;

import org.jspecify.annotations.Nullable;

/** Prepares and executes groups of submit nodes each frame. */
public interface FeatureRenderer<T extends SubmitNode> {
    default void beginPrepare(FeatureFrameContext context) {
    }

    void prepareGroup(FeatureFrameContext context, List<T> submits, boolean strictlyOrdered);

    void executeGroup(FeatureFrameContext context, @Nullable OitStage stage, RenderPass renderPass, int groupIndex,
            List<T> submits, boolean strictlyOrdered);

    default void finishExecute(FeatureFrameContext context) {
    }

    default void close() {
    }
}
