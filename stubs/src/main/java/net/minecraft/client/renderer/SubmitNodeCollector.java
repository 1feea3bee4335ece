// Stand-in for Minecraft's SubmitNodeCollector: records what block-entity renderers submit, counting vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.neoforged.neoforge.client.submit.RenderPhaseKey;

/** Records a frame's submissions; custom geometry is run at once and its vertices counted. */
public class SubmitNodeCollector {
    private final List<CustomGeometry> customGeometry;
    private final List<Special> specials;
    private final int order;

    public SubmitNodeCollector() {
        this(new ArrayList<>(), new ArrayList<>(), 0);
    }

    private SubmitNodeCollector(List<CustomGeometry> customGeometry, List<Special> specials, int order) {
        this.customGeometry = customGeometry;
        this.specials = specials;
        this.order = order;
    }

    /** A collector recording into the same lists with the given draw order. */
    public SubmitNodeCollector order(int order) {
        return new SubmitNodeCollector(customGeometry, specials, order);
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        PoseStack.Pose pose = poseStack.last().copy();
        Counter counter = new Counter();
        renderer.render(pose, counter);
        customGeometry.add(new CustomGeometry(pose, renderType, order, counter.vertices));
    }

    public void submitSpecial(RenderPhaseKey phase, SubmitNode node) {
        specials.add(new Special(phase, node, order));
    }

    /** The custom geometry submitted so far. */
    public List<CustomGeometry> customGeometry() {
        return customGeometry;
    }

    /** The special nodes submitted so far. */
    public List<Special> specials() {
        return specials;
    }

    /** Emits vertices under a pose into a consumer. */
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    /** One custom-geometry submission and the vertices it emitted. */
    public record CustomGeometry(PoseStack.Pose pose, RenderType renderType, int order, int vertexCount) {}

    /** One special node submission. */
    public record Special(RenderPhaseKey phase, SubmitNode node, int order) {}

    private static final class Counter implements VertexConsumer {
        int vertices;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
