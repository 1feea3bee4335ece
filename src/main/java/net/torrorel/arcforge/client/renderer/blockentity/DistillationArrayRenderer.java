package net.torrorel.arcforge.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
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
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.torrorel.arcforge.block.multiblock.ColumnPart;
import net.torrorel.arcforge.blockentity.multiblock.DistillationArrayBlockEntity;
import net.torrorel.arcforge.client.renderer.ArcforgeRenderTypes;
import net.torrorel.arcforge.client.renderer.StaticMeshes;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.DistillationStructure;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.multiblock.PortFaces;
import net.torrorel.arcforge.multiblock.PortHolder;
import net.torrorel.arcforge.steam.ModelMesh;
import net.torrorel.arcforge.steam.RefineryMesh;

import org.jspecify.annotations.Nullable;

/**
 * Draws a formed {@link DistillationArrayBlockEntity} column: the
 * {@link net.torrorel.arcforge.steam.RefineryMesh refinery} shell, tapped products in
 * their own colour, hot vapour threading the column while it strips, and the glow of
 * its heat — the column twin of {@link SteamBoilerArrayRenderer}.
 */
public class DistillationArrayRenderer
        implements StructureRenderer<DistillationArrayBlockEntity, DistillationArrayRenderer.State> {
    /** The shell sheet painted onto the model. */
    public static final Identifier SHEET =
        Identifier.fromNamespaceAndPath("arcforge", "block/distillation_array/refinery");

    /** Tiny hot curls riding a tray's surface while the column is stripping. */
    private static final Identifier VAPOUR =
        Identifier.fromNamespaceAndPath("arcforge", "block/distillation_array/vapour");

    /** Ticks between port scans. */
    private static final int PORT_SCAN_INTERVAL = 20;

    /** Built models keyed by the column. Weak — a removed controller drops out. */
    private final Map<DistillationArrayBlockEntity, Built> built = new WeakHashMap<>();

    /**
     * The shared zero-length array means "nothing to draw". Every draw path skips a length-0
     * array.
     */
    private static final float[] EMPTY = new float[0];
    /** How quickly the tray surface eases toward its fill. */
    private static final float EASE = 0.1f;

    /** Fan-blade turn in degrees per tick while the controller is lit. */
    private static final float FAN_SPEED = 24f;

    /** The vapour's opacity. */
    private static final float VAPOUR_ALPHA = 0.55f;

    /**
     * The temperature at which the glow begins. The glow reaches full brightness GLOW_RANGE above
     * it.
     */
    private static final int GLOW_FROM = 100;
    private static final int GLOW_RANGE = 500;

    /**
     * One column's ready-to-draw model. The shell is rebuilt only when its port
     * set changes.
     */
    private static final class Built {
        final DistillationStructure.Column column;
        final Direction front;
        /**
         * The product mask the liquids were derived from. A change rebuilds the whole model.
         */
        final int makes;
        final ModelFrame frame;
        final RefineryMesh mesh;
        final List<DistillationArrayBlockEntity.Product> liquids;
        List<ModelMesh.Port> ports;
        float[] solid = EMPTY;
        float[] glass = EMPTY;
        float[] glow = EMPTY;
        /**
         * The game time of the last port scan. It is compared against PORT_SCAN_INTERVAL.
         */
        long scanned;
        /** The fan blades' current turn, in degrees. */
        float fanAngle;
        /** The frame time the blades were last wound forward, or -1 for a fresh build. */
        float lastFrame = -1f;

        Built(DistillationStructure.Column column, Direction front, int makes,
            List<ModelMesh.Port> ports) {
            this.column = column;
            this.front = front;
            this.makes = makes;
            this.frame = frameOf(column, front);
            this.liquids = DistillationArrayRenderer.liquids(makes);
            this.mesh = new RefineryMesh(
                new net.torrorel.arcforge.multiblock.RefineryLayout(column.width(), column.height()),
                frame, liquids.size());
            this.ports = ports;
            rebuild();
        }

        void rebuild() {
            float[][] parts = mesh.buildStatic(ports);
            this.solid = parts[0];
            this.glass = parts[1];
            this.glow = parts[2];
        }
    }

    /** One tray's pool — the band itself painted in the liquid's colour at its fill, and its vapour. */
    public record Tray(float[] pool, @Nullable TextureAtlasSprite sprite, int color,
            float[] vapour) {}

    /** Per-frame data pulled out of the block entity. */
    public static class State extends BlockEntityRenderState {
        public boolean formed;
        /** The column's lowest corner relative to the controller. */
        public int offsetX;
        public int offsetY;
        public int offsetZ;
        public float[] solid = EMPTY;
        public float[] glass = EMPTY;
        public float[] glow = EMPTY;
        /** The fan blades; rebuilt each frame since they turn. */
        public float[] fans = EMPTY;
        /** Each tray's pool and vapour, in model space. */
        public final List<Tray> trays = new ArrayList<>();
        public @Nullable TextureAtlasSprite sheet;
        public @Nullable TextureAtlasSprite vapour;
        public int light;
        public int vapourColor;
        /** 0..1 — how brightly the glow layer shines. */
        public float brightness;
    }

    public DistillationArrayRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    /** The shared mapping every column shape uses to lay the model into the world. */
    private static ModelFrame frameOf(DistillationStructure.Column column, Direction front) {
        // The model looks away from the front face. Its depth equals its width, so the footprint
        // is square.
        return ModelFrame.toward(front.getOpposite(), column.width(), column.height(), column.width());
    }

    /** The kept liquid products of a mask, in product order. */
    private static List<DistillationArrayBlockEntity.Product> liquids(int makes) {
        List<DistillationArrayBlockEntity.Product> liquids = new ArrayList<>();
        for (DistillationArrayBlockEntity.Product product : DistillationArrayBlockEntity.Product.values()) {
            // makes is a bitmask keyed by product ordinal, and gases are never kept. For example,
            // 0b101 keeps ordinals 0 and 2 if both are liquids.
            if (!product.isGas() && (makes & (1 << product.ordinal())) != 0) {
                liquids.add(product);
            }
        }
        return liquids;
    }

    @Override
    public void extractRenderState(DistillationArrayBlockEntity column, State state, float partialTicks,
                                   Vec3 cameraPosition,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        StructureRenderer.super.extractRenderState(column, state, partialTicks, cameraPosition, breakProgress);
        DistillationStructure.Column shape = column.getColumn();
        Level level = column.getLevel();
        // Trays are cleared before the early return so an unformed column never keeps the last
        // frame's pools.
        state.trays.clear();
        state.formed = shape != null && level != null;
        if (shape == null || level == null) {
            // Nothing stable to build against — resolve it again next frame.
            built.remove(column);
            return;
        }

        BlockPos min = shape.min();
        state.offsetX = min.getX() - column.getBlockPos().getX();
        state.offsetY = min.getY() - column.getBlockPos().getY();
        state.offsetZ = min.getZ() - column.getBlockPos().getZ();

        Direction front = column.getFacing();
        int makes = column.makes();
        long time = level.getGameTime();
        Built model = built.get(column);
        // Any change of shape, facing or mask discards the cached model rather than patching it.
        if (model == null || !model.column.equals(shape)
            || model.front != front || model.makes != makes) {
            // A moved column, a turned master, or a re-chosen mask is a new machine.
            model = new Built(shape, front, makes, ports(level, shape, frameOf(shape, front)));
            model.scanned = time;
            built.put(column, model);
        } else if (Math.abs(time - model.scanned) >= PORT_SCAN_INTERVAL) {
            model.scanned = time;
            List<ModelMesh.Port> ports = ports(level, shape, model.frame);
            // The shell is rebuilt only when the scanned port list differs, which keeps the static
            // mesh arrays stable between scans.
            if (!ports.equals(model.ports)) {
                model.ports = ports;
                model.rebuild();
            }
        }

        // The fans turn only while the controller is lit, and wind forward with the
        // frame clock; a long gap is clamped so they won't jump when they wake.
        BlockState controller = column.getBlockState();
        boolean lit = controller.hasProperty(ColumnPart.LIT)
            && controller.getValue(ColumnPart.LIT);
        float now = time + partialTicks;
        // A fresh build (lastFrame -1) only records the time. lastFrame also advances while unlit,
        // so relighting starts from zero elapsed time instead of replaying the dark period.
        if (model.lastFrame >= 0f && lit) {
            // Winds the fans by the frame time elapsed, clamped to 0..20 ticks. Half a tick turns
            // them 12 degrees, and a gap of 100 ticks still counts as 20 (480 degrees, which % 360
            // leaves at 120).
            model.fanAngle = (model.fanAngle + Math.max(0f, Math.min(20f, now - model.lastFrame)) * FAN_SPEED) % 360f;
        }
        model.lastFrame = now;

        state.solid = model.solid;
        state.glass = model.glass;
        state.glow = model.glow;
        state.fans = model.mesh.buildFans(model.fanAngle);
        state.sheet = SteamBoilerArrayRenderer.sprite(SHEET);
        state.vapour = SteamBoilerArrayRenderer.sprite(VAPOUR);
        // The light is sampled one block in front of the controller, not at the controller's own
        // position.
        state.light = LightCoordsUtil.getLightCoords(level, column.getBlockPos().relative(front));
        // The glow starts at temperature 100 and is full at 600. For example, 350 gives 0.5, and
        // anything at or below 100 gives 0.
        state.brightness = Math.max(0f, Math.min(1f, (column.temperature() - GLOW_FROM) / (float) GLOW_RANGE));
        // The vapour takes the steam grade's tint while stripping, plain white otherwise.
        var grade = net.torrorel.arcforge.steam.SteamGrade.of(column.getSteam().getResource(0));
        state.vapourColor = column.isStripping()
            ? (grade != null ? grade.tint() : net.torrorel.arcforge.steam.SteamGrade.STEAM.tint()) & 0xFFFFFF
            : 0xFFFFFF;

        // Each tray shows one kept liquid, spread over the sections from the top.
        float[] fills = new float[DistillationArrayBlockEntity.Product.values().length];
        for (DistillationArrayBlockEntity.Product product : model.liquids) {
            fills[product.ordinal()] = column.easeFill(product, EASE);
        }
        // Relies on the last window having the highest section number (slot 6). With no windows
        // the count falls back to 1.
        int sections = model.mesh.windows.isEmpty()
            ? 1 : (int) model.mesh.windows.get(model.mesh.windows.size() - 1)[6] + 1;
        for (float[] window : model.mesh.windows) {
            int section = (int) window[6];
            DistillationArrayBlockEntity.Product product = trayProduct(model.liquids, section, sections);
            // A tray with no product shows zero fill, so its vapour is built against an empty
            // level.
            float fill = product != null ? fills[product.ordinal()] : 0f;
            TextureAtlasSprite sprite = null;
            int color = -1;
            float[] pool = EMPTY;
            // Near-empty fills (0.005 or less) get no pool and no fluid lookup, so the tray stays
            // without a sprite.
            if (product != null && fill > 0.005f) {
                Fluid fluid = column.shownFluid(product);
                FluidModel fluidModel = Minecraft.getInstance().getModelManager().getFluidStateModelSet()
                    .get(fluid.defaultFluidState());
                sprite = fluidModel.stillMaterial().sprite();
                color = (fluidModel.fluidTintSource() != null
                    ? fluidModel.fluidTintSource().colorAsStack(new FluidStack(fluid, 1)) : -1) | 0xFF000000;
                pool = model.mesh.buildPool(window, fill);
            }
            state.trays.add(new Tray(pool, sprite, color,
                lit ? model.mesh.buildVapour(window, fill) : EMPTY));
        }
    }

    /** The kept product of a tray, numbered from the top of the column — null only for an empty mask. */
    private static DistillationArrayBlockEntity.@Nullable Product trayProduct(
            List<DistillationArrayBlockEntity.Product> liquids, int section, int sections) {
        if (liquids.isEmpty()) {
            return null;
        }
        // The highest section number is the top tray, so it maps to fromTop 0.
        int fromTop = sections - 1 - section;
        // Spreads the kept liquids evenly from the top. With 4 sections and 2 liquids, top-counted
        // sections 0 and 1 take index 0 and sections 2 and 3 take index 1. The min() keeps the
        // index in range.
        return liquids.get(Math.min(liquids.size() - 1, fromTop * liquids.size() / Math.max(1, sections)));
    }

    private static List<ModelMesh.Port> ports(Level level, DistillationStructure.Column column,
                                              ModelFrame frame) {
        List<ModelMesh.Port> ports = new ArrayList<>();
        BlockPos min = column.min();
        for (BlockPos pos : column.positions()) {
            // Fittings live on the shell — the inner bands are open to the chamber.
            if (!column.isOuter(pos) && !column.isEndLayer(pos)) {
                continue;
            }
            PortFaces faces = MultiblockPorts.faces(level, pos);
            if (faces.isEmpty()) {
                continue;
            }
            // Only a block that actually holds ports gets them drawn.
            net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof PortHolder holder) || !holder.holdsPorts(state)) {
                continue;
            }
            int[] b = frame.frameBlock(pos.getX() - min.getX(), pos.getY() - min.getY(),
                pos.getZ() - min.getZ());
            for (Direction face : Direction.values()) {
                // Only faces with a port mode that point out of the column get a fitting.
                if (faces.get(face) == SideMode.NONE || column.contains(pos.relative(face))) {
                    continue;
                }
                int[] n = frame.frameNormal(face.getStepX(), face.getStepY(), face.getStepZ());
                ports.add(new ModelMesh.Port(b[2], b[1], b[0], n[0], n[1], n[2]));
            }
        }
        return ports;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        TextureAtlasSprite sheet = state.sheet;
        // Without the sheet sprite nothing is drawn, not even the shell.
        if (!state.formed || sheet == null) {
            return;
        }
        poseStack.pushPose();
        // The meshes are in column space from its lowest corner, so the pose is moved from the
        // controller to that corner.
        poseStack.translate(state.offsetX, state.offsetY, state.offsetZ);

        float[] solid = state.solid;
        float[] fans = state.fans;
        float[] glass = state.glass;
        float[] glow = state.glow;
        int light = state.light;
        StaticMeshes.submit(collector, poseStack,
            RenderTypes.entitySolid(sheet.atlasLocation()), solid, sheet, light,
            (pose, buffer) -> emit(pose, buffer, solid, sheet, -1, light));

        // The fan blades, submitted every frame since their angle changes.
        if (fans.length > 0) {
            collector.submitCustomGeometry(poseStack,
                RenderTypes.entitySolid(sheet.atlasLocation()),
                (pose, buffer) -> emit(pose, buffer, fans, sheet, -1, light));
        }

        // Each tray's pool, translucent in its liquid's own colour.
        for (Tray tray : state.trays) {
            TextureAtlasSprite sprite = tray.sprite();
            if (sprite == null || tray.pool().length == 0) {
                continue;
            }
            int color = tray.color();
            collector.submitCustomGeometry(poseStack,
                ArcforgeRenderTypes.volumeTranslucent(sprite.atlasLocation()),
                (pose, buffer) -> emit(pose, buffer, tray.pool(), sprite, color, light));
        }

        // The hot mist coming off the trays, drawn full-bright.
        TextureAtlasSprite vapour = state.vapour;
        if (vapour != null) {
            // 0.55 * 255 = 140.25, which rounds to an alpha of 140.
            int color = ARGB.color(Math.round(255 * VAPOUR_ALPHA), state.vapourColor);
            for (Tray tray : state.trays) {
                if (tray.vapour().length == 0) {
                    continue;
                }
                collector.submitCustomGeometry(poseStack,
                    ArcforgeRenderTypes.volumeTranslucent(vapour.atlasLocation()),
                    (pose, buffer) -> emitLit(pose, buffer, tray.vapour(), vapour, color,
                        LightCoordsUtil.FULL_BRIGHT));
            }
        }

        // The cutout glass layer.
        StaticMeshes.submit(collector, poseStack,
            RenderTypes.entityCutout(sheet.atlasLocation()), glass, sheet, light,
            (pose, buffer) -> emit(pose, buffer, glass, sheet, -1, light));

        // The heat glow through the emissive pass, scaled by brightness.
        if (glow.length > 0 && state.brightness > 0.01f) {
            // All four channels take the brightness. For example, 0.5 gives round(127.5) = 128.
            int level = Math.round(255 * state.brightness);
            int color = ARGB.color(level, level, level, level);
            collector.submitCustomGeometry(poseStack,
                RenderTypes.eyes(sheet.atlasLocation()),
                (pose, buffer) -> emitLit(pose, buffer, glow, sheet, color, LightCoordsUtil.FULL_BRIGHT));
        }
        poseStack.popPose();
    }

    private static void emit(PoseStack.Pose pose, VertexConsumer buffer, float[] data,
                             TextureAtlasSprite sprite, int color, int light) {
        // Each vertex is 8 floats: position, UV and normal. A trailing partial vertex is ignored.
        for (int i = 0; i + 7 < data.length; i += 8) {
            float nx = data[i + 5];
            float ny = data[i + 6];
            float nz = data[i + 7];
            // The face shading is baked into the colour: up faces 1.0, down 0.5, X faces 0.6, Z
            // faces 0.8. A +X normal scales the colour to 0.6. The normal handed to the buffer is
            // always up.
            float shade = nx * nx * 0.6f + ny * ny * (ny > 0 ? 1.0f : 0.5f) + nz * nz * 0.8f;
            buffer.addVertex(pose, data[i], data[i + 1], data[i + 2])
                .setColor(ARGB.scaleRGB(color, shade))
                .setUv(sprite.getU(data[i + 3]), sprite.getV(data[i + 4]))
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0f, 1f, 0f);
        }
    }

    /**
     * Unlike emit, this applies no shading and passes the data's own normals. Callers give it
     * full-bright light.
     */
    private static void emitLit(PoseStack.Pose pose, VertexConsumer buffer, float[] data,
                                TextureAtlasSprite sprite, int color, int light) {
        for (int i = 0; i + 7 < data.length; i += 8) {
            buffer.addVertex(pose, data[i], data[i + 1], data[i + 2])
                .setColor(color)
                .setUv(sprite.getU(data[i + 3]), sprite.getV(data[i + 4]))
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, data[i + 5], data[i + 6], data[i + 7]);
        }
    }

    @Override
    public net.minecraft.world.phys.AABB getRenderBoundingBox(DistillationArrayBlockEntity column) {
        return column.getRenderBox();
    }
}
