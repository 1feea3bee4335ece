/*
 * Draws a flare stack in two parts each frame. extractRenderState copies the shared stack mesh,
 * the flare's flame level, both atlas sprites and the light sampled four blocks above into State;
 * submit then sends the stack as solid geometry and, only when the flame level is positive, two
 * crossed flame quads with the eyes render type. If either sprite is null, nothing at all is
 * drawn.
 */
package net.torrorel.arcforge.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.torrorel.arcforge.blockentity.machine.FlareStackBlockEntity;
import net.torrorel.arcforge.client.renderer.StaticMeshes;
import net.torrorel.arcforge.steam.FlareStackMesh;

import org.jspecify.annotations.Nullable;

/**
 * Renders the flare stack: a static stack mesh using the shared sheet, plus a procedural cross of
 * full-bright flame sheets whose height follows the flare's current flame level.
 */
public class FlareStackRenderer implements BlockEntityRenderer<FlareStackBlockEntity, FlareStackRenderer.State> {

    /** The flame texture. */
    public static final Identifier FLAME = Identifier.fromNamespaceAndPath("arcforge", "block/flare_stack/flame");

    /** The baked stack mesh, built once. */
    private static float @Nullable [] mesh;

    /** The per-frame render state: the stack mesh plus the live flame level. */
    public static class State extends BlockEntityRenderState {
        public float[] stack = new float[0];
        public float flame;
        public @Nullable TextureAtlasSprite sheet;
        public @Nullable TextureAtlasSprite flameSprite;
        public int light;
    }

    public FlareStackRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    /**
     * The mesh is built on the first call and then kept in a static field shared by every flare
     * stack.
     */
    private static float[] mesh() {
        if (mesh == null) {
            mesh = new FlareStackMesh().build();
        }
        return mesh;
    }

    @Override
    public void extractRenderState(FlareStackBlockEntity flare, State state, float partialTicks,
        Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(flare, state, partialTicks, cameraPosition, breakProgress);
        state.stack = mesh();
        state.flame = flare.getFlame();
        state.sheet = SteamBoilerArrayRenderer.sprite(DistillationArrayRenderer.SHEET);
        state.flameSprite = SteamBoilerArrayRenderer.sprite(FLAME);
        Level level = flare.getLevel();
        // Light is read four blocks above the block; without a level it falls back to full bright.
        state.light = level != null
            ? LightCoordsUtil.getLightCoords(level, flare.getBlockPos().above(4)) : LightCoordsUtil.FULL_BRIGHT;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        TextureAtlasSprite sheet = state.sheet;
        TextureAtlasSprite flame = state.flameSprite;
        if (sheet == null || flame == null) {
            return;
        }
        float[] stack = state.stack;
        int light = state.light;

        StaticMeshes.submit(collector, poseStack, RenderTypes.entitySolid(sheet.atlasLocation()), stack, sheet, light,
            (pose, buffer) -> {
                // Each vertex takes eight floats: position, sprite-local u and v mapped through
                // getU and getV, then normal; the condition stops before an incomplete trailing
                // group.
                for (int i = 0; i + 7 < stack.length; i += 8) {
                    buffer.addVertex(pose, stack[i], stack[i + 1], stack[i + 2]).setColor(-1)
                        .setUv(sheet.getU(stack[i + 3]), sheet.getV(stack[i + 4])).setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light).setNormal(pose, stack[i + 5], stack[i + 6], stack[i + 7]);
                }
            });

        float size = state.flame;
        // A flame level of zero or less draws the stack only.
        if (size <= 0.0f) {
            return;
        }
        // Height in blocks grows from one block at level 0 to 56/16 = 3.5 blocks at level 1; half
        // is a quarter of it, so at level 1 each sheet is 1.75 blocks wide, starting 78/16 = 4.875
        // blocks up at the block's centre.
        float height = (16.0f + 40.0f * size) / 16.0f;
        float half = height / 4.0f;
        float base = 78.0f / 16.0f;
        float cx = 8.0f / 16.0f;
        float cz = 8.0f / 16.0f;
        // One sheet runs along x and one along z, crossing at the centre.
        collector.submitCustomGeometry(poseStack, RenderTypes.eyes(flame.atlasLocation()), (pose, buffer) -> {
            sheet(pose, buffer, flame, cx - half, cz, cx + half, cz, base, height);
            sheet(pose, buffer, flame, cx, cz - half, cx, cz + half, base, height);
        });
    }

    /** One full-bright vertical flame sheet between two horizontal points, emitted two-sided. */
    private static void sheet(PoseStack.Pose pose, VertexConsumer buffer, TextureAtlasSprite sprite,
        float x0, float z0, float x1, float z1, float y, float height) {
        // The full sprite bounds are used, with v1 at the bottom corners and v0 at the top so the
        // texture stands upright.
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        float[][] corners = {
            {x0, y, z0, u0, v1}, {x1, y, z1, u1, v1}, {x1, y + height, z1, u1, v0}, {x0, y + height, z0, u0, v0}
        };
        // The second pass walks the corners in reverse, giving the same quad with the opposite
        // winding so it has a face toward each side; both passes use an upward normal.
        for (int side = 0; side < 2; side++) {
            for (int k = 0; k < 4; k++) {
                float[] c = corners[side == 0 ? k : 3 - k];
                buffer.addVertex(pose, c[0], c[1], c[2]).setColor(-1).setUv(c[3], c[4])
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightCoordsUtil.FULL_BRIGHT)
                    .setNormal(pose, 0.0f, 1.0f, 0.0f);
            }
        }
    }

    @Override
    public AABB getRenderBoundingBox(FlareStackBlockEntity flare) {
        // Culling uses the box the block entity reports instead of one computed here.
        return flare.getRenderBox();
    }
}
