/*
 * Draws a formed pumpjack in two steps. Extraction builds or reuses cached geometry for each block
 * entity and copies the arrays, offsets, sprite and light into the State, and submit draws from
 * the State alone. The cache is rebuilt when the unit changes. Its ports are rescanned every 20
 * ticks, and the static array is rebuilt only if the ports differ. The moving parts are rebuilt
 * every frame from the crank angle. Without a unit or level, the entry is dropped and nothing is
 * drawn.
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
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.torrorel.arcforge.blockentity.multiblock.PumpjackBlockEntity;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.steam.ModelMesh;
import net.torrorel.arcforge.steam.PumpjackMesh;

import org.jspecify.annotations.Nullable;

/**
 * Draws a formed pumpjack: the static frame, rebuilt when its ports change, and the beam, head and
 * cranks turned every frame by the unit's crank angle.
 */
public class PumpjackRenderer implements StructureRenderer<PumpjackBlockEntity, PumpjackRenderer.State> {

    /** The paint sheet shared by the oilfield machines. */
    public static final Identifier SHEET = Identifier.fromNamespaceAndPath("arcforge", "block/pumpjack/pumpjack");

    /**
     * Game ticks between port rescans. At the usual 20 ticks a second, this bounds how long a
     * changed neighbour takes to show as one second.
     */
    private static final int PORT_SCAN_INTERVAL = 20;

    /**
     * A shared empty array, so a State that was never filled submits no moving geometry.
     */
    private static final float[] EMPTY = new float[0];

    public static class State extends BlockEntityRenderState {
        public boolean formed;
        public int offsetX, offsetY, offsetZ;
        public float[] solid = EMPTY;
        public float[] moving = EMPTY;
        public @Nullable TextureAtlasSprite sheet;
        public int light;
    }

    /** Cached mesh and static geometry for one unit. */
    private static final class Built {
        final OilfieldStructures.Unit unit;
        final ModelFrame frame;
        final PumpjackMesh mesh;
        List<ModelMesh.Port> ports;
        float[] solid = EMPTY;
        long scanned;

        Built(OilfieldStructures.Unit unit, ModelFrame frame, PumpjackMesh mesh, List<ModelMesh.Port> ports) {
            this.unit = unit;
            this.frame = frame;
            this.mesh = mesh;
            this.ports = ports;
        }
    }

    /**
     * The weak keys let an entry go once its block entity is no longer referenced elsewhere.
     * Entries are also removed when the unit is missing.
     */
    private final Map<PumpjackBlockEntity, Built> built = new WeakHashMap<>();

    public PumpjackRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(PumpjackBlockEntity pump, State state, float partialTicks, Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        StructureRenderer.super.extractRenderState(pump, state, partialTicks, cameraPosition, breakProgress);
        OilfieldStructures.Unit unit = pump.getUnit();
        Level level = pump.getLevel();
        state.formed = unit != null && level != null;
        if (unit == null || level == null) {
            built.remove(pump);
            return;
        }
        BlockPos min = unit.min();
        // The pose starts at the block entity, but the mesh is drawn from the unit's minimum
        // corner, so submit translates by this offset.
        state.offsetX = min.getX() - pump.getBlockPos().getX();
        state.offsetY = min.getY() - pump.getBlockPos().getY();
        state.offsetZ = min.getZ() - pump.getBlockPos().getZ();

        long time = level.getGameTime();
        Built model = built.get(pump);
        if (model == null || !model.unit.equals(unit)) {
            ModelFrame frame = PumpjackBlockEntity.frame(unit);
            model = new Built(unit, frame, new PumpjackMesh(frame), ports(level, unit, frame));
            // buildStatic returns an array of layers, and only the first is kept and drawn.
            model.solid = model.mesh.buildStatic(model.ports)[0];
            model.scanned = time;
            built.put(pump, model);
        } else if (Math.abs(time - model.scanned) >= PORT_SCAN_INTERVAL) {
            model.scanned = time;
            List<ModelMesh.Port> ports = ports(level, unit, model.frame);
            // Rebuilding only when the port list changed keeps submitting the same static array
            // until the ports really differ.
            if (!ports.equals(model.ports)) {
                model.ports = ports;
                model.solid = model.mesh.buildStatic(ports)[0];
            }
        }
        state.solid = model.solid;
        // The unit keeps its crank in degrees; the mesh's linkage works in radians.
        state.moving = model.mesh.buildMoving(Math.toRadians(pump.advanceCrank(time + partialTicks)));
        state.sheet = SteamBoilerArrayRenderer.sprite(SHEET);
        // Light is sampled one block above the controller, not at the block entity.
        state.light = LightCoordsUtil.getLightCoords(level, unit.controller().above());
    }

    private static List<ModelMesh.Port> ports(Level level, OilfieldStructures.Unit unit, ModelFrame frame) {
        return PlantRenderer.ports(level, unit.parts(), unit::contains, unit.min(), frame);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        TextureAtlasSprite sheet = state.sheet;
        // Nothing is drawn unless extraction found a formed unit and the sheet sprite resolved.
        if (!state.formed || sheet == null) return;
        poseStack.pushPose();
        poseStack.translate(state.offsetX, state.offsetY, state.offsetZ);
        float[] moving = state.moving;
        int light = state.light;
        MeshRendering.submitStill(collector, poseStack, RenderTypes.entitySolid(sheet.atlasLocation()),
                state.solid, sheet, light);
        // The moving parts go through per-frame custom geometry rather than the retained path,
        // because their vertices change every frame.
        if (moving.length > 0) {
            collector.submitCustomGeometry(poseStack, RenderTypes.entitySolid(sheet.atlasLocation()),
                    (pose, buffer) -> PlantRenderer.emit(pose, buffer, moving, sheet, light));
        }
        poseStack.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(PumpjackBlockEntity pump) {
        return pump.getRenderBox();
    }
}
