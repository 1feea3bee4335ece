package net.torrorel.arcforge.nuclear;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.registry.ModDataComponents;

/**
 * A {@code WASTE_LOG} component: the activity a waste item was made with and the tick it was made.
 *
 * <p>Decay is computed lazily from the two, with a configurable half-life.
 */
public record WasteLog(float activity, long made) {

    /**
     * A log without "made" counts as made at tick 0.
     */
    public static final Codec<WasteLog> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("activity").forGetter(WasteLog::activity),
            Codec.LONG.optionalFieldOf("made", 0L).forGetter(WasteLog::made)).apply(i, WasteLog::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, WasteLog> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, WasteLog::activity,
            ByteBufCodecs.VAR_LONG, WasteLog::made, WasteLog::new);

    /** Heat given off per unit of activity. */
    public static final double HEAT_PER_ACTIVITY = 0.02;

    /** The game time logs are judged at when their dose rate is read. */
    public static volatile long now;

    /**
     * What is left of {@code initial} after {@code elapsed} ticks, halving every
     * {@code WASTE_LOG_HALF_LIFE} days. Non-positive activity or time leaves it unchanged.
     */
    public static double decayed(double initial, long elapsed) {
        // A tick before "made" gives a negative elapsed time, which leaves the activity unchanged
        // rather than raising it.
        if (initial <= 0 || elapsed <= 0) {
            return initial;
        }

        // 24,000 ticks per day. With a half-life of 2 days, 48,000 ticks leaves initial × 0.5^0.5
        // ≈ 0.707 of it.
        double days = elapsed / 24_000.0;
        return initial * Math.pow(0.5, days / ArcforgeConfig.WASTE_LOG_HALF_LIFE.getAsDouble());
    }

    public double activityAt(long tick) {
        return decayed(activity, tick - made);
    }

    public double heatAt(long tick) {
        // Activity 50 gives 50 × 0.02 = 1.0 heat.
        return activityAt(tick) * HEAT_PER_ACTIVITY;
    }

    /** The activity of a stack's waste log at {@link #now}, or {@code 0}. */
    public static double doseRate(ItemStack stack) {
        var log = stack.get(ModDataComponents.WASTE_LOG.get());
        // Judged at the shared "now", so it is only as current as the last value written there.
        return log == null ? 0 : log.activityAt(now);
    }
}
