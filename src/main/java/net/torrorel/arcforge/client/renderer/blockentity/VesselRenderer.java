package net.torrorel.arcforge.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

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
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.torrorel.arcforge.blockentity.multiblock.VesselControllerBlockEntity;
import net.torrorel.arcforge.client.renderer.ArcforgeRenderTypes;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.multiblock.VesselStructure;
import net.torrorel.arcforge.steam.FissionReactorMesh;
import net.torrorel.arcforge.steam.ModelMesh;

import org.jspecify.annotations.Nullable;

/**
 * Whole-multiblock renderer for any {@link VesselControllerBlockEntity}: solid and glass walls, an always-lit glow layer,
 * a running glow, an optional tint layer and the coolant waterline, drawn at the structure's orientation. Subclasses
 * supply the layout and {@link #build} the machine's mesh. The built mesh is cached per controller and rescanned
 * periodically; the waterline follows {@link VesselControllerBlockEntity#waterLevel()} each frame.
 *
 * @param <B> the vessel block entity
 */
public abstract class VesselRenderer<B extends VesselControllerBlockEntity> implements StructureRenderer<B, VesselRenderer.State> {

    /** How often (ticks) a cached vessel rechecks its layout and ports for a change. */
    private static final int SCAN_INTERVAL = 20;
    /**
     * One shared zero-length array means "no quads"; every emit loop over it draws nothing.
     */
    private static final float[] EMPTY = new float[0];
    /** Alpha of the tint layer (~1/3). */
    private static final int TINT_ALPHA = 0x5a;
    /** Default coolant tint, ARGB: a translucent blue. */
    private static final int WATER_COLOR = 0xA03F76E4;
    /** Default coolant fill texture — still water, the fallback when a coolant's fluid registers no texture of its own. */
    private static final Identifier WATER_STILL = Identifier.withDefaultNamespace("block/water_still");
    /** Submission order of the water and tint layers, so the tint draws after the water. */
    private static final int WATER_ORDER = 1;
    private static final int TINT_ORDER = 2;

    /** layout-agnostic renderer state. */
    public static class State extends BlockEntityRenderState {
        public boolean formed;
        /** true while the vessel is lit. */
        public boolean running;
        public int offsetX;
        public int offsetY;
        public int offsetZ;
        public float[] solid = EMPTY;
        public float[] glass = EMPTY;
        /** Always-lit (full-bright) parts. */
        public float[] glow = EMPTY;
        /** The running glow, cast only while {@link #running}; drawn at {@link #glowLevel}. */
        public float[] runningGlow = EMPTY;
        /** The tint layer (model index 4), drawn translucent after the water. */
        public float[] tint = EMPTY;
        /** Waterline quads at the current level; empty when there is none. */
        public float[] water = EMPTY;
        /** Brightness the running glow is drawn at; 1 draws it full-bright. */
        public float glowLevel = 1F;
        /** Camera position relative to the structure origin (this state's coordinate space), for culling the water quads. */
        public float cameraX;
        public float cameraY;
        public float cameraZ;
        public @Nullable TextureAtlasSprite sheet;
        /** The coolant's fill texture the waterline is drawn with. */
        public @Nullable TextureAtlasSprite waterSprite;
        /** The coolant's tint, ARGB, multiplied onto {@link #waterSprite} so each coolant fills in its own colour. */
        public int waterColor = WATER_COLOR;
        public int light;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    /** Orients a structure toward the opposite of its front, with its length running along that direction. */
    public static ModelFrame frame(VesselStructure.Box box) {
        // Width is measured on the axis clockwise of along, and length on along's own axis. For
        // example, a north front gives along = south, width on X and length on Z.
        Direction along = box.front().getOpposite();
        int width = box.size(along.getClockWise().getAxis());
        int length = box.size(along.getAxis());
        return ModelFrame.toward(along, width, box.size(Direction.Axis.Y), length);
    }

    /** A layout-dependent value the mesh is built from (panel position, dimensions, …); a change triggers a rebuild. */
    protected abstract Object layout(Level level, B vessel, VesselStructure.Box box, ModelFrame frame);

    /** Builds the static mesh from the current port set for {@code frame} and {@link #layout}. */
    protected abstract float[][] build(ModelFrame frame, Object layout, List<ModelMesh.Port> ports);

