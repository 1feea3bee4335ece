package net.torrorel.arcforge.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.FeatureRenderer;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.oit.OitStage;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterFeatureRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.submit.RenderPhaseKeys;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/**
 * Retains the vertices of static quad meshes on the GPU instead of rebuilding them every frame:
 * a mesh is built once through its emitter, uploaded into a vertex buffer, and drawn each frame
 * translated by the submitted pose.
 *
 * <p>Each mesh is stamped whenever it is submitted, and a sweep, run at most once per
 * {@value #SWEEP_NANOS} nanoseconds, closes the ones untouched for {@value #EVICT_NANOS}
 * nanoseconds. Only entity solid and cutout render types under a translation-only pose take this
 * path; everything else is submitted to the collector as custom geometry.
 */
@EventBusSubscriber(modid = "arcforge", value = Dist.CLIENT)
public final class StaticMeshes {

    /** A mesh untouched for this long is evicted. */
    private static final long EVICT_NANOS = 5_000_000_000L;

    /** Eviction sweeps are throttled to this interval rather than run every frame. */
    private static final long SWEEP_NANOS = 1_000_000_000L;

    private static final Vector4f WHITE = new Vector4f(1.0F, 1.0F, 1.0F, 1.0F);

    private static final Matrix4f IDENTITY = new Matrix4f();

    /** Emitters render with an identity pose; the draw's transform places the mesh. */
    private static final PoseStack.Pose IDENTITY_POSE = new PoseStack().last();

    /**
     * Record equality compares the float[] by reference, so a mesh is reused only while callers
     * pass the same array instance. A new array with equal contents builds and uploads a second
     * mesh.
     */
    private record Key(float[] data, TextureAtlasSprite sprite, int light, RenderType renderType) {}

    /**
     * A retained mesh: its emitter is run and the result uploaded to a vertex buffer on first use,
     * and that buffer is reused for every later draw.
     */
    private static final class Mesh {

        final RenderType renderType;
        final RenderPipeline pipeline;

        /** The emitter to upload; cleared once the vertices are retained. */
        private SubmitNodeCollector.@Nullable CustomGeometryRenderer emitter;

        /** Sizes the first upload's byte buffer. */
        private final int expectedVertices;

        /** The retained vertex buffer; {@code null} until uploaded, or when the mesh drew nothing. */
        private @Nullable GpuBuffer buffer;
        private int vertexCount;

        /** {@code System.nanoTime()} of the last frame that submitted this mesh. */
        long lastUsed;

        Mesh(RenderType renderType, RenderPipeline pipeline, SubmitNodeCollector.CustomGeometryRenderer emitter, int expectedVertices) {
            this.renderType = renderType;
            this.pipeline = pipeline;
            this.emitter = emitter;
            this.expectedVertices = expectedVertices;
        }

        /**
         * Runs the emitter once and uploads its vertices, then returns the retained buffer;
         * {@code null} when the mesh draws nothing.
         */
        @Nullable GpuBuffer upload() {
            // The emitter is cleared before it runs, so it runs at most once. If it throws, the
            // buffer stays null and every later call returns null.
            SubmitNodeCollector.CustomGeometryRenderer emitter = this.emitter;
            if (emitter == null) return this.buffer;
            this.emitter = null;
            // The 256-byte floor covers a mesh sized at zero vertices. Otherwise the buffer is
            // sized for the expected count, e.g. 96 floats / 8 = 12 vertices times the format's
            // vertex size.
            int size = Math.max(256, this.expectedVertices * this.renderType.format().getVertexSize());
            try (ByteBufferBuilder bytes = new ByteBufferBuilder(size)) {
                BufferBuilder builder = new BufferBuilder(bytes, PrimitiveTopology.QUADS, this.renderType.format());
                emitter.render(IDENTITY_POSE, builder);
                try (MeshData data = builder.build()) {
                    // build() yields null when the emitter wrote nothing. The buffer then stays
                    // null and, with the emitter gone, the mesh never draws.
                    if (data != null) {
                        this.vertexCount = data.drawState().vertexCount();
                        this.buffer = RenderSystem.getDevice()
                                .createBuffer(() -> "Arcforge static mesh", 32, data.vertexBuffer());
                    }
                }
            }
            return this.buffer;
        }

        /**
         * Clearing the emitter as well means a closed mesh can never upload again. Its upload()
         * returns null, so its submits are skipped.
         */
        void close() {
            this.emitter = null;
            if (this.buffer != null) {
                this.buffer.close();
                this.buffer = null;
            }
        }
    }

    /** One mesh's quad-indexed draw under its prepared render type. */
    private record Draw(PreparedRenderType type, GpuBuffer buffer, int indexCount) {}

