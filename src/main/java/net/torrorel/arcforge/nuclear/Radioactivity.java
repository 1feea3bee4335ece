/*
 * Holds a block, item or fluid's dose rate in mSv/h, as its data map entry.
 */
package net.torrorel.arcforge.nuclear;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.ExtraCodecs;

public record Radioactivity(float doseRate) {

    /**
     * Reads one dose_rate field; POSITIVE_FLOAT rejects zero and negatives, so any decoded entry
     * radiates.
     */
    public static final Codec<Radioactivity> CODEC = RecordCodecBuilder.create(i -> i
            .group(ExtraCodecs.POSITIVE_FLOAT.fieldOf("dose_rate")
                    .forGetter(Radioactivity::doseRate))
            .apply(i, Radioactivity::new));

}