    /**
     * A built model: the static parts, plus an optional level-slicing {@link FissionReactorMesh.Water} surface.
     * The default {@link #model} has none.
     */
    protected record Model(float[][] parts, FissionReactorMesh.@Nullable Water water) {}

    /** Builds the full model for {@code frame} and {@link #layout} from the current port set. */
    protected Model model(ModelFrame frame, Object layout, List<ModelMesh.Port> ports) {
        return new Model(build(frame, layout, ports), null);
    }

    /** Position of the controller block within {@code frame}, for the custom panel. */
    protected static int[] controllerBlock(VesselControllerBlockEntity vessel, VesselStructure.Box box, ModelFrame frame) {
        BlockPos min = box.min();
        BlockPos pos = vessel.getBlockPos();
        // The offset from the box minimum is in world axes; frameBlock turns it into the frame's
        // rotated column and row.
        return frame.frameBlock(pos.getX() - min.getX(), pos.getY() - min.getY(), pos.getZ() - min.getZ());
    }

    @Override
    public void extractRenderState(B vessel, State state, float partialTicks, Vec3 cameraPosition,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        StructureRenderer.super.extractRenderState(vessel, state, partialTicks, cameraPosition, breakProgress);
        VesselStructure.Box box = vessel.getBox();
        Level level = vessel.getLevel();
        state.formed = box != null && level != null && vessel.isFormed();
        // Dropping the entry frees its arrays and makes a re-formed vessel with the same box build
        // afresh instead of reusing stale parts.
        if (box == null || level == null || !state.formed) { built.remove(vessel); return; }

        // Placement offset from this controller to the structure's origin.
        BlockPos min = box.min();
        state.offsetX = min.getX() - vessel.getBlockPos().getX();
        state.offsetY = min.getY() - vessel.getBlockPos().getY();
        state.offsetZ = min.getZ() - vessel.getBlockPos().getZ();

        // Rebuild the geometry on a new box, or when a periodic rescan finds a changed layout or port set. The waterline
        // is sliced separately, so a level change never rebuilds or rescans.
        long time = level.getGameTime();
        Built model = built.get(vessel);
        // The frame is derived from the box and fixed in Built, so a different box needs a whole
        // new entry, not a rescan.
        if (model == null || !model.box.equals(box)) {
            ModelFrame frame = frame(box);
            model = new Built(box, frame, layout(level, vessel, box, frame), ports(level, box, frame));
            model.set(model(frame, model.key, model.ports));
            model.scanned = time;
            built.put(vessel, model);
        } else if (Math.abs(time - model.scanned) >= SCAN_INTERVAL) {
            model.scanned = time;
            Object key = layout(level, vessel, box, model.frame);
            List<ModelMesh.Port> ports = ports(level, box, model.frame);
            // Objects.equals tolerates a null layout key. The existing frame is kept because the
            // box, and so the frame, is unchanged.
            if (!Objects.equals(key, model.key) || !ports.equals(model.ports)) {
                model.key = key; model.ports = ports; model.set(model(model.frame, key, ports));
            }
        }

        float[][] parts = model.parts;
        // Every model must supply at least three parts: solid, glass and glow. Index 3 (running
        // glow) and index 4 (tint) are optional.
        state.solid = parts[0];
        state.glass = parts[1];
        state.glow = parts[2];
        // The running glow is only drawn while the vessel is lit.
        state.running = vessel.isLit();
        // While unlit the running glow is EMPTY, so the eyes pass emits only the always-lit part.
        state.runningGlow = state.running && parts.length > 3 ? parts[3] : EMPTY;
        state.glowLevel = vessel.glowLevel();
        state.tint = parts.length > 4 ? parts[4] : EMPTY;
        // Called every frame, but it only reslices when the level value differs from the last one.
        state.water = model.water(vessel.waterLevel());
        // Fill with the coolant's own texture, falling back to still water when it registers none.
        Identifier coolant = vessel.coolantTexture();
        // The sprite is looked up only when there are water quads. A null sprite makes submit skip
        // the water layer.
        state.waterSprite = state.water.length > 0 ? SteamBoilerArrayRenderer.sprite(coolant != null ? coolant : WATER_STILL) : null;
        state.waterColor = vessel.coolantColor();
        // Camera in the structure-origin space this state is built in, for culling the water quads.
        state.cameraX = (float) (cameraPosition.x - min.getX());
        state.cameraY = (float) (cameraPosition.y - min.getY());
        state.cameraZ = (float) (cameraPosition.z - min.getZ());
        state.sheet = SteamBoilerArrayRenderer.sprite(DistillationArrayRenderer.SHEET);
        // The whole structure is lit with one value, sampled one block above the centre of its top
        // layer.
        state.light = LightCoordsUtil.getLightCoords(level, box.centre().atY(box.max().getY() + 1));
    }

