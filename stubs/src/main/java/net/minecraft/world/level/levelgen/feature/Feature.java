// Stand-in for Minecraft's Feature: a worldgen feature, registered in Registries.FEATURE.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A worldgen feature. Subclasses implement {@link #place(FeaturePlaceContext)}; the four-argument
 * {@link #place(WorldGenLevel, ChunkGenerator, RandomSource, BlockPos)} places with {@link #defaultConfig()}.
 */
public abstract class Feature<FC> {
    protected Feature(Codec<FC> configCodec) {
    }

    /** Places the feature; returns whether anything was placed. */
    public abstract boolean place(FeaturePlaceContext<FC> context);

    public boolean place(FC config, WorldGenLevel level, ChunkGenerator generator, RandomSource random,
            BlockPos origin) {
        return place(new FeaturePlaceContext<>(level, generator, random, origin, config));
    }

    /** Places with the feature's own configuration ({@link #defaultConfig()}). */
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return place(defaultConfig(), level, generator, random, origin);
    }

    /** The configuration the four-argument place uses; the empty configuration unless overridden. */
    @SuppressWarnings("unchecked")
    protected FC defaultConfig() {
        return (FC) NoneFeatureConfiguration.INSTANCE;
    }
}