    /** Draws the retained meshes submitted in each group. */
    private static final class Renderer implements FeatureRenderer<Submit> {

        /** One group per {@code prepareGroup}: the draws its submits resolved to. */
        private final List<List<Draw>> groups = new ArrayList<>();

        /** The prepared form of each render type, memoised for the frame and keyed by identity. */
        private final Map<RenderType, PreparedRenderType> prepared = new IdentityHashMap<>();

        @Override
        public void beginPrepare(FeatureFrameContext context) {
            // Prepared types are memoised within one frame only.
            this.prepared.clear();
            // Sweeping here, before any group is prepared, closes evicted meshes first. Their
            // submits then find a null buffer and are skipped.
            sweep();
        }

        @Override
        public void prepareGroup(FeatureFrameContext context, List<Submit> submits, boolean strictlyOrdered) {
            List<Draw> draws = new ArrayList<>(submits.size());
            // One model-view copy serves every mesh in the group.
            Matrix4f modelView = RenderSystem.getModelViewMatrixCopy();
            // The shared quad index buffer must hold enough indices for the largest draw, so each
            // draw requests its count below.
            RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
            for (Submit submit : submits) {
                Mesh mesh = submit.mesh();
                GpuBuffer buffer = mesh.upload();
                if (buffer == null || buffer.isClosed()) continue;
                PreparedRenderType base = this.prepared.computeIfAbsent(mesh.renderType, RenderType::prepare);
                // Per-mesh transform: the retained vertices are placed by the submitted offset.
                GpuBufferSlice transforms = RenderSystem.getDynamicUniforms()
                        .writeTransform(modelView, WHITE, submit.offset(), IDENTITY);
                // Quads take six indices per four vertices, e.g. 12 vertices give 18 indices.
                int indexCount = PrimitiveTopology.QUADS.indexCount(mesh.vertexCount);
                indices.requestIndexCount(indexCount);
                // Keeps the base type's name, scissor and textures, but swaps in this facility's
                // pipeline and the per-mesh transform.
                draws.add(new Draw(new PreparedRenderType(base.name(), mesh.pipeline, null,
                        transforms, base.scissorState(), base.textures()), buffer, indexCount));
            }
            // A list is added even when every submit was skipped, so group indices stay aligned
            // with the order of prepareGroup calls.
            this.groups.add(draws);
        }

        /**
         * A groupIndex with no prepared list draws nothing.
         */
        @Override
        public void executeGroup(FeatureFrameContext context, @Nullable OitStage stage, RenderPass renderPass, int groupIndex, List<Submit> submits, boolean strictlyOrdered) {
            // Drawn only outside the order-independent transparency stages.
            if (stage != null || groupIndex >= this.groups.size()) return;
            RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
            for (Draw draw : this.groups.get(groupIndex)) {
                if (draw.buffer().isClosed()) continue; // evicted since it was prepared
                draw.type().drawFromBuffer(new StagedVertexBuffer.ExecuteInfo(
                        draw.buffer(), indices.getBuffer(draw.indexCount()), indices.type(), 0, 0, draw.indexCount(), PrimitiveTopology.QUADS), renderPass);
            }
        }

        @Override
        public void finishExecute(FeatureFrameContext context) {
            // Cleared after execution so the next frame's groups start again at index 0.
            this.groups.clear();
        }

        @Override
        public void close() {
            // Meshes live in a static map, so closing the renderer releases every retained buffer,
            // not just those it drew.
            closeAll();
        }
    }

    /** Active meshes keyed by what built them. */
    private static final Map<Key, Mesh> MESHES = new HashMap<>();

    /** When the last eviction sweep ran; throttles {@link #sweep()}. */
    private static long lastSweep;

    private StaticMeshes() {}

    /**
     * Submits {@code data} (8-float vertices) for drawing. Under a supported render type and a
     * translation-only pose the mesh is retained on the GPU, uploaded with an identity pose and
     * drawn translated by the pose; otherwise {@code emitter} is submitted as custom geometry.
     */
    public static void submit(SubmitNodeCollector submitNodeCollector, PoseStack poseStack, RenderType renderType, float[] data, TextureAtlasSprite sprite, int light, SubmitNodeCollector.CustomGeometryRenderer emitter) {
        // Empty data is dropped on both paths: nothing is retained and nothing goes to the
        // collector.
        if (data.length == 0) return;
        RenderPipeline pipeline = pipelineFor(renderType);
        Matrix4fc pose = poseStack.last().pose();
        if (pipeline != null && translationOnly(pose)) {
            // On a hit the passed emitter is ignored; the mesh keeps the vertices built by the
            // first emitter for this key.
            Mesh mesh = MESHES.computeIfAbsent(new Key(data, sprite, light, renderType),
                    key -> new Mesh(renderType, pipeline, emitter, data.length / 8));
            // Stamped on every submit, so a mesh drawn at least every 5 seconds is never evicted.
            mesh.lastUsed = System.nanoTime();
            // The offset is the pose's translation column, e.g. a pose translated by (2, 0, -1)
            // places the mesh at (2, 0, -1).
            submitNodeCollector.submitSpecial(RenderPhaseKeys.SOLID, new Submit(mesh,
                    new Vector3f(pose.m30(), pose.m31(), pose.m32())));
            return;
        }
        // Other pipelines and any rotated, scaled or projective pose rebuild through the emitter
        // every frame.
        submitNodeCollector.submitCustomGeometry(poseStack, renderType, emitter);
    }

