package net.torrorel.arcforge.nuclear;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * The fraction of gamma a block lets through, 0..1; values out of range fail to decode.
 */
public record RadiationShielding(float transmission) {

    public static final Codec<RadiationShielding> CODEC = RecordCodecBuilder.create(i -> i
            .group(Codec.floatRange(0f, 1f).fieldOf("transmission")
                    .forGetter(RadiationShielding::transmission))
            .apply(i, RadiationShielding::new));

}
