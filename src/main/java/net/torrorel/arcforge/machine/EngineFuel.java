package net.torrorel.arcforge.machine;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.registry.ModDataMaps;

import org.jspecify.annotations.Nullable;

/**
 * Burn data for an {@linkplain ModDataMaps#ENGINE_FUELS engine fuel}: the fluid
 * yields {@link #fePerMb()} per millibucket.
 */
public record EngineFuel(int fePerMb) {
    /**
     * POSITIVE_INT makes an entry whose fe_per_mb is zero or negative fail to decode, so any
     * decoded fuel yields at least 1 per millibucket.
     */
    public static final Codec<EngineFuel> CODEC = RecordCodecBuilder.create(i -> i.group(
            ExtraCodecs.POSITIVE_INT.fieldOf("fe_per_mb").forGetter(EngineFuel::fePerMb)
    ).apply(i, EngineFuel::new));

    /** The fuel entry for {@code fluid}, or null if it can't be burnt. */
    public static @Nullable EngineFuel of(Fluid fluid) {
        // Null when the fluid has no ENGINE_FUELS data map entry.
        return BuiltInRegistries.FLUID.wrapAsHolder(fluid).getData(ModDataMaps.ENGINE_FUELS);
    }

    /** The fuel entry for {@code resource}, or null for empty/non-fuel fluid. */
    public static @Nullable EngineFuel of(FluidResource resource) {
        // An empty resource returns null without its fluid being looked up.
        return resource.isEmpty() ? null : of(resource.getFluid());
    }
}