    /**
     * The retained-mesh pipeline matching {@code renderType}'s pipeline, or {@code null} when it
     * has none.
     */
    private static @Nullable RenderPipeline pipelineFor(RenderType renderType) {
        RenderPipeline pipeline = renderType.pipeline();
        // Matched by identity against the two vanilla entity pipelines only.
        return pipeline == RenderPipelines.ENTITY_SOLID ? SOLID
                : pipeline == RenderPipelines.ENTITY_CUTOUT ? CUTOUT : null;
    }

    /** Whether {@code m} changes nothing but the translation. */
    private static boolean translationOnly(Matrix4fc m) {
        // Exact float comparison: any rotation or scale, however small, fails the test and falls
        // back to custom geometry.
        return m.m00() == 1F && m.m11() == 1F && m.m22() == 1F && m.m33() == 1F
                && m.m01() == 0F && m.m02() == 0F && m.m03() == 0F
                && m.m10() == 0F && m.m12() == 0F && m.m13() == 0F
                && m.m20() == 0F && m.m21() == 0F && m.m23() == 0F;
    }

    /** Closes meshes untouched for {@link #EVICT_NANOS}, at most once per {@link #SWEEP_NANOS}. */
    private static void sweep() {
        long now = System.nanoTime();
        // Compared as a difference, the usual System.nanoTime idiom, since its origin is
        // arbitrary.
        if (now - lastSweep < SWEEP_NANOS) return;
        lastSweep = now;
        Iterator<Mesh> it = MESHES.values().iterator();
        while (it.hasNext()) {
            Mesh mesh = it.next();
            // Strictly longer than 5 seconds since the last submit.
            if (now - mesh.lastUsed > EVICT_NANOS) {
                // The GPU buffer is closed before the entry is forgotten.
                mesh.close();
                it.remove();
            }
        }
    }

    /** Closes every retained mesh and forgets them. */
    private static void closeAll() {
        MESHES.values().forEach(Mesh::close);
        MESHES.clear();
    }

    /** The entity pipeline with this facility's vertex shader. */
    private static final RenderPipeline SOLID = RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("arcforge", "pipeline/static_mesh_solid"))
            .withVertexShader(Identifier.fromNamespaceAndPath("arcforge", "core/static_mesh"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER1)
            .withColorTargetState(ColorTargetState.DEFAULT)
            .build();

    /** As {@link #SOLID}, with alpha cutout, per-face lighting and culling off. */
    private static final RenderPipeline CUTOUT = RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("arcforge", "pipeline/static_mesh_cutout"))
            .withVertexShader(Identifier.fromNamespaceAndPath("arcforge", "core/static_mesh"))
            .withShaderDefine("ALPHA_CUTOUT", 0.1F)
            .withShaderDefine("PER_FACE_LIGHTING")
            .withBindGroupLayout(BindGroupLayouts.SAMPLER1)
            .withCull(false)
            .withColorTargetState(ColorTargetState.DEFAULT)
            .build();

    /**
     * Submit.featureType returns this, which routes every retained-mesh submit to the Renderer
     * registered under it.
     */
    static final FeatureRendererType<Submit> TYPE = FeatureRendererType.create("arcforge:static_mesh");

    @SubscribeEvent
    static void registerPipelines(RegisterRenderPipelinesEvent event) {
        event.registerPipeline(SOLID);
        event.registerPipeline(CUTOUT);
    }

    @SubscribeEvent
    static void registerFeatureRenderers(RegisterFeatureRenderersEvent event) {
        // A single Renderer instance holds the per-frame groups for all retained meshes.
        event.register(TYPE, new Renderer());
    }

    /** A retained mesh's submission: the mesh and where to put it. */
    record Submit(Mesh mesh, Vector3f offset) implements SubmitNode {
        @Override
        public FeatureRendererType<Submit> featureType() {
            return TYPE;
        }
    }
}