    /**
     * Per-controller cache of the built model. {@code waterQuads} depend only on {@code waterFill} (the liquid level),
     * so they are regenerated only when the level moves, never rebuilding the structure geometry.
     */
    private static final class Built {
        final VesselStructure.Box box;
        final ModelFrame frame;
        Object key;
        List<ModelMesh.Port> ports;
        float[][] parts = {EMPTY, EMPTY, EMPTY, EMPTY};
        FissionReactorMesh.@Nullable Water water;
        /**
         * -1 marks "no slice cached", so the first water() call computes quads unless the fill is
         * itself -1.
         */
        float waterFill = -1f;
        float[] waterQuads = EMPTY;
        /** Game time of the last layout/port recheck. */
        long scanned;

        Built(VesselStructure.Box box, ModelFrame frame, Object key, List<ModelMesh.Port> ports) {
            this.box = box;
            this.frame = frame;
            this.key = key;
            this.ports = ports;
        }

        /** Installs {@code model}, invalidating the water cache so the quads rebuild for the new model. */
        void set(Model model) {
            this.parts = model.parts();
            this.water = model.water();
            // The old quads belong to the previous surface, so this forces a reslice even if the
            // level is unchanged.
            this.waterFill = -1f;
        }

        /** The waterline quads for {@code fill}, reusing {@link #waterQuads} until the level moves. */
        float[] water(float fill) {
            FissionReactorMesh.Water w = water;
            if (w == null) return EMPTY;
            // This is an exact float comparison, so any change in fill, however small, reslices.
            if (fill != waterFill) { waterFill = fill; waterQuads = w.at(fill); }
            return waterQuads;
        }
    }

    /**
     * Weak keys let entries for unloaded or removed controllers be collected without explicit
     * removal.
     */
    private final Map<B, Built> built = new WeakHashMap<>();

    /** The ports on the structure's walls, rescanned along with the layout. */
    private static List<ModelMesh.Port> ports(Level level, VesselStructure.Box box, ModelFrame frame) {
        List<BlockPos> walls = new ArrayList<>();
        // immutable() keeps the stored positions fixed if the iteration hands out a reused mutable
        // position.
        for (BlockPos pos : box.positions()) if (box.isWall(pos)) walls.add(pos.immutable());
        return MeshRendering.ports(level, walls, box::contains, box.min(), frame);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        TextureAtlasSprite sheet = state.sheet;
        // Nothing is drawn until the vessel is formed and the sheet sprite has resolved.
        if (!state.formed || sheet == null) return;
        poseStack.pushPose();
        // All part data is in structure-origin space, so shift from the controller's block to the
        // box minimum.
        poseStack.translate(state.offsetX, state.offsetY, state.offsetZ);
        float[] solid = state.solid, glass = state.glass, glow = state.glow, lit = state.runningGlow, tint = state.tint;
        float glowLevel = state.glowLevel;
        int light = state.light;
        MeshRendering.submitStill(collector, poseStack, RenderTypes.entitySolid(sheet.atlasLocation()), solid, sheet, light);
        MeshRendering.submitStill(collector, poseStack, RenderTypes.entityCutout(sheet.atlasLocation()), glass, sheet, light);
        // The always-lit glow is drawn full-bright; the running glow is drawn at glowLevel. Both go to the eyes buffer.
        if (glow.length > 0 || lit.length > 0) {
            collector.submitCustomGeometry(poseStack, RenderTypes.eyes(sheet.atlasLocation()),
                    (pose, buffer) -> {
                        emitLit(pose, buffer, glow, sheet, 1F);
                        emitLit(pose, buffer, lit, sheet, glowLevel);
                    });
        }
        // The coolant waterline, drawn translucent in the coolant's texture and tint.
        float[] water = state.water;
        TextureAtlasSprite waterSprite = state.waterSprite;
        if (water.length > 0 && waterSprite != null) {
            float camX = state.cameraX, camY = state.cameraY, camZ = state.cameraZ;
            int waterColor = state.waterColor;
            // The water goes in at order 1 and the tint at 2, so the translucent tint lands over
            // the water.
            collector.order(WATER_ORDER).submitCustomGeometry(poseStack,
                    ArcforgeRenderTypes.volumeTranslucent(waterSprite.atlasLocation()),
                    (pose, buffer) -> emitWater(pose, buffer, water, waterSprite, waterColor, light, camX, camY, camZ));
        }
        if (tint.length > 0) {
            collector.order(TINT_ORDER).submitCustomGeometry(poseStack,
                    RenderTypes.entityTranslucentCull(sheet.atlasLocation()),
                    (pose, buffer) -> emitTint(pose, buffer, tint, sheet, light));
        }
        poseStack.popPose();
    }

