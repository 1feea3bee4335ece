/*
 * Defines the arcforge:turbine_full_speed criterion, met when a turbine's length reaches the
 * instance's minimum and its id equals the one named, if any.
 */
package net.torrorel.arcforge.advancement;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** {@code arcforge:turbine_full_speed}: a turbine of some length reached full speed near a player. */
public final class TurbineFullSpeedTrigger extends SimpleCriterionTrigger<TurbineFullSpeedTrigger.Instance> {
    public void trigger(ServerPlayer player, Identifier turbine, int length, int speed) {
        // The length test is inclusive. With min_length 4, a turbine of length 4 passes and one of
        // length 3 does not.
        trigger(player, instance -> length >= instance.minLength()
                && instance.turbine().map(turbine::equals).orElse(true));
    }

    @Override
    public Codec<Instance> codec() {
        return Instance.CODEC;
    }

    /** The conditions: the turbine's id (any when absent) and its shortest length. */
    public record Instance(Optional<Identifier> turbine, int minLength) implements SimpleCriterionTrigger.SimpleInstance {
        /**
         * min_length defaults to 0 when absent, so any non-negative length passes that test.
         */
        public static final Codec<Instance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Identifier.CODEC.optionalFieldOf("turbine").forGetter(Instance::turbine),
                Codec.INT.optionalFieldOf("min_length", 0).forGetter(Instance::minLength)
        ).apply(instance, Instance::new));
    }
}
