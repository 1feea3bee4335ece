package net.torrorel.arcforge.advancement;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/** {@code arcforge:machine_linked}: a wired machine link near a player linked a machine. */
public final class MachineLinkedTrigger extends SimpleCriterionTrigger<MachineLinkedTrigger.Instance> {
    public void trigger(ServerPlayer player, boolean multiblock, int distance) {
        trigger(player, instance -> instance.multiblock().map(wanted -> wanted == multiblock).orElse(true)
                && distance >= instance.minDistance());
    }

    @Override
    public Codec<Instance> codec() {
        return Instance.CODEC;
    }

    /** The conditions: whether the machine is a multiblock (any when absent) and the shortest cable. */
    public record Instance(Optional<Boolean> multiblock, int minDistance) implements SimpleCriterionTrigger.SimpleInstance {
        public static final Codec<Instance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.BOOL.optionalFieldOf("multiblock").forGetter(Instance::multiblock),
                Codec.INT.optionalFieldOf("min_distance", 0).forGetter(Instance::minDistance)
        ).apply(instance, Instance::new));
    }
}
