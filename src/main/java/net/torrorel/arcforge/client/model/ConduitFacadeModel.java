package net.torrorel.arcforge.client.model;

import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.DelegateBlockStateModel;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.torrorel.arcforge.block.conduit.ConduitBlock;
import net.torrorel.arcforge.blockentity.conduit.ConduitBlockEntity;
import net.torrorel.arcforge.conduit.ConduitFacades;

import org.jspecify.annotations.Nullable;

/** Wraps the conduit block models and adds facade panels taken from the block entity's model data. */
public final class ConduitFacadeModel extends DelegateBlockStateModel {
    /** Standalone mesh the facade panels are built from. */
    private static final StandaloneModelKey<BlockStateModelPart> BLANK =
            new StandaloneModelKey<>(() -> "arcforge:conduit_facade");

    private final FacadeQuads facades;

    private ConduitFacadeModel(BlockStateModel delegate, FacadeQuads facades) {
        super(delegate);
        this.facades = facades;
    }

    public static void registerStandalone(ModelEvent.RegisterStandalone event) {
        event.register(BLANK, SimpleUnbakedStandaloneModel.simpleModelWrapper(
                Identifier.fromNamespaceAndPath("arcforge", "block/conduit/facade"), BlockModelRotation.IDENTITY));
    }

    public static void wrap(ModelEvent.ModifyBakingResult event) {
        ModelBakery.BakingResult result = event.getBakingResult();
        // Null when the standalone facade model was not available in this baking result.
        BlockStateModelPart blank = result.standaloneModels().get(BLANK);
        if (blank == null) {
            // Without the facade mesh the conduit models are left unwrapped.
            return;
        }

        // One FacadeQuads instance is shared by every wrapped conduit model.
        FacadeQuads facades = new FacadeQuads(blank, result.blockStateModels());
        // Only states of ConduitBlock are wrapped; every other model is kept as it was.
        result.blockStateModels().replaceAll((state, model) -> state.getBlock() instanceof ConduitBlock
                ? new ConduitFacadeModel(model, facades) : model);
    }

    /** Hole size per side from the side's connection mode; {@code NONE} gets a blank panel. */
    private static int[] holes(BlockState state) {
        // Indexed by Direction.ordinal(), so it holds one entry for each of the six sides.
        int[] holes = new int[6];
        for (Direction side : Direction.values()) {
            holes[side.ordinal()] = switch (ConduitBlock.mode(state, side)) {
                case NONE -> 0;
                case PIPE, INPUT -> 6;
                // OUTPUT sides get a larger hole (8) than PIPE and INPUT sides (6).
                case OUTPUT -> 8;
            };
        }
        return holes;
    }

    private static @Nullable ConduitFacades facades(BlockAndTintGetter level, BlockPos pos) {
        ConduitFacades facades = level.getModelData(pos).get(ConduitBlockEntity.FACADES);
        // An empty facade set is treated like no data, so the conduit gets no panels and keeps its
        // normal geometry key.
        return facades == null || facades.isEmpty() ? null : facades;
    }

    /** The facade panels as their own part, or null when the conduit has no facades. */
    private @Nullable BlockStateModelPart panels(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        ConduitFacades facades = facades(level, pos);
        if (facades == null) {
            return null;
        }
        // Panels are built fresh on every call. collectParts and materialFlags each build them
        // separately.
        return this.facades.build(level, pos, facades, holes(state), delegate.particleMaterial(level, pos, state));
    }

    /** Adds the facade panels after the delegate's parts. */
    @Override
    public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, List<BlockStateModelPart> parts) {
        // The delegate's parts go first, so the panels always come after them in the list.
        super.collectParts(level, pos, state, random, parts);

        BlockStateModelPart panels = panels(level, pos, state);
        if (panels != null) {
            parts.add(panels);
        }
    }

    /** Conduits with facades return no geometry key, so their panels are never taken from a cache. */
    @Override
    public @Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
        // Facade data comes from the block entity, not the block state, so a shared key could
        // reuse the wrong panels.
        return facades(level, pos) == null ? super.createGeometryKey(level, pos, state, random) : null;
    }

    /** Includes the panels' material flags alongside the delegate's. */
    @Override
    public @BakedQuad.MaterialFlags int materialFlags(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        int flags = super.materialFlags(level, pos, state);
        BlockStateModelPart panels = panels(level, pos, state);
        // Without panels, the delegate's flags are returned unchanged.
        return panels != null ? flags | panels.materialFlags() : flags;
    }
}
