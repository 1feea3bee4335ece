/*
 * Turns a formed centrifuge cascade block entity into render state and draw submissions.
 * extractRenderState keeps a cached frame, layout, ports and static vertex arrays for each block
 * entity. It rebuilds them when the structure box changes, or when a periodic rescan finds
 * different centrifuges or ports, then copies the arrays, running flag, sprite and light into
 * State. submit reads only that State: it moves the pose to the box corner and hands the solid and
 * glass arrays to MeshRendering, while glow and marks share one full-brightness custom geometry
 * submission.
 */
package net.torrorel.arcforge.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.torrorel.arcforge.blockentity.multiblock.CentrifugeCascadeBlockEntity;
import net.torrorel.arcforge.multiblock.CentrifugeCascadeLayout;
import net.torrorel.arcforge.multiblock.CentrifugeCascadeStructure;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.steam.CentrifugeCascadeMesh;
import net.torrorel.arcforge.steam.ModelMesh;

import org.jspecify.annotations.Nullable;

/**
 * Draws a formed centrifuge cascade from {@link CentrifugeCascadeMesh}: the static solid, glass and
 * glow parts, rebuilt when the detected centrifuges or ports change, and, while it runs, the moving
 * marks drawn at full brightness.
 */
public class CentrifugeCascadeRenderer implements StructureRenderer<CentrifugeCascadeBlockEntity,
        CentrifugeCascadeRenderer.State> {

    /** Ticks between rescans for a changed centrifuge set or ports. */
    private static final int SCAN_INTERVAL = 20;

    /**
     * Shared zero-length default, so unformed or idle states hold empty arrays rather than null,
     * and length checks and emitLit's loop simply do nothing.
     */
    private static final float[] EMPTY = new float[0];

    /** Built mesh per cascade, reused until its box or detected sets change. */
    private final Map<CentrifugeCascadeBlockEntity, Built> built = new WeakHashMap<>();

    /**
     * Holds one cascade's frame and mesh builder together with the layout and ports they were
     * built from, so a rescan can compare against them; scanned is the game time of the last scan.
     */
    private static final class Built {

        final CentrifugeCascadeStructure.Box box;
        final ModelFrame frame;
        CentrifugeCascadeLayout layout;
        CentrifugeCascadeMesh mesh;
        List<ModelMesh.Port> ports;
        float[] solid = EMPTY;
        float[] glass = EMPTY;
        float[] glow = EMPTY;
        long scanned;

        Built(CentrifugeCascadeStructure.Box box, ModelFrame frame, CentrifugeCascadeLayout layout,
                List<ModelMesh.Port> ports) {
            this.box = box;
            this.frame = frame;
            this.layout = layout;
            this.mesh = new CentrifugeCascadeMesh(frame, layout);
            this.ports = ports;
        }

        /**
         * Splits the static pass by index, 0 solid, 1 glass, 2 glow; the arrays only change here,
         * so this must run again whenever layout, mesh or ports are replaced.
         */
        void rebuild() {
            float[][] parts = mesh.buildStatic(ports);
            solid = parts[0];
            glass = parts[1];
            glow = parts[2];
        }
    }

    /**
     * Carries everything submit needs without touching the block entity; the offsets are block
     * distances from the block entity to the box's minimum corner, and a null sheet means nothing
     * is drawn.
     */
    public static class State extends BlockEntityRenderState {

        public boolean formed;
        public boolean running;
        public int offsetX;
        public int offsetY;
        public int offsetZ;

        public float[] solid = EMPTY;
        public float[] glass = EMPTY;
        public float[] glow = EMPTY;
        public float[] marks = EMPTY;

        public @Nullable TextureAtlasSprite sheet;
        public int light;
    }

    public CentrifugeCascadeRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public State createRenderState() {
        return new State();
    }

    /** The mesh frame for {@code box}, facing away from its front, three blocks high. */
    public static ModelFrame frame(CentrifugeCascadeStructure.Box box) {
        return ModelFrame.toward(box.front().getOpposite(), box.width(), 3, box.depth());
    }

    /**
     * The centrifuge layout for the mesh builder: the detected centrifuges and the controller's
     * panel column, in frame coordinates.
     */
    public static CentrifugeCascadeLayout layout(Level level, CentrifugeCascadeStructure.Box box,
            BlockPos controller, ModelFrame frame) {
        BlockPos min = box.min();
        List<CentrifugeCascadeLayout.Cell> cells = new ArrayList<>();
        for (BlockPos centrifuge : CentrifugeCascadeStructure.centrifuges(level, box)) {
            // Centrifuge positions are made box-relative before frameBlock maps them into frame
            // coordinates; only components 0 and 2 are kept, so each cell is a column whatever its
            // height.
            int[] cell = frame.frameBlock(centrifuge.getX() - min.getX(),
                    centrifuge.getY() - min.getY(), centrifuge.getZ() - min.getZ());
            cells.add(new CentrifugeCascadeLayout.Cell(cell[0], cell[2]));
        }
        // The controller is mapped at height 0 and only its first frame coordinate is passed on,
        // as the panel column.
        int[] panel = frame.frameBlock(controller.getX() - min.getX(), 0, controller.getZ() - min.getZ());
        return new CentrifugeCascadeLayout(box.width(), box.depth(), panel[0], cells);
    }

    @Override
    public void extractRenderState(CentrifugeCascadeBlockEntity be, State state, float partialTicks,
            Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // The default extraction runs first; everything below only fills the cascade fields.
        StructureRenderer.super.extractRenderState(be, state, partialTicks, cameraPosition, breakProgress);
        CentrifugeCascadeStructure.Box box = be.getBox();
        Level level = be.getLevel();
        state.formed = box != null && level != null;
        // Dropping the cache entry makes a later re-formed cascade start from a fresh build; the
        // old arrays stay in state, but formed being false makes submit skip them.
        if (box == null || level == null) {
            built.remove(be);
            return;
        }
        // reposition
        BlockPos min = box.min();
        // For example, a controller at (10, 64, 5) with box minimum (8, 64, 3) gives offsets (-2,
        // 0, -2), which submit applies to the pose.
        state.offsetX = min.getX() - be.getBlockPos().getX();
        state.offsetY = min.getY() - be.getBlockPos().getY();
        state.offsetZ = min.getZ() - be.getBlockPos().getZ();

        long now = level.getGameTime();
        Built entry = built.get(be);
        // A missing entry or a changed box needs a new frame, so everything is built from scratch
        // and the scan clock restarts.
        if (entry == null || !entry.box.equals(box)) {
            ModelFrame fresh = frame(box);
            entry = new Built(box, fresh, layout(level, box, be.getBlockPos(), fresh), ports(level, box, fresh));
            entry.rebuild();
            entry.scanned = now;
            built.put(be, entry);
        } else if (Math.abs(now - entry.scanned) >= SCAN_INTERVAL) {
            entry.scanned = now;
            CentrifugeCascadeLayout layout = layout(level, box, be.getBlockPos(), entry.frame);
            List<ModelMesh.Port> ports = ports(level, box, entry.frame);
            if (!layout.cells.equals(entry.layout.cells) || !ports.equals(entry.ports)) {
                entry.layout = layout;
                // The mesh builder is bound to one layout, so a new builder is made before
                // rebuilding.
                entry.mesh = new CentrifugeCascadeMesh(entry.frame, layout);
                entry.ports = ports;
                entry.rebuild();
            }
        }
        state.solid = entry.solid;
        state.glass = entry.glass;
        state.glow = entry.glow;
        state.running = be.isRunning();
        // While running, marks are rebuilt on every extraction from advance at the partial-tick
        // game time; when stopped they are cleared to the empty array.
        state.marks = state.running ? entry.mesh.buildMarks(be.advance(now + partialTicks)) : EMPTY;
        // If this lookup yields null, submit returns without drawing anything.
        state.sheet = SteamBoilerArrayRenderer.sprite(DistillationArrayRenderer.SHEET);
        // Lighting is sampled three blocks above the controller.
        state.light = LightCoordsUtil.getLightCoords(level, be.getBlockPos().above(3));
    }

    private static List<ModelMesh.Port> ports(Level level, CentrifugeCascadeStructure.Box box,
            ModelFrame frame) {
        List<BlockPos> floor = new ArrayList<>();
        // immutable() copies any mutable position, so each entry stays fixed even if iteration
        // reuses one object; the list is later compared by equals.
        for (BlockPos pos : box.floor()) {
            floor.add(pos.immutable());
        }
        // Ports are limited to positions inside the box and mapped through the same frame as the
        // layout, keeping them aligned with the mesh.
        return MeshRendering.ports(level, floor, pos -> box.contains(pos), box.min(), frame);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cam) {
        TextureAtlasSprite sprite = state.sheet;
        if (!state.formed || sprite == null) {
            return;
        }
        // The pose starts at the block entity; translating by the offsets puts the origin at the
        // box minimum, where the mesh coordinates begin, and popPose restores it for the caller.
        poseStack.pushPose();
        poseStack.translate(state.offsetX, state.offsetY, state.offsetZ);
        float[] solid = state.solid;
        float[] glass = state.glass;
        float[] glow = state.glow;
        float[] marks = state.marks;
        int light = state.light;
        // Solid parts use the entity solid type and glass the cutout type, both on the sheet's
        // atlas and lit by the sampled light.
        MeshRendering.submitStill(collector, poseStack, RenderTypes.entitySolid(sprite.atlasLocation()), solid, sprite, light);
        // Glass first, glow after.
        MeshRendering.submitStill(collector, poseStack, RenderTypes.entityCutout(sprite.atlasLocation()), glass, sprite, light);
        // Skipped when both arrays are empty; the lambda captures the arrays, so the emitter draws
        // what the state held at submit time.
        if (glow.length > 0 || marks.length > 0) {
            collector.submitCustomGeometry(poseStack, RenderTypes.eyes(sprite.atlasLocation()), (pose, buffer) -> {
                emitLit(pose, buffer, glow, sprite);
                emitLit(pose, buffer, marks, sprite);
            });
        }
        poseStack.popPose();
    }

    /** Emits 8-float vertices (position, UV, normal) at full brightness. */
    private static void emitLit(PoseStack.Pose pose, VertexConsumer buffer, float[] data, TextureAtlasSprite sprite) {
        // The bound i + 7 < length stops at the last whole vertex, so 20 floats emit two vertices
        // and drop the 4 left over; getU and getV map the stored UVs into the sprite's area.
        for (int i = 0; i + 7 < data.length; i += 8) {
            buffer.addVertex(pose, data[i], data[i + 1], data[i + 2])
                    .setColor(0xFFFFFFFF)
                    .setUv(sprite.getU(data[i + 3]), sprite.getV(data[i + 4]))
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(LightCoordsUtil.FULL_BRIGHT)
                    .setNormal(pose, data[i + 5], data[i + 6], data[i + 7]);
        }
    }

    @Override
    public AABB getRenderBoundingBox(CentrifugeCascadeBlockEntity be) {
        return be.getRenderBox();
    }
}
