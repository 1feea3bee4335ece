package net.torrorel.arcforge.client;

import java.util.Set;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.torrorel.arcforge.block.logistics.HeatPipeBlock;
import net.torrorel.arcforge.blockentity.logistics.HeatPipeBlockEntity;

/**
 * Tint source for heat pipes: a lit pipe glows with the colour of its block entity's glow
 * temperature ({@link ConduitTints#heatColor}); otherwise it uses a fixed cold colour.
 */
public final class HeatPipeTint implements BlockTintSource {
    public static final HeatPipeTint INSTANCE = new HeatPipeTint();

    /**
     * Opaque ARGB colour.
     */
    private static final int COLD = 0xFF2B2F34;

    private HeatPipeTint() {}

    @Override
    public int color(BlockState state) {
        return COLD; // no block entity to read here
    }

    @Override
    public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
        // glow only when the state is lit and the block entity reports a positive glow temperature
        if (state.hasProperty(HeatPipeBlock.LIT)
                && state.getValue(HeatPipeBlock.LIT)
                && level.getBlockEntity(pos) instanceof HeatPipeBlockEntity pipe
                && pipe.getGlowCelsius() > 0) {
            // Lit alone is not enough; a zero or negative glow temperature falls back to COLD.
            return ConduitTints.heatColor(pipe.getGlowCelsius());
        }
        return COLD;
    }

    /**
     * Only LIT is listed because the glow temperature lives in the block entity, not the block
     * state.
     */
    public Set<Property<?>> relevantProperties() {
        return Set.of(HeatPipeBlock.LIT);
    }
}