    /**
     * The tint layer: translucent at {@link #TINT_ALPHA}, with a per-face directional shade from each vertex normal so the
     * faces still separate (bottom darkest, top brightest).
     */
    private static void emitTint(PoseStack.Pose pose, VertexConsumer buffer, float[] data, TextureAtlasSprite sheet, int light) {
        // Each vertex is 8 floats: x, y, z, u, v, nx, ny, nz. A trailing partial vertex is
        // ignored.
        for (int i = 0; i + 7 < data.length; i += 8) {
            float nx = data[i + 5], ny = data[i + 6], nz = data[i + 7];
            // For a unit normal the squared components sum to 1. Top gives 255, bottom gives 128
            // (127.5 rounded), X-facing gives 153 and Z-facing gives 204.
            int shade = Math.round(255f * (nx * nx * 0.6f + ny * ny * (ny > 0 ? 1f : 0.5f) + nz * nz * 0.8f));
            // The shade is baked into the colour, and every vertex gets the same up normal.
            buffer.addVertex(pose, data[i], data[i + 1], data[i + 2])
                    .setColor((TINT_ALPHA << 24) | (shade << 16) | (shade << 8) | shade)
                    .setUv(sheet.getU(data[i + 3]), sheet.getV(data[i + 4]))
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, 0f, 1f, 0f);
        }
    }

    /**
     * The coolant fill in the coolant's texture and tint. Each quad is 32 floats (four vertices of eight); quads facing
     * away from the camera are skipped.
     */
    private static void emitWater(PoseStack.Pose pose, VertexConsumer buffer, float[] data, TextureAtlasSprite sprite,
                                  int color, int light, float camX, float camY, float camZ) {
        // Quads are 32 floats, four vertices of 8. A trailing partial quad is ignored.
        for (int q = 0; q + 31 < data.length; q += 32) {
            float nx = data[q + 5], ny = data[q + 6], nz = data[q + 7];
            // Skip quads facing away from the camera.
            if ((camX - data[q]) * nx + (camY - data[q + 1]) * ny + (camZ - data[q + 2]) * nz <= 0) continue;
            for (int i = q; i < q + 32; i += 8) {
                buffer.addVertex(pose, data[i], data[i + 1], data[i + 2])
                        .setColor(color)
                        .setUv(sprite.getU(data[i + 3]), sprite.getV(data[i + 4]))
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(pose, nx, ny, nz);
            }
        }
    }

    /**
     * A glow layer: quads drawn full-bright into the eyes buffer.
     *
     * @param level the glow's brightness, used as the vertex alpha (1 = full bright)
     */
    private static void emitLit(PoseStack.Pose pose, VertexConsumer buffer, float[] data, TextureAtlasSprite sheet, float level) {
        // Alpha carries the level, clamped to the 0–1 colour range.
        int color = Math.round(255 * Math.clamp(level, 0f, 1f)) << 24 | 0xFFFFFF;
        for (int i = 0; i + 7 < data.length; i += 8) {
            buffer.addVertex(pose, data[i], data[i + 1], data[i + 2])
                    .setColor(color)
                    .setUv(sheet.getU(data[i + 3]), sheet.getV(data[i + 4]))
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(LightCoordsUtil.FULL_BRIGHT)
                    .setNormal(pose, data[i + 5], data[i + 6], data[i + 7]);
        }
    }

    /**
     * Render the whole structure, not just the origin block, so it is not culled when the controller block is off-screen.
     */
    @Override
    public AABB getRenderBoundingBox(B vessel) {
        return vessel.getRenderBox();
    }
}
