/*
 * Base renderer for formed process plants, whose static port scan and vertex emitter the derrick
 * renderer also uses. extractRenderState reads the plant's box, keeps one cached mesh per
 * controller in a weak map, and rebuilds the solid, glass and glow layers through the subclass's
 * buildStatic when the box changes or when a scan every PORT_SCAN_INTERVAL ticks finds different
 * ports. Each frame it also asks the subclass for moving vertices and glow strength. submit then
 * draws solid and moving geometry in the solid layer, glass in the cutout layer and glow in the
 * eyes layer, all translated to the box's minimum corner.
 */
package net.torrorel.arcforge.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.torrorel.arcforge.blockentity.multiblock.PlantControllerBlockEntity;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.multiblock.PortFaces;
import net.torrorel.arcforge.multiblock.PortHolder;
import net.torrorel.arcforge.steam.ModelMesh;

import org.jspecify.annotations.Nullable;

/**
 * Draws a formed process plant from a mesh built over its box: static solid, glass and glow
 * layers, rebuilt when the plant's ports change, plus per-frame moving geometry.
 * <p>
 * Subclasses supply the texture sheet, the mesh, its static layers and its moving parts.
 * Vertex data is packed eight floats per vertex: position, UV, normal.
 */
public abstract class PlantRenderer<T extends PlantControllerBlockEntity, M>
        implements StructureRenderer<T, PlantRenderer.State> {

    /** Ticks between rescans of the plant's ports. */
    private static final int PORT_SCAN_INTERVAL = 20;

    /**
     * Shared zero-length default, so no layer is ever null and submit can test lengths instead.
     */
    private static final float[] EMPTY = new float[0];

    public static class State extends BlockEntityRenderState {
        public boolean formed;
        public int offsetX, offsetY, offsetZ;
        /** Static solid geometry. */
        public float[] solid = EMPTY;
        /** Glass, drawn with the cutout layer. */
        public float[] glass = EMPTY;
        /** Self-lit geometry, drawn with the eyes layer. */
        public float[] glow = EMPTY;
        /** Geometry rebuilt each frame. */
        public float[] moving = EMPTY;
        /** Strength of the self-lit layer, clamped to 1 when drawn. */
        public float brightness;
        public @Nullable TextureAtlasSprite sheet;
        public int light;
    }

    /** Cached mesh and static layers for one plant. */
    private static final class Built<M> {
        /**
         * Compared with the plant's current box each frame; a box not equal to this one forces a
         * full rebuild.
         */
        final OilfieldStructures.PlantBox box;
        final ModelFrame frame;
        final M mesh;
        List<ModelMesh.Port> ports;
        float[] solid = EMPTY;
        float[] glass = EMPTY;
        float[] glow = EMPTY;
        /**
         * Game time of the last port scan, used to space rescans PORT_SCAN_INTERVAL ticks apart.
         */
        long scanned;

        Built(OilfieldStructures.PlantBox box, ModelFrame frame, M mesh,
                List<ModelMesh.Port> ports) {
            this.box = box;
            this.frame = frame;
            this.mesh = mesh;
            this.ports = ports;
        }
    }

    /**
     * Sheet identifier, turned into a sprite through SteamBoilerArrayRenderer.sprite on every
     * frame.
     */
    protected abstract Identifier sheet();

    /**
     * Called once per build, when the plant is first seen or its box changes; the result is reused
     * by later static rebuilds and by every buildMoving call.
     */
    protected abstract M newMesh(ModelFrame frame);

    /** Static layers of a build: solid, glass and glow, in that order. */
    protected abstract float[][] buildStatic(M mesh, List<ModelMesh.Port> ports);

    /** Per-frame vertices; empty by default. */
    protected float[] buildMoving(M mesh, T plant, float time) {
        return EMPTY;
    }

    /** Strength of the self-lit layer; none by default. */
    protected float brightness(T plant) {
        return 0.0f;
    }

    /** One cached build per controller, dropped along with the block entity. */
    private final Map<T, Built<M>> built = new WeakHashMap<>();

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(T plant, State state, float partialTicks, Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        StructureRenderer.super.extractRenderState(plant, state, partialTicks, cameraPosition,
                breakProgress);
        OilfieldStructures.PlantBox box = plant.getBox();
        Level level = plant.getLevel();
        // A missing box or level drops the cached build, so re-forming starts from a new mesh, and
        // submit then draws nothing.
        state.formed = box != null && level != null;
        if (box == null || level == null) {
            built.remove(plant);
            return;
        }
        BlockPos min = box.min();
        // Offset from the controller to the box's minimum corner: a controller at (10, 64, 10)
        // with box min (8, 63, 9) gives (-2, -1, -1).
        state.offsetX = min.getX() - plant.getBlockPos().getX();
        state.offsetY = min.getY() - plant.getBlockPos().getY();
        state.offsetZ = min.getZ() - plant.getBlockPos().getZ();

        long time = level.getGameTime();
        Built<M> model = built.get(plant);
        // On first sight of the plant or after a box change, the frame, mesh, ports and all static
        // layers are built at once.
        if (model == null || !model.box.equals(box)) {
            ModelFrame frame = PlantControllerBlockEntity.frame(box);
            model = new Built<>(box, frame, newMesh(frame), ports(level, box, frame));
            rebuild(model);
            model.scanned = time;
            built.put(plant, model);
        } else if (Math.abs(time - model.scanned) >= PORT_SCAN_INTERVAL) {
            model.scanned = time;
            List<ModelMesh.Port> ports = ports(level, box, model.frame);
            if (!ports.equals(model.ports)) {
                model.ports = ports;
                rebuild(model);
            }
        }
        state.solid = model.solid;
        state.glass = model.glass;
        state.glow = model.glow;
        // Unlike the cached static layers, moving vertices are rebuilt every frame from the
        // interpolated time.
        state.moving = buildMoving(model.mesh, plant, time + partialTicks);
        state.brightness = brightness(plant);
        state.sheet = SteamBoilerArrayRenderer.sprite(sheet());
        // The whole plant shares one light value read at box.at(0, box.height(), 0).
        state.light = LightCoordsUtil.getLightCoords(level, box.at(0, box.height(), 0));
    }

    /**
     * buildStatic must return at least three arrays: index 0 becomes solid, 1 glass and 2 glow.
     */
    private void rebuild(Built<M> model) {
        float[][] parts = buildStatic(model.mesh, model.ports);
        model.solid = parts[0];
        model.glass = parts[1];
        model.glow = parts[2];
    }

    /** Open port faces on the box's parts. */
    private static List<ModelMesh.Port> ports(Level level, OilfieldStructures.PlantBox box,
            ModelFrame frame) {
        return ports(level, box.parts(), box::contains, box.min(), frame);
    }

    /** Port scan over any structure's parts — plant boxes and free-form derricks alike. */
    static List<ModelMesh.Port> ports(Level level, List<BlockPos> parts,
            Predicate<BlockPos> inside, BlockPos min, ModelFrame frame) {
        // Returns an empty list when no part qualifies; otherwise one Port for each open face of
        // each qualifying part, in the order the parts and Direction.values() are visited.
        List<ModelMesh.Port> ports = new ArrayList<>();
        for (BlockPos pos : parts) {
            PortFaces faces = MultiblockPorts.faces(level, pos);
            // Parts with no configured port faces are skipped before their block state is read.
            if (faces.isEmpty()) continue;
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof PortHolder holder) || !holder.holdsPorts(state)) continue;
            // Part position relative to the structure's minimum corner, mapped into the frame's
            // coordinates.
            int[] block = frame.frameBlock(pos.getX() - min.getX(), pos.getY() - min.getY(),
                    pos.getZ() - min.getZ());
            for (Direction face : Direction.values()) {
                // Faces set to NONE, and faces opening onto a position the predicate counts as
                // inside, are not visible ports.
                if (faces.get(face) == SideMode.NONE || inside.test(pos.relative(face))) continue;
                int[] n = frame.frameNormal(face.getStepX(), face.getStepY(), face.getStepZ());
                // The frame block's components are passed in reverse order, followed by the
                // frame-mapped normal.
                ports.add(new ModelMesh.Port(block[2], block[1], block[0], n[0], n[1], n[2]));
            }
        }
        return ports;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera) {
        TextureAtlasSprite sheet = state.sheet;
        // Nothing is drawn until extraction has found a formed structure and a sprite.
        if (!state.formed || sheet == null) return;
        poseStack.pushPose();
        poseStack.translate(state.offsetX, state.offsetY, state.offsetZ);
        float[] solid = state.solid;
        float[] moving = state.moving;
        float[] glass = state.glass;
        float[] glow = state.glow;
        // Copying to locals lets each lambda hold the arrays and light read here, whatever later
        // happens to the state's fields.
        int light = state.light;

        MeshRendering.submitStill(collector, poseStack,
                RenderTypes.entitySolid(sheet.atlasLocation()), solid, sheet, light);
        if (moving.length > 0) {
            collector.submitCustomGeometry(poseStack,
                    RenderTypes.entitySolid(sheet.atlasLocation()),
                    (pose, buffer) -> emit(pose, buffer, moving, sheet, light));
        }
        // Glass is submitted after solid and moving geometry, using the cutout layer.
        MeshRendering.submitStill(collector, poseStack,
                RenderTypes.entityCutout(sheet.atlasLocation()), glass, sheet, light);
        // Self-lit layer at full brightness, faded by the plant's glow strength.
        if (glow.length > 0 && state.brightness > 0.01f) {
            // Brightness 0.5 gives round(127.5) = 128; values above 1 are clamped to 255.
            int level = Math.round(255 * Math.min(1.0f, state.brightness));
            // The same value goes into alpha as well as red, green and blue.
            int color = ARGB.color(level, level, level, level);
            collector.submitCustomGeometry(poseStack,
                    RenderTypes.eyes(sheet.atlasLocation()),
                    (pose, buffer) -> emitLit(pose, buffer, glow, sheet, color, 0xF000F0));
        }
        poseStack.popPose();
    }

    /**
     * Emits moving vertices with the directional shade baked into the colour and a fixed
     * upward normal.
     */
    static void emit(PoseStack.Pose pose, VertexConsumer buffer, float[] data,
            TextureAtlasSprite sheet, int light) {
        // Steps eight floats per vertex; a trailing partial vertex is ignored.
        for (int i = 0; i + 7 < data.length; i += 8) {
            float nx = data[i + 5], ny = data[i + 6], nz = data[i + 7];
            // Shade weights the squared normal per axis: up gives 255, down round(127.5) = 128, an
            // X-facing normal 153 and a Z-facing normal 204.
            int shade = Math.round(255 * (nx * nx * 0.6f + ny * ny * (ny > 0 ? 1.0f : 0.5f) + nz * nz * 0.8f));
            buffer.addVertex(pose, data[i], data[i + 1], data[i + 2])
                    .setColor(0xFF000000 | (shade << 16) | (shade << 8) | shade)
                    .setUv(sheet.getU(data[i + 3]), sheet.getV(data[i + 4]))
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, 0.0f, 1.0f, 0.0f);
        }
    }

    /** Emits self-lit vertices with a fixed colour and light. */
    private static void emitLit(PoseStack.Pose pose, VertexConsumer buffer, float[] data,
            TextureAtlasSprite sheet, int color, int light) {
        // Unlike emit, this passes each vertex's stored normal through and bakes no shade into the
        // colour.
        for (int i = 0; i + 7 < data.length; i += 8) {
            buffer.addVertex(pose, data[i], data[i + 1], data[i + 2])
                    .setColor(color)
                    .setUv(sheet.getU(data[i + 3]), sheet.getV(data[i + 4]))
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, data[i + 5], data[i + 6], data[i + 7]);
        }
    }

    @Override
    public AABB getRenderBoundingBox(T plant) {
        return plant.getRenderBox();
    }
}
