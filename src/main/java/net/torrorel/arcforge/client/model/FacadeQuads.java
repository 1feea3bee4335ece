package net.torrorel.arcforge.client.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.torrorel.arcforge.conduit.ConduitFacades;

import org.joml.Vector2f;
import org.joml.Vector2fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Builds the facade panels of a conduit: a one-pixel plate on each faced side, in the target block's texture
 * (the blank panel's for a blank facade), with a centred square hole where the conduit connects.
 */
final class FacadeQuads {
    private static final float PX = 1.0F / 16;

    private final BlockStateModelPart blankPanel;
    /** The baked block-state models, whose particle textures the facades take. */
    private final Map<BlockState, BlockStateModel> models;

    FacadeQuads(BlockStateModelPart blankPanel, Map<BlockState, BlockStateModel> models) {
        this.blankPanel = blankPanel;
        this.models = models;
    }

    /** The panels of every faced side; holes are in pixels, by side ordinal. */
    BlockStateModelPart build(BlockAndTintGetter level, BlockPos pos, ConduitFacades facades, int[] holes,
            Material particle) {
        Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
        List<BakedQuad> unculled = new ArrayList<>();
        for (Direction side : Direction.values()) {
            if (!facades.has(side)) {
                continue;
            }
            TextureAtlasSprite sprite = sprite(level, pos, facades.target(side), particle);
            int hole = holes[side.ordinal()];
            float lo = (16 - hole) / 2.0F, hi = (16 + hole) / 2.0F;
            float[][] rects = hole <= 0 ? new float[][]{{0, 0, 16, 16}}
                    : new float[][]{{0, 0, 16, lo}, {0, hi, 16, 16}, {0, lo, lo, hi}, {hi, lo, 16, hi}};
            List<BakedQuad> outer = new ArrayList<>();
            for (float[] r : rects) {
                outer.add(quad(side, r, 16, side, sprite));
                unculled.add(quad(side, r, 15, side.getOpposite(), sprite));
            }
            culled.put(side, outer);
            if (hole > 0) {
                // The rim of the hole, one pixel deep, each strip facing the hole's centre.
                unculled.add(rim(side, new float[]{lo, lo, hi, lo}, sprite));
                unculled.add(rim(side, new float[]{hi, hi, lo, hi}, sprite));
                unculled.add(rim(side, new float[]{lo, hi, lo, lo}, sprite));
                unculled.add(rim(side, new float[]{hi, lo, hi, hi}, sprite));
            }
        }
        return new BlockStateModelPart() {
            @Override
            public List<BakedQuad> getQuads(@Nullable Direction side) {
                return side == null ? unculled : culled.getOrDefault(side, List.of());
            }
        };
    }

    /** The target block's particle texture, or the blank panel's; the conduit's particle where that has none. */
    private TextureAtlasSprite sprite(BlockAndTintGetter level, BlockPos pos, @Nullable BlockState target,
            Material particle) {
        if (target == null) {
            List<BakedQuad> quads = blankPanel.getQuads(null);
            return quads.isEmpty() ? particle.sprite() : quads.get(0).sprite();
        }
        BlockStateModel model = models.get(target);
        return model == null ? particle.sprite() : model.particleMaterial(level, pos, target).sprite();
    }

    /** A point of the side's plane: (a, b) across it and depth from the far side, all in pixels. */
    private static Vector3f point(Direction side, float a, float b, float depth) {
        float d = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? depth : 16 - depth;
        return switch (side.getAxis()) {
            case X -> new Vector3f(d * PX, b * PX, a * PX);
            case Y -> new Vector3f(a * PX, d * PX, b * PX);
            case Z -> new Vector3f(a * PX, b * PX, d * PX);
        };
    }

    /** A rectangle {a0, b0, a1, b1} of the side's plane at a depth, wound to face the given way. */
    private static BakedQuad quad(Direction side, float[] r, float depth, Direction facing, TextureAtlasSprite sprite) {
        float[][] corners = {{r[0], r[1]}, {r[2], r[1]}, {r[2], r[3]}, {r[0], r[3]}};
        List<Vector3fc> positions = new ArrayList<>();
        List<Vector2fc> uvs = new ArrayList<>();
        for (float[] c : corners) {
            positions.add(point(side, c[0], c[1], depth));
            uvs.add(new Vector2f(sprite.getU(c[0] * PX), sprite.getV(1 - c[1] * PX)));
        }
        return wound(positions, uvs, facing, sprite);
    }

    /** A one-pixel strip of the hole's rim along the edge {a0, b0, a1, b1}, facing the hole's centre. */
    private static BakedQuad rim(Direction side, float[] e, TextureAtlasSprite sprite) {
        List<Vector3fc> positions = List.of(point(side, e[0], e[1], 15), point(side, e[2], e[3], 15),
                point(side, e[2], e[3], 16), point(side, e[0], e[1], 16));
        List<Vector2fc> uvs = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            uvs.add(new Vector2f(sprite.getU(i == 1 || i == 2 ? 1 : 0), sprite.getV(i >= 2 ? PX : 0)));
        }
        Vector3f centre = point(side, 8, 8, 15.5F);
        Vector3f mid = new Vector3f(positions.get(0)).add(positions.get(2)).mul(0.5F);
        Vector3f toward = centre.sub(mid);
        return wound(positions, uvs, Direction.getApproximateNearest((int) Math.signum(toward.x),
                (int) Math.signum(toward.y), (int) Math.signum(toward.z)), sprite);
    }

    /** The quad, its corners reversed if they don't face the given way. */
    private static BakedQuad wound(List<Vector3fc> positions, List<Vector2fc> uvs, Direction facing,
            TextureAtlasSprite sprite) {
        Vector3f n = new Vector3f(positions.get(2)).sub(positions.get(0))
                .cross(new Vector3f(positions.get(3)).sub(positions.get(1)));
        if (n.dot(facing.getStepX(), facing.getStepY(), facing.getStepZ()) < 0) {
            positions = new ArrayList<>(positions.reversed());
            uvs = new ArrayList<>(uvs.reversed());
        }
        return new BakedQuad(List.copyOf(positions), List.copyOf(uvs), facing, -1, sprite, 0);
    }
}
