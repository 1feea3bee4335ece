package net.torrorel.arcforge.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.torrorel.arcforge.block.nuclear.EquipmentHatchBlock;
import net.torrorel.arcforge.blockentity.nuclear.EquipmentHatchBlockEntity;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.steam.EquipmentHatchMesh;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

/**
 * Renders a hinged equipment hatch: the fixed frame as a static mesh and the door as a separate
 * mesh that swings open about its hinge. The meshes are baked once per facing and cached.
 */
public class EquipmentHatchRenderer implements BlockEntityRenderer<EquipmentHatchBlockEntity, EquipmentHatchRenderer.State> {

    /** The baked geometry plus the per-frame state drawn each frame. */
    public static class State extends BlockEntityRenderState {
        public float[] frame = new float[0];
        public float[] door = new float[0];
        public float offsetX;
        public float offsetY;
        public float offsetZ;
        public float hingeX;
        public float hingeZ;
        public float angle;
        public @Nullable TextureAtlasSprite sheet;
        public int light;
    }

    /** The fixed frame and door meshes, baked once per facing. */
    private static final Map<Direction, float[][]> MESHES = new HashMap<>();

    /** The open angle in degrees for a quarter turn between the frame axes. */
    private static final float OPEN_DEGREES = 100.0F;

    public EquipmentHatchRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    /** The 3x3x1 model frame for a hatch, oriented toward the side opposite {@code facing}. */
    private static ModelFrame frame(Direction facing) {
        return ModelFrame.toward(facing.getOpposite(), 3, 3, 1);
    }

    /** Bakes and caches the frame and door meshes for a face, once. */
    private static float[][] mesh(Direction facing) {
        // The meshes are baked once per facing and the same arrays go to every hatch with that
        // facing, so they must not be changed after baking. HashMap is not synchronized, so this
        // lookup relies on being called from a single thread.
        return MESHES.computeIfAbsent(facing, key -> {
            EquipmentHatchMesh mesh = new EquipmentHatchMesh(frame(key));
            return new float[][] { mesh.buildFrame(), mesh.buildDoor() };
        });
    }

    /**
     * The fully open angle in radians: the signed horizontal turn from the frame's z axis to its
     * x axis in world space, scaled from 90 degrees to the open degrees.
     */
    private static float openAngle(ModelFrame frame) {
        float[] origin = frame.worldPoint(0, 0, 0);
        float[] alongX = frame.worldPoint(1, 0, 0);
        float[] alongZ = frame.worldPoint(0, 0, 1);
        // Negating both vectors turns each angle by the same half turn, so the difference between
        // them is unchanged.
        double ax = -(alongX[0] - origin[0]);
        double az = -(alongX[2] - origin[2]);
        double bx = -(alongZ[0] - origin[0]);
        double bz = -(alongZ[2] - origin[2]);
        double from = Math.atan2(az, ax);
        double to = Math.atan2(bz, bx);
        double turn = from - to;
        // Wraps the difference into (-π, π], so a raw 3π/2 becomes -π/2 and the door swings the
        // short way. A quarter turn of ±π/2 then scales to ±100 degrees, about ±1.745 radians.
        turn = Math.atan2(Math.sin(turn), Math.cos(turn));
        return (float) (turn * OPEN_DEGREES / 90.0);
    }

