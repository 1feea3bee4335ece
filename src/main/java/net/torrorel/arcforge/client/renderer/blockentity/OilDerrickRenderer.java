/*
 * Builds and draws the render state for a formed derrick rig. extractRenderState reads the rig
 * from the block entity and keeps one DerrickMesh per derrick in a weak map. It rebuilds the
 * static layer when the rig changes, or when a port scan every PORT_SCAN_INTERVAL ticks finds
 * different ports, and it computes the stroke phase that drives the moving parts. submit draws the
 * cached static array and the per-frame moving array, translated from the block entity to the
 * rig's minimum corner. The port scan and the vertex emission come from PlantRenderer, so both
 * renderers share its eight-float vertex layout.
 */
package net.torrorel.arcforge.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.torrorel.arcforge.block.multiblock.OilfieldControllerBlock;
import net.torrorel.arcforge.blockentity.multiblock.OilDerrickBlockEntity;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.steam.DerrickMesh;
import net.torrorel.arcforge.steam.ModelMesh;

import org.jspecify.annotations.Nullable;

/**
 * Draws a formed derrick rig: a static mesh built over the rig, rebuilt when its ports
 * change, plus moving parts driven by a repeating feed-and-hoist stroke while the rig is lit.
 */
public class OilDerrickRenderer implements StructureRenderer<OilDerrickBlockEntity, OilDerrickRenderer.State> {

    /** Rotation, in degrees, per tick spent feeding. */
    private static final float SPIN = 18.0f;
    /** Ticks of each stroke spent feeding. */
    private static final float FEED = 80.0f;
    /** Ticks of each stroke spent hoisting back. */
    private static final float HOIST = 20.0f;
    /** Drum turns over a full hoist. */
    private static final float DRUM_TURNS = 2.5f;

    /** Ticks between rescans of the rig's ports. */
    private static final int PORT_SCAN_INTERVAL = 20;

    /**
     * Shared zero-length default, so state fields are never null and submit can test lengths
     * instead.
     */
    private static final float[] EMPTY = new float[0];

    public static class State extends BlockEntityRenderState {
        public boolean formed;
        public int offsetX, offsetY, offsetZ;
        /** Static geometry. */
        public float[] solid = EMPTY;
        /** Geometry rebuilt each frame. */
        public float[] moving = EMPTY;
        public @Nullable TextureAtlasSprite sheet;
        public int light;
    }

    /** Cached mesh and static geometry for one rig. */
    private static final class Built {
        /**
         * Compared with the derrick's current rig each frame; a rig not equal to this one forces a
         * full rebuild.
         */
        final OilfieldStructures.Rig rig;
        final ModelFrame frame;
        final DerrickMesh mesh;
        List<ModelMesh.Port> ports;
        float[] solid = EMPTY;
        /**
         * Game time of the last port scan, used to space rescans PORT_SCAN_INTERVAL ticks apart.
         */
        long scanned;

        Built(OilfieldStructures.Rig rig, ModelFrame frame, DerrickMesh mesh,
                List<ModelMesh.Port> ports) {
            this.rig = rig;
            this.frame = frame;
            this.mesh = mesh;
            this.ports = ports;
        }
    }

    /** One cached build per derrick, dropped along with the block entity. */
    private final Map<OilDerrickBlockEntity, Built> built = new WeakHashMap<>();

