/*
 * Holds one survey result and converts it two ways: CODEC for saved data, where most fields may be
 * absent and fall back to defaults, and STREAM_CODEC for the network, where every field is written
 * in a fixed order.
 */
package net.torrorel.arcforge.oil;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * What a survey found at one spot: the deposit kind if any, its amount in buckets, its y, and whether it is sour
 * or has a gas cap.
 */
public record SurveyRecord(String dimension, int x, int z, Optional<DepositKind> kind, long buckets, int y,
                           boolean sour, boolean gasCap) {

    /**
     * Stores the kind by its serialized name, so saved data does not depend on enum order.
     */
    public static final Codec<DepositKind> KIND_CODEC = Codec.STRING.xmap(
            DepositKind::byName, DepositKind::getSerializedName);

    /**
     * Only dimension, x and z are required; a missing kind stays empty, and missing buckets, y,
     * sour and gas_cap read as 0 or false.
     */
    public static final Codec<SurveyRecord> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("dimension").forGetter(SurveyRecord::dimension),
            Codec.INT.fieldOf("x").forGetter(SurveyRecord::x),
            Codec.INT.fieldOf("z").forGetter(SurveyRecord::z),
            KIND_CODEC.optionalFieldOf("kind").forGetter(SurveyRecord::kind),
            Codec.LONG.optionalFieldOf("buckets", 0L).forGetter(SurveyRecord::buckets),
            Codec.INT.optionalFieldOf("y", 0).forGetter(SurveyRecord::y),
            Codec.BOOL.optionalFieldOf("sour", false).forGetter(SurveyRecord::sour),
            Codec.BOOL.optionalFieldOf("gas_cap", false).forGetter(SurveyRecord::gasCap)
    ).apply(i, SurveyRecord::new));

    /**
     * Sends the kind as its ordinal behind a presence flag; floorMod folds any received int into
     * range, so a value equal to the kind count decodes as ordinal 0.
     */
    private static final StreamCodec<ByteBuf, Optional<DepositKind>> KIND_STREAM = ByteBufCodecs.optional(
            ByteBufCodecs.VAR_INT.map(v -> DepositKind.values()[Math.floorMod(v, DepositKind.values().length)],
                    DepositKind::ordinal));

    public static final StreamCodec<ByteBuf, SurveyRecord> STREAM_CODEC = StreamCodec.of(
            (buf, r) -> {
                // Writes must follow the decoder's argument order, which matches the record's
                // components; swapping any two lines breaks reading.
                ByteBufCodecs.STRING_UTF8.encode(buf, r.dimension());
                // Negative coordinates still encode, at five bytes each.
                ByteBufCodecs.VAR_INT.encode(buf, r.x());
                ByteBufCodecs.VAR_INT.encode(buf, r.z());
                KIND_STREAM.encode(buf, r.kind());
                ByteBufCodecs.VAR_LONG.encode(buf, r.buckets());
                ByteBufCodecs.VAR_INT.encode(buf, r.y());
                ByteBufCodecs.BOOL.encode(buf, r.sour());
                ByteBufCodecs.BOOL.encode(buf, r.gasCap());
            },
            buf -> new SurveyRecord(ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf), KIND_STREAM.decode(buf), ByteBufCodecs.VAR_LONG.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.BOOL.decode(buf), ByteBufCodecs.BOOL.decode(buf)));
}