    @Override
    public void extractRenderState(EquipmentHatchBlockEntity hatch, State state, float partialTicks,
        Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress)
    {
        BlockEntityRenderer.super.extractRenderState(hatch, state, partialTicks, cameraPosition, breakProgress);

        BlockState block = hatch.getBlockState();
        Level level = hatch.getLevel();
        if (!(block.getBlock() instanceof EquipmentHatchBlock) || level == null) {
            // A null sheet tells submit to draw nothing for this frame.
            state.sheet = null;
            return;
        }

        Direction facing = block.getValue(EquipmentHatchBlock.FACING);
        ModelFrame frame = frame(facing);
        float[][] mesh = mesh(facing);
        state.frame = mesh[0];
        state.door = mesh[1];

        // Offset from the controller to the minimum corner spanned by the first and last parts.
        BlockPos middle = hatch.getBlockPos();
        // Parts 0 and 8 are opposite corners of the 3x3 grid. Taking the minimum on each axis
        // gives the lower corner whichever way the facing mirrors the grid.
        BlockPos startPos = EquipmentHatchBlock.partPos(middle, facing, 0);
        BlockPos endPos = EquipmentHatchBlock.partPos(middle, facing, 8);
        state.offsetX = Math.min(startPos.getX(), endPos.getX()) - middle.getX();
        state.offsetY = Math.min(startPos.getY(), endPos.getY()) - middle.getY();
        state.offsetZ = Math.min(startPos.getZ(), endPos.getZ()) - middle.getZ();

        // Hinge point in the model frame, converted from pixels to blocks.
        float[] hinge = frame.worldPoint(44.0f, 0.0f, -3.5f);
        state.hingeX = hinge[0] / 16.0f;
        state.hingeZ = hinge[2] / 16.0f;

        // Move the swing toward the open state at one full swing per 30 ticks, eased by smoothstep.
        double now = level.getGameTime() + partialTicks;
        float target = block.getValue(EquipmentHatchBlock.OPEN) ? 1.0f : 0.0f;
        // A negative swing counts as unset, so the hatch snaps to its current state instead of
        // animating on the first frame.
        if (hatch.swing < 0.0f) {
            hatch.swing = target;
        } else {
            // Elapsed time is clamped at zero so the swing never steps backwards. Fifteen ticks
            // since the last frame give a step of 0.5, and the result is clamped to the target so
            // it never overshoots.
            float step = (float) Math.max(0.0, now - hatch.swungAt) / 30.0f;
            hatch.swing = target > hatch.swing
                ? Math.min(target, hatch.swing + step) : Math.max(target, hatch.swing - step);
        }
        // Recorded every frame, so each step only covers the time since the last extraction.
        hatch.swungAt = now;
        // Smoothstep 3s² - 2s³ keeps the ends slow: a swing of 0.25 eases to 0.15625, and 0.5
        // stays 0.5.
        float eased = hatch.swing * hatch.swing * (3.0f - 2.0f * hatch.swing);
        state.angle = openAngle(frame) * eased;

        state.sheet = SteamBoilerArrayRenderer.sprite(DistillationArrayRenderer.SHEET);
        // Light is sampled one block out on the facing side, not at the hatch position.
        state.light = LightCoordsUtil.getLightCoords(level, middle.relative(facing));
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        TextureAtlasSprite sheet = state.sheet;
        if (sheet == null) {
            return;
        }
        int light = state.light;
        float[] frame = state.frame;
        float[] door = state.door;
        poseStack.pushPose();
        poseStack.translate(state.offsetX, state.offsetY, state.offsetZ);
        MeshRendering.submitStill(collector, poseStack,
            RenderTypes.entitySolid(sheet.atlasLocation()), frame, sheet, light);
        // Translating to the hinge, rotating, then translating back pivots the door about the
        // hinge's vertical line. The frame was already submitted, so it is not rotated.
        poseStack.translate(state.hingeX, 0.0f, state.hingeZ);
        poseStack.rotate(new Quaternionf().rotateY(state.angle));
        poseStack.translate(-state.hingeX, 0.0f, -state.hingeZ);
        collector.submitCustomGeometry(poseStack, RenderTypes.entitySolid(sheet.atlasLocation()),
            (pose, buffer) -> MeshRendering.emit(pose, buffer, door, sheet, light));
        poseStack.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(EquipmentHatchBlockEntity hatch) {
        // Three blocks on every side cover the 3x3 face and the door's open sweep.
        return new AABB(hatch.getBlockPos()).inflate(3.0);
    }
}