    public OilDerrickRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(OilDerrickBlockEntity derrick, State state, float partialTicks,
            Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        StructureRenderer.super.extractRenderState(derrick, state, partialTicks, cameraPosition,
                breakProgress);
        OilfieldStructures.Rig rig = derrick.getRig();
        Level level = derrick.getLevel();
        // An unformed rig or a missing level drops the cached build, so re-forming starts from a
        // fresh mesh, and submit then draws nothing.
        state.formed = rig != null && level != null;
        if (rig == null || level == null) {
            built.remove(derrick);
            return;
        }
        BlockPos min = rig.min();
        // Offset from the block entity to the rig's minimum corner, applied by submit: a derrick
        // at (10, 64, 10) with rig min (8, 63, 9) gives (-2, -1, -1).
        state.offsetX = min.getX() - derrick.getBlockPos().getX();
        state.offsetY = min.getY() - derrick.getBlockPos().getY();
        state.offsetZ = min.getZ() - derrick.getBlockPos().getZ();

        long time = level.getGameTime();
        Built model = built.get(derrick);
        // On the first frame or after a rig change, the frame, mesh, ports and static layer are
        // all built at once and the scan time is recorded.
        if (model == null || !model.rig.equals(rig)) {
            ModelFrame frame = OilDerrickBlockEntity.frame(rig);
            model = new Built(rig, frame, new DerrickMesh(frame), ports(level, rig, frame));
            // Only the first array of the static build is drawn by this renderer.
            model.solid = model.mesh.buildStatic(model.ports)[0];
            model.scanned = time;
            built.put(derrick, model);
        } else if (Math.abs(time - model.scanned) >= PORT_SCAN_INTERVAL) {
            model.scanned = time;
            List<ModelMesh.Port> ports = ports(level, rig, model.frame);
            if (!ports.equals(model.ports)) {
                model.ports = ports;
                model.solid = model.mesh.buildStatic(ports)[0];
            }
        }
        // Only a lit rig moves.
        boolean lit = derrick.getBlockState().getValue(OilfieldControllerBlock.LIT);
        float now = time + partialTicks;
        float hoist = 0.0f;
        double bitDepth = 0.0;
        if (lit) {
            float stroke = FEED + HOIST;
            // With a 100-tick stroke, time 250 and partialTicks 0.5 give stroked 50.5 and bitDepth
            // floor(2.505) * 80 + 50.5 = 210.5, so depth grows only while feeding and holds still
            // while hoisting.
            float stroked = (float) (((double) time + partialTicks) % stroke);
            bitDepth = Math.floor(((double) time + partialTicks) / stroke) * FEED
                    + Math.min(stroked, FEED);
            // The feed phase raises the hoist linearly; the rest of the stroke eases it back down.
            if (stroked < FEED) {
                // For stroked 50.5 this gives hoist 0.63125.
                hoist = stroked / FEED;
            } else {
                // Smoothstep from 1 down to 0: stroked 90 gives t 0.5 and hoist 0.5, and as
                // stroked nears 100 hoist nears 0, matching the start of the next feed phase.
                float t = (stroked - FEED) / HOIST;
                hoist = 1.0f - t * t * (3.0f - 2.0f * t);
            }
        }
        state.solid = model.solid;
        // Spin is bit depth times SPIN wrapped to one turn, so depth 210.5 gives 3789 % 360 = 189
        // degrees, and the drum turns with hoist, 0.63125 * 2.5 * 360 = 568.125 degrees. An unlit
        // rig passes zeros, leaving the parts at rest.
        state.moving = model.mesh.buildMoving(
                hoist,
                (float) (bitDepth * SPIN % 360.0),
                hoist * DRUM_TURNS * 360.0f);
        // Uses the pumpjack's sheet, looked up through SteamBoilerArrayRenderer.sprite; submit
        // draws nothing while this is null.
        state.sheet = SteamBoilerArrayRenderer.sprite(PumpjackRenderer.SHEET);
        // A single light value, read above the controller, lights the whole rig.
        state.light = LightCoordsUtil.getLightCoords(level, rig.controller().above());
    }

    /** Open port faces on the rig's parts. */
    private static List<ModelMesh.Port> ports(Level level, OilfieldStructures.Rig rig,
            ModelFrame frame) {
        // The rig's parts and rig::contains go to the shared scan, so faces touching another rig
        // block are not counted as ports.
        return PlantRenderer.ports(level, rig.parts(), rig::contains, rig.min(), frame);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera) {
        TextureAtlasSprite sheet = state.sheet;
        if (!state.formed || sheet == null) return;
        poseStack.pushPose();
        // Mesh coordinates are relative to the rig's minimum corner; the push and pop keep this
        // translation confined to this draw.
        poseStack.translate(state.offsetX, state.offsetY, state.offsetZ);
        float[] solid = state.solid;
        float[] moving = state.moving;
        int light = state.light;
        MeshRendering.submitStill(collector, poseStack, RenderTypes.entitySolid(sheet.atlasLocation()),
                solid, sheet, light);
        // Moving vertices are emitted with PlantRenderer.emit and are skipped when the mesh
        // returned none.
        if (moving.length > 0) {
            collector.submitCustomGeometry(poseStack,
                    RenderTypes.entitySolid(sheet.atlasLocation()),
                    (pose, buffer) -> PlantRenderer.emit(pose, buffer, moving, sheet, light));
        }
        poseStack.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(OilDerrickBlockEntity derrick) {
        return derrick.getRenderBox();
    }
}
